/*
 * Four card process types: ICC, CONTACTLESS, MAG and KEYED.
 */
package com.tellalix.chipdnamobile;

enum ProcessTypeEnum {
    ICC,
    CONTACTLESS,
    MAG,
    KEYED
}
