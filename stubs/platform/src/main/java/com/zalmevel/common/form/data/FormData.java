// Stands in for the host platform.
package com.zalmevel.common.form.data;

import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: one filled form: its id, its form, the layout it was made with and
 * its field values (main fields and sub-form rows).
 */
@Data
public class FormData implements Cloneable {

    private Long id;

    private Long formId;

    private FormLayoutVersion formLayout;

    private String tenantKey;

    private List<FormDataDetail> dataDetails = new ArrayList<>();

    @Override
    public FormData clone() {
        try {
            FormData copy = (FormData) super.clone();
            copy.dataDetails = dataDetails == null ? null : new ArrayList<>(dataDetails);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
