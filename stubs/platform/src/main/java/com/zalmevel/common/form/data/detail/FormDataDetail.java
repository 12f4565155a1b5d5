// Stands in for the host platform.
package com.zalmevel.common.form.data.detail;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;
import lombok.ToString;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the host platform: the value of one field in a filled form. A sub-form field's value
 * names its row (rowId) and the row's place (dataIndex).
 */
@Data
public class FormDataDetail implements Cloneable {

    private Long id;

    private FormField formField;

    /** The sub form of the field, null for a main field. */
    private Long subForm;

    private Long rowId;

    private Long dataIndex;

    private String content;

    private String richContent;

    private FormDataText dataText;

    private List<FormDataOption> dataOptions;

    private FieldDescribeType type;

    private String statDescribe;

    @JSONField(serialize = false)
    @JsonIgnore
    @ToString.Exclude
    private FormData formData;

    private FormLayoutVersion formLayout;

    private SimpleEmployee operator;

    private String tenantKey;

    private Date createTime;

    @Override
    public FormDataDetail clone() {
        try {
            return (FormDataDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
