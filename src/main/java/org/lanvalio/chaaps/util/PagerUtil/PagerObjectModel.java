/*
 * One pager entry: TabPagerAdapter uses fragment as the page and name as its tab title.
 */
package org.lanvalio.chaaps.util.PagerUtil;

import androidx.fragment.app.Fragment;

public class PagerObjectModel {
    public Fragment fragment;
    public int position;
    public String name;
}
