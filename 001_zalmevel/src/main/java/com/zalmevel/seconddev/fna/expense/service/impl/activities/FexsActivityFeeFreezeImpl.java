/*
 * Freezes an employee activity fee budget for an activity application request. execute reads the
 * request's main row (cost-bearing department, requested amount, activity content) and widens the
 * department to itself plus all its child departments. It then loads the current year's fee
 * execution rows of the matching activity type from uf_hdfzxqkb. For departments that
 * DatabaseUtil.isQysDept accepts, the requested amount must not exceed the sum of their available
 * budgets. frozenAmount splits the amount evenly over the rows, moves each share from available to
 * frozen with an SQL update, and batch-saves one ebuilder log entry per row. costLog saves a
 * single log entry on its own, with the action code chosen by operate.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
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

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 员工活动费用冻结二开
 * 
 */
@Slf4j
@Service("EsbRpc_activityFeeFreeze")
public class FexsActivityFeeFreezeImpl implements EsbRpcRemoteInterface {

    /**
     * Supplies the child department ids used to widen the cost-bearing department.
     */
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    
    /**
     * Remote ebuilder form service with a 30 second timeout, used to read the field definitions of
     * the log form identified by objId.
     */
    @RpcReference(group = "ebuilderform", timeout = 30_000)
    private IEtFormDatasetService iEtFormDatasetService;

