// Stands in for the host platform.
package com.zalmevel.common.component.search.item;

/**
 * Stand-in for the host platform: the kinds of search fields.
 */
public enum WeaSearchConditionItemType {
    INPUT, INPUTNUMBER, SELECT, CHECKBOX, RADIO, DATEPICKER, BROWSER, TYPESBROWSER
}
