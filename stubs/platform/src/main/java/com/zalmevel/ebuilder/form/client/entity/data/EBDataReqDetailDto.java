package com.zalmevel.ebuilder.form.client.entity.data;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the host platform: the value of one field of a form row; the field is named by its
 * field id (a row of the host's {@code form_field}) or by its column, such as {@code id}.
 */
@Data
@NoArgsConstructor
public class EBDataReqDetailDto {

    private String fieldId;

    private String content;

    private boolean matchByName;

    private String operate;

    public EBDataReqDetailDto(String fieldId, String content) {
        this.fieldId = fieldId;
        this.content = content;
    }

    public EBDataReqDetailDto(String fieldId, String content, boolean matchByName) {
        this(fieldId, content);
        this.matchByName = matchByName;
    }
}
