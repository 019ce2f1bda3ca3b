/*
 * A home screen section with its title, type, order position and item list.
 */
package org.lanvalio.chaaps.fragments.homeModel;

import java.util.ArrayList;

public class HomeItemObject {

    public String title;
    public String type;
    public int position;
    public ArrayList<Object> itemData;
}
