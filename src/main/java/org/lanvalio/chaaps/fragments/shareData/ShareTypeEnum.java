/*
 * Names the two channels ShareDataFragment can send selected data through.
 */
package org.lanvalio.chaaps.fragments.shareData;

import java.io.Serializable;

public enum ShareTypeEnum implements Serializable {

    SHARE_VIA_EFAX,
    SHARE_VIA_EMAIL
}
