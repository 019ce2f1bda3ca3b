/*
 * Builds the settings menu as a list of top-level items and attaches a security sub menu to the
 * Security entry. The singleton keeps no menu state: createMenuData builds new lists on every
 * call, and onClearData only drops the instance.
 */
package org.lanvalio.chaaps.models;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.settings.SettingUtil;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class SettingsModel implements ClearAllModelsListener {

    private static SettingsModel _obj = null;

    private SettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SettingsModel getInstance() {
        if (_obj == null) {
            _obj = new SettingsModel();
        }
        return _obj;
    }

    /**
     * isCCMRevocable matters only for patients; whether the user is a patient is read from the
     * application prefs, not from this argument.
     */
    public ArrayList<SettingMenuItem> createMenuData(boolean isCCMRevocable) {
        ArrayList<SettingMenuItem> mainMenuItems = new ArrayList<>();
        ArrayList<SettingSubMenuItem> subMenuItems = new ArrayList<>();

        //create Security sub menu data for all user
        SettingSubMenuItem changePasswordItem = new SettingSubMenuItem();
        changePasswordItem.subMenuTitle = SettingUtil.CHANGE_PASSWORD;
        changePasswordItem.enabled = true;
        subMenuItems.add(changePasswordItem);

        SettingSubMenuItem changePinItem = new SettingSubMenuItem();
        changePinItem.subMenuTitle = SettingUtil.CHANGE_PIN;
        changePinItem.enabled = true;
        subMenuItems.add(changePinItem);

        //this menu item is only shown for patients; it is disabled once CCM is revoked
        if (DocToMeApplication.prefs.getIsPatient()) {
            SettingSubMenuItem revokeCCMItem = new SettingSubMenuItem();
            if (isCCMRevocable) {
                revokeCCMItem.enabled = true;
                revokeCCMItem.subMenuTitle = SettingUtil.REVOKE_CCM;
            } else {
                revokeCCMItem.enabled = false;
                revokeCCMItem.subMenuTitle = SettingUtil.CCM_REVOKED;
            }
            subMenuItems.add(revokeCCMItem);
        }

        // Top-level order follows SettingUtil.mainTitles, and titles are matched
        // case-insensitively; a non-Security item keeps a null subMenuArray, not an empty list.
        for (String title : SettingUtil.mainTitles) {

            SettingMenuItem item = new SettingMenuItem();
            item.menuTitle = title;
            //if menu is Security then add sub menu items
            //other menus get no sub menu items
            if (title.equalsIgnoreCase(SettingUtil.MENU_SECURITY)) {
                // The same subMenuItems list is assigned each time, so a second Security title
                // would point at the very same object.
                item.subMenuArray = subMenuItems;
            }
            mainMenuItems.add(item);
        }

        return mainMenuItems;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class SettingMenuItem {
        public String menuTitle;
        public ArrayList<SettingSubMenuItem> subMenuArray;
    }

    public class SettingSubMenuItem {
        public String subMenuTitle;
        public boolean enabled;

    }
}
