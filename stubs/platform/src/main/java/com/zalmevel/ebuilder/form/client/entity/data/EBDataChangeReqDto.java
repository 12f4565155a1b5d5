package com.zalmevel.ebuilder.form.client.entity.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Stand-in for the host platform: a request to insert or update rows of a form: whose form and
 * operator ({@link EBDataReqHeader}), how ({@link EBDataReqOperation}) and the rows.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EBDataChangeReqDto {

    private EBDataReqHeader header;

    private EBDataReqOperation operation;

    private List<EBDataReqDto> datas;
}
