/*
 * Writes to one fixed form through the injected RPC data service, using hard-coded header and
 * field keys. bacthInsertDbForm creates one main record holding referrer_id and points, plus one
 * detail row holding talent_id and the same points. bacthAppendEbDetail adds one detail row of
 * rcid and points to an existing record identified by mainid. Both use the system user and tenant
 * from Constants and return the service result without checking it.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqHeader;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperation;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperationInfo;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataUpdateType;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EbuilderUtils {

    @RpcReference(group = "ebuilderform")
    private RemoteSimpleDataService remoteSimpleDataService;



    public EBDataChangeResult bacthInsertDbForm(String referrer_id, int points, String talent_id) {

        EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
        // The header's first argument is the slot that EbuilderOperateUtils fills with formId.
        // Both methods here pass the same constant, so they address the same form.
        ebDataChangeReqDto.setHeader(new EBDataReqHeader("1120080325150089217", Constants.SysUserId, Constants.TENANT_KEY));

        List<EBDataReqDto> datas = new ArrayList<>();

        EBDataReqOperation operation = new EBDataReqOperation();
        operation.setAsyncPostProcess(false);
        ebDataChangeReqDto.setOperation(operation);


        EBDataReqDto ebDataReqDto = new EBDataReqDto();
        List<EBDataReqDetailDto> mainData1 = new ArrayList<>();
        mainData1.add(new EBDataReqDetailDto("1120080376580644871", referrer_id));
        // points is sent as text, e.g. 15 becomes "15", and the same value also goes into the
        // detail row below.
        mainData1.add(new EBDataReqDetailDto("1120080376580644872", String.valueOf(points)));
        ebDataReqDto.setMainDatas(mainData1);

        // Detail data is keyed by a Long detail key. Each value is a list of rows and each row is
        // a list of field values, so exactly one row is added here.
        Map<Long, List<List<EBDataReqDetailDto>>> detailDatas = new HashMap<>();
        List<List<EBDataReqDetailDto>> subFormDatas = new ArrayList<>();
        List<EBDataReqDetailDto> subFormRowData1 = new ArrayList<>();
        subFormRowData1.add(new EBDataReqDetailDto("1120167723322155008", talent_id, false));
        subFormRowData1.add(new EBDataReqDetailDto("1120080728843460609", String.valueOf(points), false));
        subFormDatas.add(subFormRowData1);

        // This key must match the one bacthAppendEbDetail uses for both its detail data and its
        // detail operation.
        detailDatas.put(1120080376580644874L, subFormDatas);
        ebDataReqDto.setDetailDatas(detailDatas);
        datas.add(ebDataReqDto);
        ebDataChangeReqDto.setDatas(datas);

        return remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
    }


    public EBDataChangeResult bacthAppendEbDetail(String rcid, int points, String mainid) {
        EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
        ebDataChangeReqDto.setHeader(new EBDataReqHeader("1120080325150089217", Constants.SysUserId, Constants.TENANT_KEY));

        EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
        // Rows are matched by id. Unlike the insert method, asyncPostProcess is left at its
        // default here.
        ebDataReqOperation.setUpdateType(EBDataUpdateType.ids);

        List<EBDataReqDto> datas = new ArrayList<>();
        EBDataReqDto ebDataReqDto1 = new EBDataReqDto();

        // 明细组装start
        // 主表
        List<EBDataReqDetailDto> mainDatas1 = new ArrayList<>();
        // The main row carries only the key "id" with mainid, which names the record to update. No
        // other main field is sent.
        mainDatas1.add(new EBDataReqDetailDto("id", mainid, false));
        ebDataReqDto1.setMainDatas(mainDatas1);

        // 明细表
        Map<Long, EBDataReqOperationInfo> detailDatas = new HashMap<>();
        EBDataReqOperationInfo detailOperation = new EBDataReqOperationInfo();
        // This operation info is registered under the same detail key as the row data built below.
        // The two maps are linked only by that key, so changing one key without the other detaches
        // these settings from the rows.
        detailOperation.setCover(false);
        detailOperation.setNeedAdd(true);
        detailDatas.put(1120080376580644874L, detailOperation);
        ebDataReqOperation.setDetailDatas(detailDatas);

        Map<Long, List<List<EBDataReqDetailDto>>> detailDatas1 = new HashMap<>();
        List<List<EBDataReqDetailDto>> detailDataList1 = new ArrayList<>();
        List<EBDataReqDetailDto> detailData1 = new ArrayList<>();

        detailData1.add(new EBDataReqDetailDto("1120167723322155008", rcid, false));
        detailData1.add(new EBDataReqDetailDto("1120080728843460609", String.valueOf(points), false));
        detailDataList1.add(detailData1);

        detailDatas1.put(1120080376580644874L, detailDataList1);
        ebDataReqDto1.setDetailDatas(detailDatas1);
        // 明细组装end

        datas.add(ebDataReqDto1);
        // The operation is attached after its detail map is filled, and updateFormData receives a
        // single record.
        ebDataChangeReqDto.setOperation(ebDataReqOperation);
        ebDataChangeReqDto.setDatas(datas);

        return remoteSimpleDataService.updateFormData(ebDataChangeReqDto);
    }
}
