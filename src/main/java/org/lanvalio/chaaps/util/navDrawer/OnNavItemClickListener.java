/*
 * Receives the ViewHolder of a tapped drawer row from NavigationItemAdapter.
 */
package org.lanvalio.chaaps.util.navDrawer;

public interface OnNavItemClickListener
{
    void passNevItemClick(NavigationItemAdapter.ViewHolder holder);
}
