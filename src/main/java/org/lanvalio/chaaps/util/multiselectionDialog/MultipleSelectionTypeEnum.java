/*
 * Three constants naming which kind of multiple-selection list is meant.
 */
package org.lanvalio.chaaps.util.multiselectionDialog;

public enum MultipleSelectionTypeEnum {
    CONNECT_MESSAGE,
    DEMOGRAPHICS_RACE,
    DEMOGRAPHICS_ETHNICITY
}
