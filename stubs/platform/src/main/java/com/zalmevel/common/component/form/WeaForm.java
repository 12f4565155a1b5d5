// Stands in for the host platform.
package com.zalmevel.common.component.form;

import com.zalmevel.common.component.form.group.WeaFormGroup;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import lombok.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: a form as the page shows it: its values, its items by key, its
 * layout rows and its groups.
 */
@Data
public class WeaForm {

    private Map<String, Object> data = new LinkedHashMap<>();

    private Map<String, WeaFormItem> items = new LinkedHashMap<>();

    private List<List<WeaFormLayout>> layout = new ArrayList<>();

    private List<WeaFormGroup> groups = new ArrayList<>();
}
