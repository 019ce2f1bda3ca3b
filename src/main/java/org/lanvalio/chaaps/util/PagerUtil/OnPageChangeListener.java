/*
 * A no-op ViewPager.OnPageChangeListener, so subclasses such as the one in setPagerListener
 * override only the callbacks they need.
 */
package org.lanvalio.chaaps.util.PagerUtil;

import androidx.annotation.Px;
import androidx.viewpager.widget.ViewPager;

public class OnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, @Px int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
