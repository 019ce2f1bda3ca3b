/*
 * Three constants naming kinds of input control; declaration order sets their ordinals.
 */
package org.lanvalio.chaaps.util

enum class UiType {

    EDITTEXT,
    AUTO_COMPELETE,
    SPINNER

}
