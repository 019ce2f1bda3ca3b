/*
 * Plain data holder for one navigation drawer row: a name, an int icon, an id held in position, a
 * badge flag and a count. Each value is read and written through a getter and setter with no
 * checks, and a new instance starts with null, zero and false.
 */
package org.lanvalio.chaaps.util.navDrawer;

/**
 * One drawer row. position holds the row's DrawerOption id.
 */
public class NavItemData {
    private String itemName;
    private int itemIcon;
    private int position;
    private boolean badgeEnable;
    private int notifyCount;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getIsBadgeEnable() {
        return badgeEnable;
    }

    public void setBadgeEnable(boolean badgeEnable) {
        this.badgeEnable = badgeEnable;
    }

    public int getNotifyCount() {
        return notifyCount;
    }

    public void setNotifyCount(int notifyCount) {
        this.notifyCount = notifyCount;
    }
}
