// Stands in for the host platform.
package com.zalmevel.common.component.form.layout;

import lombok.Data;

import java.util.Map;

/**
 * Stand-in for the host platform: one labelled cell of a form row and the item keys that it shows.
 */
@Data
public class WeaFormLayout {

    private String id;

    private String label;

    private String groupId;

    private String[] items;

    private boolean hide;

    private int labelSpan;

    private String icon;

    private String helpTip;

    private String helpTipPostion;

    private Map<String, Object> helpTipProps;

    private Map<String, Object> otherParams;

    public WeaFormLayout(String id, String label, String[] items) {
        this.id = id;
        this.label = label;
        this.items = items;
    }

    public WeaFormLayout(String id, String label, String groupId, String[] items) {
        this(id, label, items);
        this.groupId = groupId;
    }
}
