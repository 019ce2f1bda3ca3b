/*
 * Keeps one shared instance holding the activity's Toolbar, ActionBar, DrawerLayout and an
 * optional text line below the title. Any screen can then use getInstance() to retitle the bar,
 * swap its navigation icon, hide it, or open, close and lock the left drawer. Views must be
 * registered through the setters first. Apart from setToolbar and setBelowTitleTv, methods that
 * use a view check it for null and do nothing until it is set.
 */
package org.lanvalio.chaaps.util.navDrawer;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.ViewScaler;

public class NavToolBar
{

    private Toolbar mToolbar;
    private static NavToolBar mNavToolBar;
    private DrawerLayout mDrawerLayout;

    private ActionBar mActionBar;
    private TextView mBelowTitleBarTextView;
    private LinearLayout mBelowTitleLayout;

    private Toolbar getToolbar()
    {
        return mToolbar;
    }

    /**
     * The toolbar must not be null, since its title colour is set at once. A null action bar is
     * allowed and is skipped by setToolBarTitle.
     */
    public void setToolbar(@Nullable Toolbar toolbar, @Nullable ActionBar actionBar)
    {
        this.mToolbar = toolbar;
        this.mActionBar = actionBar;
        this.mToolbar.setTitleTextColor(Color.WHITE);

    }

    private NavToolBar()
    {

    }

    public static NavToolBar getInstance()
    {
        if (mNavToolBar == null)
        {
            mNavToolBar = new NavToolBar();
        }
        return mNavToolBar;
    }


    /**
     * Sets the title on both bars. With a toolbar registered it also hides the below-title layout,
     * so call setBelowTitle after this, not before, or the subtitle vanishes.
     */
    public void setToolBarTitle(String title)
    {
        if (mActionBar != null)
        {
            mActionBar.setTitle(title);
        }
        if (getToolbar() != null)
        {
            getToolbar().setTitle(title);
            hideBelowTitleLayout();
        }
    }

    /**
     * The view must be a LinearLayout or null; anything else makes the cast throw
     * ClassCastException.
     */
    public void setBelowTitleLayout(@Nullable View v)
    {
        mBelowTitleLayout = ((LinearLayout) v);
    }

    private void showBelowTitleLayout()
    {
        if (mBelowTitleLayout != null)
        {
            mBelowTitleLayout.setVisibility(View.VISIBLE);
        }

    }

    private void hideBelowTitleLayout()
    {
        if (mBelowTitleLayout != null)
        {
            mBelowTitleLayout.setVisibility(View.GONE);
        }

    }


    /**
     * A later call with a different non-null TextView replaces the kept one; the first one passed
     * must not be null. Padding is 4.537% of the width on the left and 1%
     * of the height on the other sides.
     */
    public void setBelowTitleTv(@Nullable TextView mBelowTitleBarTextView, @NonNull ViewScaler scaler)
    {
        // Passing the kept view again, or null once one is kept, leaves the kept view and its
        // padding untouched.
        if (this.mBelowTitleBarTextView == null
                || (mBelowTitleBarTextView != null && mBelowTitleBarTextView != this.mBelowTitleBarTextView))
        {
            this.mBelowTitleBarTextView = mBelowTitleBarTextView;
            int top_margin = scaler.getPixelsFromPercentageOfHeight(1.000F);
            int padding = scaler.getPixelsFromPercentageOfWidth(4.537F);
            this.mBelowTitleBarTextView.setPadding(padding, top_margin, top_margin, top_margin);
        }

    }

    /**
     * Null or empty text changes nothing, including visibility, so an earlier subtitle stays
     * shown. Use hideBelowTitleTv to remove it.
     */
    public void setBelowTitle(String text)
    {
        if (mBelowTitleBarTextView != null && text != null && !text.isEmpty())
        {
            mBelowTitleBarTextView.setText(text);
            mBelowTitleBarTextView.setVisibility(View.VISIBLE);
            showBelowTitleLayout();
        }

    }

    public void hideBelowTitleTv()
    {
        if (mBelowTitleBarTextView != null)
        {
            mBelowTitleBarTextView.setVisibility(View.GONE);
            hideBelowTitleLayout();
        }
    }



    public void setNavigationIcon(int iconResId, View.OnClickListener listener)
    {
        if (getToolbar() != null)
        {
            getToolbar().setNavigationIcon(iconResId);
            getToolbar().setNavigationOnClickListener(listener);
        }
    }

    public void setDrawerLayout(DrawerLayout mDrawerLayout)
    {
        this.mDrawerLayout = mDrawerLayout;
    }

    private DrawerLayout getDrawerLayout()
    {
        return mDrawerLayout;
    }

    /**
     * Gravity.LEFT is absolute, not start-relative. Nothing happens while lockLeftDrawer holds the
     * drawer locked closed.
     */
    public void openDrawers()
    {
        if (getDrawerLayout() != null)
        {
            if (getDrawerLayout().getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            {
                getDrawerLayout().openDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Closes all open drawers of the registered layout.
     */
    public void closeDrawers()
    {
        if (getDrawerLayout() != null)
        {
            getDrawerLayout().closeDrawers();
        }
    }


    /**
     * The slide-up animation is started, but visibility becomes GONE at once without waiting for
     * it to finish.
     */
    public void hideToolbar()
    {
        if (getToolbar() != null)
        {
            getToolbar().animate().translationY(-getToolbar().getHeight()).setInterpolator(new AccelerateInterpolator(2));
            getToolbar().setVisibility(View.GONE);
        }
    }

    /**
     * Resets the translation to 0, undoing the offset applied by hideToolbar.
     */
    public void showToolbar()
    {
        if (getToolbar() != null)
        {
            getToolbar().animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            getToolbar().setVisibility(View.VISIBLE);
        }
    }


    /**
     * While locked closed, openDrawers skips this drawer and the user cannot swipe it open.
     */
    public void lockLeftDrawer()
    {
        if (getDrawerLayout() != null)
        {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }
    }


    public void unLockLeftDrawer()
    {
        if (getDrawerLayout() != null)
        {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        }
    }

    /**
     * Only the left drawer is handled by this and by unLockDrawers.
     */
    public void lockDrawers()
    {
        lockLeftDrawer();
    }

    public void unLockDrawers()
    {
        unLockLeftDrawer();
    }

    /**
     * Returns false when no DrawerLayout has been registered.
     */
    public boolean isLeftDrawerOpen()
    {
        if (getDrawerLayout() != null)
        {
            return getDrawerLayout().isDrawerOpen(Gravity.LEFT);
        }
        return false;
    }

    public void hideNavIcon()
    {
        if (getToolbar() != null)
        {
            getToolbar().setNavigationIcon(null);
        }
    }

    /**
     * Restores the side_drawer icon that hideNavIcon removed.
     */
    public void showNavIcon()
    {
        if (getToolbar() != null)
        {
            getToolbar().setNavigationIcon(R.drawable.side_drawer);
        }
    }
}
