/*
 * Three immunization workflows; ContraindicationPrecautionsUtil switches on them to choose a
 * model.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

public enum ImmunizationTypeEnum{
    ADMINISTER,
    ORDER,
    SCHEDULE;
}
