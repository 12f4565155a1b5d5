package com.zalmevel.ebuilder.form.client.entity.data;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: one row of a form, and the rows of its detail tables keyed by
 * detail form id.
 */
@Data
public class EBDataReqDto {

    private List<EBDataReqDetailDto> mainDatas;

    private Map<Long, List<List<EBDataReqDetailDto>>> detailDatas;
}
