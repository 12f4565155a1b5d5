/*
 * Carries one form field as a name, a WeaFormLayout and a WeaFormItem, each with a plain getter
 * and setter; no checks are made and the three values are not linked to each other.
 */
package com.zalmevel.seconddev.cm.formUtil;

import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;

public class FormItemVO {
    /**
     * The field and its accessors are spelled fielName, so callers must use getFielName and
     * setFielName.
     */
    private String fielName;
    private WeaFormLayout layout;
    private WeaFormItem weaFormItem;

    public String getFielName() {
        return fielName;
    }

    public void setFielName(String fielName) {
        this.fielName = fielName;
    }

    public WeaFormLayout getLayout() {
        return layout;
    }

    public void setLayout(WeaFormLayout layout) {
        this.layout = layout;
    }

    public WeaFormItem getWeaFormItem() {
        return weaFormItem;
    }

    public void setWeaFormItem(WeaFormItem weaFormItem) {
        this.weaFormItem = weaFormItem;
    }
}
