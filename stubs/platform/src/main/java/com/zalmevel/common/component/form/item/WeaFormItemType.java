// Stands in for the host platform.
package com.zalmevel.common.component.form.item;

/**
 * Stand-in for the host platform: the kinds of form fields.
 */
public enum WeaFormItemType {
    INPUT, INPUTNUMBER, TEXTAREA, RICHTEXT, PASSWORD, SELECT, CHECKBOX, RADIO, SWITCH, DATEPICKER,
    DATETIMEPICKER, RANGE, SCOPE, COLORPICKER, UPLOAD, BROWSER, TYPESBROWSER, SHAREBROWSER, LOCALE,
    DESCRIPTION, HELP, CUSTOM, DATEQUICKFILTER
}
