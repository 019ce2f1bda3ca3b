/*
 * Names each immunization dropdown, such as route, body site, reactions, funding source,
 * eligibility and schedule type, with one constant.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

public enum ImmunizationSpinnersOptions {
    SP_SOURCE_INFO,
    REASON_CATEGORY,
    REASON_REFUSED,
    SP_ROUTE,
    SP_BODY_SITE,
    SP_REACTIONS,
    SP_VIS_DOCUMENTATION,
    SP_FUNDING_SOURCE,
    SP_ELIGIBILITY,
    SP_ELIGIBILITY_OBSERVATION,
    SP_POPULATION_INDICATOR,
    SCHEDULE_TYPE,
    SP_CATEGORY_ALL,
    SP_CATEGORY_ACTIVE,
    SP_IMMUNITY_TYPE;
}
