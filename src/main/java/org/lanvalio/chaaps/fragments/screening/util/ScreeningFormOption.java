/*
 * One selectable choice of a form entry; its name becomes the widget text.
 */
package org.lanvalio.chaaps.fragments.screening.util;

import java.io.Serializable;

public class ScreeningFormOption implements Serializable {
    private static final long serialVersionUID = 1L;

    public String value;
    public String name;
}
