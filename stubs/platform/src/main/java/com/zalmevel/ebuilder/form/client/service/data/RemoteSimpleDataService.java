package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqHeader;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperation;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperationInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: writes form rows from {@link EBDataChangeReqDto} requests into
 * the table that the header's object id names (see {@link FormRows}). A save inserts each main row
 * and its detail rows; an update finds each main row by its {@code id} field, adds it when it is
 * missing and the operation says {@code needAdd}, and updates or adds its detail rows (replacing
 * them all where the detail operation says {@code cover}).
 */
@Service
public class RemoteSimpleDataService {

    @Autowired
    private FormRows formRows;

    public EBDataChangeResult saveFormData(EBDataChangeReqDto request) {
        return change(request, false);
    }

    public EBDataChangeResult updateFormData(EBDataChangeReqDto request) {
        return change(request, true);
    }

    private EBDataChangeResult change(EBDataChangeReqDto request, boolean update) {
        List<String> ids = new ArrayList<>();
        try {
            EBDataReqHeader header = request.getHeader();
            EBDataReqOperation operation = request.getOperation() == null ? new EBDataReqOperation() : request.getOperation();
            String table = formRows.tableName(header.getObjId());
            for (EBDataReqDto data : request.getDatas()) {
                Map<String, Object> values = values(data.getMainDatas());
                Object id = values.get("id");
                if (!update || id == null) {
                    if (update && !needAdd(operation.getMainData())) {
                        throw new IllegalArgumentException("a row to update has no id");
                    }
                    id = formRows.insert(table, values, header.getOperator(), header.getTenantKey());
                } else if (formRows.update(table, id, values) == 0) {
                    if (needAdd(operation.getMainData())) {
                        formRows.insert(table, values, header.getOperator(), header.getTenantKey());
                    } else if (operation.isOptionNoFindIgnore()) {
                        continue;
                    } else {
                        throw new IllegalArgumentException("no row " + id + " in " + table);
                    }
                }
                if (data.getDetailDatas() != null) {
                    for (Map.Entry<Long, List<List<EBDataReqDetailDto>>> detail : data.getDetailDatas().entrySet()) {
                        EBDataReqOperationInfo info = operation.getDetailDatas() == null ? null
                                : operation.getDetailDatas().get(detail.getKey());
                        writeDetail(formRows.tableName(detail.getKey()), id, detail.getValue(),
                                info != null && info.isCover(), header);
                    }
                }
                ids.add(String.valueOf(id));
            }
            return new EBDataChangeResult(true, "success", ids);
        } catch (RuntimeException e) {
            return new EBDataChangeResult(false, e.getMessage(), ids);
        }
    }

    private void writeDetail(String table, Object mainId, List<List<EBDataReqDetailDto>> rows, boolean cover,
                             EBDataReqHeader header) {
        if (cover) {
            formRows.delete(table, "form_data_id", mainId);
        }
        for (List<EBDataReqDetailDto> row : rows) {
            Map<String, Object> values = values(row);
            values.put("form_data_id", mainId);
            Object id = values.get("id");
            if (cover || id == null || formRows.update(table, id, values) == 0) {
                formRows.insert(table, values, header.getOperator(), header.getTenantKey());
            }
        }
    }

    private static boolean needAdd(EBDataReqOperationInfo info) {
        return info != null && info.isNeedAdd();
    }

    /** The row's values by column; a value without a field is dropped. */
    private Map<String, Object> values(List<EBDataReqDetailDto> details) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (details != null) {
            for (EBDataReqDetailDto detail : details) {
                if (detail.getFieldId() == null) {
                    continue;
                }
                values.put(formRows.column(detail.getFieldId()), detail.getContent());
            }
        }
        return values;
    }
}
