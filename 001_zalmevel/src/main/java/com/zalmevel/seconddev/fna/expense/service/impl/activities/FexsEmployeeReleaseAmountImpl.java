/*
 * Releases the amounts frozen for one workflow request back to each employee's available activity
 * balance. execute reads the request's main form row and takes its id and its hdnr, which selects
 * the activity type. It then loads the unrefunded consumption records with czdz 0 that point to
 * that row. For each record it moves jebd from djzys to kyys on the matching uf_hdfzxqkb row,
 * found by person, year and activity type, and builds one log row. The log rows are saved in one
 * batch, and then the consumption records are logically deleted. costLog is a separate public
 * method that saves a single log row straight away.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 员工活动费用金额释放
 */
@Service("EsbRpc_employeeRelease")
public class FexsEmployeeReleaseAmountImpl implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(FexsEmployeeReleaseAmountImpl.class);

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @RpcReference(group = "ebuilderform", timeout = 30000)
    private IEtFormDatasetService iEtFormDatasetService;

    /**
     * Entry point for the ESB call. Every failure inside the try is caught, logged and turned into
     * a return map with code -1, so callers must check the code instead of expecting an exception.
     * The transaction is then marked rollback-only, so no balance update of the call is kept.
     */
    @Override
    @Transactional
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("[FexsEmployeeReleaseAmountImpl]员工活动费用金额释放:{}", JSONObject.toJSONString(params));

        // requestId has no fallback, so a missing value makes requestId.toString() below throw
        // inside the try, and the call returns code -1.
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        // The current RPC context's tenant key, and below its employee id, are passed as the
        // second argument to FexsUtil, to be used when params lacks the key.
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        // objId names the form whose field list maps data keys to field ids, and the same form
        // receives the batch of log rows.
        Long objId = FexsUtil.getLong(params.get("objId"));
        // The year is read once per call and used for records that carry no year of their own.
        String currentYear = DateUtil.getCurrentYear();

        try {
            // The workflow service resolves the request's main table, and the join with
            // wfc_form_data keeps only the row that belongs to this request.
            String tableName = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service",
                    requestId.toString(), tenantKey);

            String sqlMain = "select a.id, a.fycdbm,a.sqje,hdnr from " + SecurityUtil.ecodeForSql(tableName) + " a " +
                    "left join wfc_form_data b on (a.form_data_id = b.dataid) " +
                    "where b.requestid= " + requestId + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);

            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain,
                    "weaver-workflow-core-service"));
            log.info("[FexsEmployeeReleaseAmountImpl]mainData:{}", JSONObject.toJSONString(map));
            // Only one row is taken, and its id becomes mainId, the lcsjid value that links
            // consumption records to this request.
            Map<String, Object> mainData = DatabaseUtil.getOneDataSource(map);
            // 主表id
            String mainId = FexsUtil.getString(mainData.get("id"));
            String sqje = FexsUtil.getString(mainData.get("sqje"));
            String hdnr = FexsUtil.getString(mainData.get("hdnr"));
            // The value chosen here is matched against hdlx, so it decides which balance row is
            // updated: hdnr "3" gives "0" and only hdlx=0 rows are touched.
            String activityType = ""; //活动类型：hdnr为5时为1，否则为0
            if (!hdnr.equals("5")) {
                activityType = "0";
            } else {
                activityType = "1";
            }

            //查询该流程数据下未退费的消费记录
            SecurityUtil.numberCheck(mainId);
            // These records (sfysf=0, czdz=0, not deleted) are the ones this release reverses.
            // Each one yields a person, an amount and a year.
            String sqlRecord = new StringBuilder()
                    .append("select a.ry,a.jebd,a.lcsjid,a.czdz,a.nd from uf_yghdxfjl a ")
                    .append("where a.lcsjid=").append(mainId)
                    .append("  and a.czdz=").append("0")
                    .append(" and a.sfysf=0 and a.is_delete = 0 and a.tenant_key= ")
                    .append(FexsUtil.getQuoStr(tenantKey))
                    .toString();
            Map<String, Object> recordMap = DatabaseUtil.executeSql(
                    DatabaseUtil.getExecuteSqlEntity(sqlRecord, "weaver-ebuilder-form-service"));
            log.info("[FexsEmployeeReleaseAmountImpl]记录表:{}", JSONObject.toJSONString(recordMap));
            List<Map<String, Object>> recordDataList = DatabaseUtil.getDataSourceList(recordMap);

            // The field map is built once per call and reused for every log row. Fields with a
            // blank data key are dropped, and a repeated data key makes toMap throw, which ends
            // the call with code -1.
            List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
            Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey()))
                    .collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));

            List<List<EBDataReqDetailDto>> dataList = new ArrayList<>();

            //员工活动资金明细表字段更新(员工可用余额增加，冻结的余额减掉)
            for (Map<String, Object> recordData : recordDataList) {
                String ryId = FexsUtil.getString(recordData.get("ry")); //人员id
                String money = FexsUtil.getString(recordData.get("jebd"));//金额
                // A record with a blank nd is applied to the current year's balance row.
                String recordYear = FexsUtil.getString(recordData.get("nd"));
                if (StringUtils.isBlank(recordYear)) {
                    recordYear = currentYear;
                }
                log.info("money=>{}", money);
                //可用余额增加money,冻结的余额减掉money
                BigDecimal moneyValue = new BigDecimal(money);
                //获取员工活动资金表数据
                String sqlFourth = "select a.id, a.ndkyje,a.syys,a.kyys,a.djzys from uf_hdfzxqkb a " +
                        "where  a.ry =" + FexsUtil.getQuoStr(ryId) + " and a.nd =" + FexsUtil.getQuoStr(recordYear) + " " +
                        "and a.hdlx=" + SecurityUtil.ecodeForSql(activityType) + " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
                Map<String, Object> fourthMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlFourth,
                        "weaver-ebuilder-form-service"));
                log.info("[FexsEmployeeReleaseAmountImpl]员工活动费执行情况表:{}", JSONObject.toJSONString(fourthMap));
                Map<String, Object> fourthData = DatabaseUtil.getOneDataSource(fourthMap);
                String id = FexsUtil.getString(fourthData.get("id")); //员工活动费用id
                String availableMoney = FexsUtil.getString(fourthData.get("kyys")); //可用余额
                String frozenMoney = FexsUtil.getString(fourthData.get("djzys")); //冻结的余额
                // Worked example: kyys 100, djzys 30 and jebd 30 give kyys 130 and djzys 0.
                BigDecimal availableAmount = new BigDecimal(availableMoney);
                BigDecimal frozenAmount = new BigDecimal(frozenMoney);
                availableAmount = availableAmount.add(moneyValue);
                frozenAmount = frozenAmount.subtract(moneyValue);
                SecurityUtil.numberCheck(id);
                // The BigDecimal results are written in their plain string form, and id has passed
                // numberCheck before it is placed in the statement.
                String sqlFifth = "update uf_hdfzxqkb set kyys =" + availableAmount + ",djzys=" + frozenAmount + " where id =" + id;
                DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlFifth, "weaver-ebuilder-form-service"));

                //员工费用日志记录
                dataList.add(FexsUtil.getCostLog(ryId, moneyValue.toString(), 1, mainId, ebFieldMap, "1"));
            }
            //一次性插入
            DatabaseUtil.batchSaveEbData(objId, employeeId, tenantKey, dataList);
            //逻辑删除该流程数据下未退费的消费记录
            SecurityUtil.numberCheck(mainId);
            // This delete filters on lcsjid, sfysf and is_delete but not on czdz. It therefore
            // also marks unrefunded records with other czdz values of this request as deleted.
            String sqlRecordFinal = "update uf_yghdxfjl set is_delete = 1 where lcsjid=" + mainId + " and sfysf=0 and is_delete = 0 and tenant_key= " + FexsUtil.getQuoStr(tenantKey);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlRecordFinal, "weaver-ebuilder-form-service"));


        } catch (Exception e) {
            log.error("员工活动费用金额释放异常", e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return FexsUtil.putReturnMap(-1, "员工活动费用金额释放异常，请联系管理员");
        }
        // Code 0 is also returned when the request has no matching consumption records and nothing
        // changed.
        return FexsUtil.putReturnMap(0, "success");
    }

    /**
     * 费用日志记录
     *
     * @param operate 操作动作，0、1、2 分别写入 czdz
     */

    public void costLog(Long objId, String ry, String jebd, int operate, String mainId, String tenantKey) {
        int formmodeid = 2256;
        int modedatacreater = 1;
        int modedatacreatertype = 0;
        String currentDate = DateUtil.getCurrDate();
        String currentTime = DateUtil.getCurrTime();
        // The row is written as already refunded (sfysf "1") and stamped with the current year
        // rather than a record year.
        String sfysf = "1";
        String year = DateUtil.getCurrentYear();
        String czdz = "0"; //操作动作
        // Any operate value other than 0, 1 or 2 leaves czdz at its initial "0".
        switch (operate) {
            case 0:
                czdz = "0";
                break;
            case 1:
                czdz = "1";

                break;
            case 2:
                czdz = "2";
                break;
            default:
        }
        // Unlike execute, this method fetches the field list on every call.
        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
        Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey()))
                .collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));
        // Values are keyed by the form's field id, looked up through the data key of each column.
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put(ebFieldMap.get("ry"), ry); //人员
        valueMap.put(ebFieldMap.get("jebd"), jebd); //金额波动
        valueMap.put(ebFieldMap.get("lcsjid"), mainId); //流程数据ID
        valueMap.put(ebFieldMap.get("czdz"), czdz); //操作动作
        valueMap.put(ebFieldMap.get("sfysf"), sfysf); //是否已退费
        valueMap.put(ebFieldMap.get("nd"), year);
        // The row is saved with ry as its creator. A non-numeric ry makes Long.valueOf throw, and
        // nothing in this method catches that.
        WeaResult result = DatabaseUtil.saveEbData(objId, valueMap, Long.valueOf(ry), tenantKey);
        log.info("[FexsActivityFeeFreezeImpl]insert uf_yghdxfjl:{}", JSONObject.toJSONString(result));
    }

}