	/**
	 * Freezes this request's activity amount across the employee activity fee rows (uf_hdfzxqkb)
	 * of the cost-bearing department and all its child departments for the current year. The
	 * method is transactional and catches the exception inside it, so a failure part-way marks
	 * the transaction rollback-only and returns -1 without propagating.
	 */
	@Override
	@Transactional
    public Map<String, Object> execute(Map<String, Object> paramsMap) {
        log.info("员工活动费用冻结开始：{}", JSONObject.toJSONString(paramsMap));
        // 解析参数
        Long requestId = FexsUtil.getLong(paramsMap.get("requestId"));
        String tenantKey = FexsUtil.getString(paramsMap.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(paramsMap.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        //获取当前年
        String currentYear = DateUtil.getCurrentYear();
        // objId names the ebuilder form that receives the log entries; it is passed through
        // unchanged to frozenAmount.
        Long objId = FexsUtil.getLong(paramsMap.get("objId"));
        try {
            // The main table is resolved from the request itself, so the query below follows
            // whichever form the workflow uses.
            String tableName = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service", requestId.toString(), tenantKey);
            String sqlMain = "select a.id, a.fycdbm,a.sqje,hdnr from " + SecurityUtil.ecodeForSql(tableName)
                    + " a left join wfc_form_data b on (a.form_data_id = b.dataid) where b.requestid= " + requestId 
                    + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain, "weaver-workflow-core-service"));
            log.info("[FexsActivityFeeFreezeImpl]mainData:{}", JSONObject.toJSONString(map));
            // Only a single main row is taken from the result; its fycdbm and sqje must parse as
            // numbers or the catch below returns -1.
            Map<String, Object> mainData = DatabaseUtil.getOneDataSource(map);
            //流程主表ID
            String mainId = FexsUtil.getString(mainData.get("id"));
            //费用承担部门
            String deptId = FexsUtil.getString(mainData.get("fycdbm"));
            //申请金额
            String applyMoney = FexsUtil.getString(mainData.get("sqje"));
            //转换
            BigDecimal applyAmount = new BigDecimal(applyMoney);

            //获得活动内容
            String hdnr = FexsUtil.getString(mainData.get("hdnr"));
            //获取deptId的所有子部门id
            List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, Long.valueOf(deptId));
            //将当前部门也放入被冻结的部门集合
            childDepIdList.add(Long.valueOf(deptId));
            //子部门ID拼接用，分割
            String depIdStr = String.join(",", childDepIdList.stream().map(x -> FexsUtil.getQuoStr(x.toString())).collect(Collectors.toList()));
            //查询上述部门的员工活动费用
            // 员工活动费用执行情况
            String activityType = "";
            // Activity content 5 selects fee type 1 and every other content value selects type 0;
            // for example hdnr 3 queries rows with hdlx=0.
            if (!hdnr.equals("5")) {
                activityType = "0";
            } else {
                activityType = "1";
            }
            //按部门、当前年度和活动类型筛选费用执行情况
            String sqlFourth = "select a.id, a.ry,a.ndkyje,a.syys,a.kyys,a.djzys,a.nd,a.hdlx from uf_hdfzxqkb a where " +
                    " a.bm in ( " + depIdStr + " ) and a.nd =" + FexsUtil.getQuoStr(currentYear) +" and a.hdlx=" + activityType + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            // The fee execution rows are read and updated through the ebuilder form service
            // datasource.
            Map<String, Object> activityFee = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlFourth, "weaver-ebuilder-form-service"));
            log.info("[FexsActivityFeeFreezeImpl]activityFee:{}", JSONObject.toJSONString(activityFee));
            List<Map<String, Object>> activityFeeDataList = DatabaseUtil.getDataSourceList(activityFee);
            // This also keeps frozenAmount from dividing by a zero row count.
            if(CollectionUtil.isEmpty(activityFeeDataList)){
                //查询员工活动费执行情况为空时，返回失败
                return FexsUtil.putReturnMap(-1, "未查询到员工活动费执行情况数据");
            }
            //指定部门校验：申请金额不得大于所有可用预算之和
            if(DatabaseUtil.isQysDept(Long.valueOf(deptId), tenantKey)){
                //计算总可用金额
                BigDecimal kyysSum = BigDecimal.ZERO;
                // Example: kyys values 100 and 150 give a total of 250.
                for (Map<String, Object> stringObjectMap : activityFeeDataList) {
                    kyysSum = kyysSum.add(FexsUtil.getBigDecimal(stringObjectMap.get("kyys")));
                }
                // compareTo == 1 means strictly greater, so an amount equal to the total passes,
                // while 300 against 250 fails. Departments not accepted by isQysDept skip this
                // total check entirely.
                if (applyAmount.compareTo(kyysSum) == 1) {
                    return FexsUtil.putReturnMap(-1, "活动费申请金额{0}大于费用承担部门剩余活动费金额{1}".replace("{0}",applyAmount.toString()).replace("{1}",kyysSum.toString()));
                }
            }

            
			// 费用平均分摊到员工
			frozenAmount(objId, applyAmount, activityFeeDataList, mainId, employeeId, tenantKey);
        } catch (Exception e) {
            log.error("员工活动费用冻结执行异常", e);
            // The exception is caught rather than rethrown, so rollback has to be requested
            // explicitly; without it the row updates already made by frozenAmount would commit
            // with the -1 result.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return FexsUtil.putReturnMap(-1, "员工活动费用冻结执行异常，请联系管理员");
        }
        return FexsUtil.putReturnMap(0, "success");
    }
	
    /**
     * Runs inside execute's transaction. activityFeeDataList must be non-empty because its size is
     * the divisor.
     */
    public void frozenAmount(Long objId, BigDecimal applyAmount, List<Map<String, Object>> activityFeeDataList, String mainId, Long employeeId, String tenantKey) {

		if (applyAmount.compareTo(BigDecimal.ZERO) <= 0) {
			// 金额小于等于0则不执行冻结
			return;
		}

		// 此种分摊方式会出现冻结金额对不上的情况，比如部门有3个人，需要冻结10块，3人平均分摊3.33金额，相加等于9.99
		int size = activityFeeDataList.size();
		// Each share is rounded half up to two decimals; for example 100 over 4 rows gives exactly
		// 25.00 per row.
		BigDecimal averageApplyAmount = applyAmount.divide(BigDecimal.valueOf(size), 2, BigDecimal.ROUND_HALF_UP);

		// Maps each field's data key to its field id for building log entries. Collectors.toMap
		// throws if two fields share a data key, which execute turns into -1.
		List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
		Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey()))
		        .collect(Collectors.toMap(ModuleField::getDataKey, ModuleField::getFieldId));
		
		List<List<EBDataReqDetailDto>> dataList = new ArrayList<>();

		// Each fee row receives the same share, whatever its current available budget.
		for (Map<String, Object> data : activityFeeDataList) {
			// 活动费用情况ID
			String id = FexsUtil.getString(data.get("id"));
			// 员工
			String userId = FexsUtil.getString(data.get("ry"));
			// 可用预算
			String availableMoney = FexsUtil.getString(data.get("kyys"));
			// 冻结中预算
			String frozenMoney = FexsUtil.getString(data.get("djzys"));
			// 转换为金额
			BigDecimal availableAmount = new BigDecimal(availableMoney);
			BigDecimal frozenAmount = new BigDecimal(frozenMoney);
			// 冻结中预算加上分摊金额
			frozenAmount = frozenAmount.add(averageApplyAmount);
			// 可用预算减去分摊金额
			availableAmount = availableAmount.subtract(averageApplyAmount);
			// The id is checked before it is concatenated into the update statement.
			SecurityUtil.numberCheck(id);
			// The update adjusts the stored columns relative to themselves. A share of 25.00
			// lowers kyys by 25.00 and raises djzys by 25.00 on that row.
			String sql = "update uf_hdfzxqkb set kyys= kyys - " + averageApplyAmount + ",djzys = djzys + " + averageApplyAmount
			        + " where id = " + id;
			Map<String, Object> result = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
			log.info("[FexsActivityFeeFreezeImpl]update uf_hdfzxqkb:{}", JSONObject.toJSONString(result));

			//采用批量新增的形式
			List<EBDataReqDetailDto> costLog = FexsUtil.getCostLog(userId, averageApplyAmount.toString(), 0, mainId, ebFieldMap, "0");
			dataList.add(costLog);
		}

		// Log entries are saved only after every row update has run; an exception in the loop
		// rolls back the rows already updated.
		DatabaseUtil.batchSaveEbData(objId, employeeId, tenantKey, dataList);
	}

    /**
     * Saves one log entry for employee ry with amount change jebd, using ry as the creating user
     * and the current year as nd. operate 0, 1 or 2 maps to action code "0", "1" or "2".
     */
    public void costLog(Long objId, String ry, String jebd, int operate, String mainId, String tenantKey) {
        //员工活动费用操作记录表表ID（uf_yghdxfjl）
        int formmodeid = 2256;
        //创建人id
        int modedatacreater = 1;
        //创建人类型
        int modedatacreatertype = 0;
        //创建日期,创建时间
        String createdate = DateUtil.getCurrDate();
        String createtime = DateUtil.getCurrTime();

        //是否已使用
        String sfysf = "0";
        //年份
        String year = DateUtil.getCurrentYear();
        //操作动作
        String czdz = "0";

        //根据操作类型设置操作动作
        switch (operate) {
            case 0:
                // 冻结;
                czdz = "0";
                break;
            case 1:
                // 解冻结;
                czdz = "1";
                break;
            case 2:
                //释放
                czdz = "2";
                break;
            // Any other operate value leaves czdz at its default "0", the same code a freeze uses.
            default:
                break;
        }
        // Field ids are reloaded on every call. A data key missing from the form puts its value
        // under a null key in valueMap.
        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
        Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey()))
                .collect(Collectors.toMap(ModuleField::getDataKey, ModuleField::getFieldId));
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put(ebFieldMap.get("ry"), ry);
        valueMap.put(ebFieldMap.get("jebd"), jebd);
        valueMap.put(ebFieldMap.get("lcsjid"), mainId);
        valueMap.put(ebFieldMap.get("czdz"), czdz);
        valueMap.put(ebFieldMap.get("sfysf"), sfysf);
        valueMap.put(ebFieldMap.get("nd"), year);
        // Long.valueOf(ry) throws for an empty or non-numeric ry, and the entry is not saved.
        WeaResult result = DatabaseUtil.saveEbData(objId, valueMap, Long.valueOf(ry), tenantKey);
        log.info("[FexsActivityFeeFreezeImpl]insert uf_yghdxfjl:{}",
                JSONObject.toJSONString(result));
    }



}
