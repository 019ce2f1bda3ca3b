/*
 * A callback that receives the Fragment of the newly selected pager page.
 */
package org.lanvalio.chaaps.util.PagerUtil;

import androidx.fragment.app.Fragment;

public interface PagerPageChangeListener {
    void onPageSelected(Fragment selectedFragment);
}
