/*
 * Builds JSON report strings of reimbursement and loan totals for the current tenant and user.
 * Each public method reads the user and tenant from the request context, builds a SQL string, runs
 * it through DataSetService, reads either one row or all rows through DatabaseUtil, and formats
 * the amounts with DecimalFormat. The department and personal reports leave out expense lines
 * booked to a subject that is looked up by a fixed name. They also count only lines whose workflow
 * request has a wfc_currentnode row with a non-zero node type. Two private month helpers turn a
 * year and month into yyyy-MM-dd bounds for the current period, the period one month back and the
 * same period a year earlier.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.seconddev.fna.expense.service.XiaoeInterfaceService;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.StringUtils;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose only fields are the logger and the injected collaborators, so no per-call
 * state is shared between requests.
 */
@Service
public class XiaoeInterfaceServiceImpl implements XiaoeInterfaceService {
	Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Executes each assembled SQL statement. The statement is wrapped by
	 * DatabaseUtil.getExecuteSqlEntity together with a service-name string.
	 */
	@Autowired
	private DataSetService dataSetService;
	/**
	 * Used to load the target employee and, for the department permission check, the caller's
	 * subordinates.
	 */
	@Autowired
	HrmCommonEmployeeService hrmCommonEmployeeService;
	/**
	 * Resolves a department id to its cached record, which supplies the department name in the
	 * result.
	 */
	@Autowired
	ComInfoCache comInfoCache;

	/**
	 * Department report: sums the fee amounts of one department for a year or a month range. The
	 * answer is {flag:true, amount1, amount2, budgetAmount1, budgetAmount2, yyyyMM, depName}, or a
	 * flag:false error from returnErrorMsg.
	 */
	@Override
	public String qryFnaExpenseInfoInterfaces(Long resourceId, Long departmentId, Integer year, Integer month1, Integer month2, String yyyyMMCallName) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		logger.error("simpleEmployee:{}", JSONObject.toJSONString(simpleEmployee));
		String tenantKey = TenantContext.getCurrentTenantKey();
		UserContext.getCurrentEmployeeId();
		JSONObject result = new JSONObject();

		logger.error("resourceId-->{}", resourceId);
		logger.error("departmentId-->{}", departmentId);
		logger.error("year-->{}", year);
		logger.error("month1-->{}", month1);
		logger.error("yyyyMMCallName-->{}", yyyyMMCallName);
		//param check
		try {
			//验证用户以及部门查询权限
			SimpleEmployee simpleEmpResource = hrmCommonEmployeeService.getEmployeeById(resourceId, tenantKey);
			// Both the logged-in user and the employee named by resourceId must resolve, otherwise
			// the result is error 7.
			if (simpleEmployee == null || simpleEmpResource == null) {
				return returnErrorMsg(7, "");
			}

			String gldeKmName = "机构结算款";
			// This subject id is excluded from the sum. A blank id stops the method with error 8
			// before any query runs.
			String gldeKmId = DatabaseUtil.getSubjectId(gldeKmName, tenantKey);
			if (StringUtils.isBlank(gldeKmId)) {
				return returnErrorMsg(8, "");
			}

			// For 1234567.8, df gives "1234567.80" and df_qfw gives "1,234,567.80".
			DecimalFormat df = new DecimalFormat("#######################################0.00");
			DecimalFormat df_qfw = new DecimalFormat("###,###,###,###,###,###,###,###,###,###,###,###,##0.00");

			// When no department is given, it falls back to the target employee's own department.
			if (departmentId == null) {
				departmentId = simpleEmpResource.getDepartment().getId();
			}
			if (departmentId == null) {
				return returnErrorMsg(4, "");
			}
			if (year <= 0) {
				return returnErrorMsg(5, "");
			}
			//根据departmentId获取departmentName
			HrmDepartmentComInfo department = comInfoCache.getCacheById(HrmDepartmentComInfo.class, departmentId);
			// If the cache has no entry for the id, calling getName fails, and the catch block
			// turns that into error 2 carrying the exception message.
			String departmentName = department.getName();
			//特殊账号特殊权限角色过滤
			if (!"WS00001".equals(simpleEmployee.getJobNum()) &&
					(!"WS00009".equals(simpleEmployee.getJobNum()) && !"WS00001".equals(simpleEmployee.getJobNum())) &&
					!simpleEmployee.getDepartment().getId().equals(departmentId)) {
				// Reached only when the caller's job number is neither fixed value and the
				// requested department is not the caller's own. The requested department must then
				// be the department of at least one subordinate, else the result is error 3.
				List<SimpleEmployee> allSubordinates = hrmCommonEmployeeService.getAllSubordinates(simpleEmployee.getEmployeeId(), tenantKey);
				//判断查看部门是否在下级部门中-判断权限
				if (CollectionUtil.isEmpty(allSubordinates)
						|| !allSubordinates.stream().map(x -> x.getDepartment().getId()).collect(Collectors.toList()).contains(departmentId)) {
					return returnErrorMsg(3, "");
				}
			}
			if (resourceId == null && departmentId == null) {
				return returnErrorMsg(5, "");
			}
			// A month outside 1..12 becomes -1. If either month is -1, the query covers the whole
			// year.
			if (month1 < 1 || month1 > 12) {
				month1 = -1;
			}
			if (month2 < 1 || month2 > 12) {
				month2 = -1;
			}
			// The sum is restricted to the department and tenant, to rows not flagged deleted, and
			// to lines whose fee type is not the excluded subject.
			String sql = "SELECT sum(ifnull(b.feesum, 0.0)) sum_bxje " +
					" FROM bill_hrmfinance a " +
					" LEFT JOIN bill_expenseDetail b ON a.form_data_id = b.form_data_id " +
					" LEFT JOIN wfc_form_data fd ON a.form_data_id = fd.dataid " +
					" WHERE b.feetypeid <> " + SecurityUtil.ecodeForSql(gldeKmId) +
					" AND a.departmentid = " + departmentId + " AND a.is_delete = 0" +
					" AND a.tenant_key = " + FexsUtil.getQuoStr(tenantKey) + " AND b.is_delete = 0 " +
					// 流程归档条件
					" AND EXISTS( select 1 from wfc_currentnode cn where cn.requestid = fd.requestid and cn.nodetype<> 0 and cn.delete_type = 0)";
			if (month1 == -1 || month2 == -1) {
				// For example, year 2024 with month1 0 gives relatedate between '2024-01-01' and
				// '2024-12-31'.
				sql += " and b.relatedate >= " + FexsUtil.getQuoStr(year + "-01-01") + " ";
				sql += " and b.relatedate <= " + FexsUtil.getQuoStr(year + "-12-31") + " ";
			} else {
				// For example, year 2024, month1 2 and month2 2 give '2024-02-01' to '2024-02-29',
				// because lastDayOfMonth handles leap years.
				LocalDate localDate1 = LocalDate.of(year, month1, 1);
				sql += " and b.relatedate >= " + FexsUtil.getQuoStr(localDate1.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
				LocalDate localDate2 = LocalDate.of(year, month2, 1);
				LocalDate lastMonthDay = localDate2.with(TemporalAdjusters.lastDayOfMonth());
				sql += " and b.relatedate <= " + FexsUtil.getQuoStr(lastMonthDay.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
			}

			Map<String, Object> map = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
			logger.error("map：{}", JSONObject.toJSONString(map));
			// Only the single aggregate row is read. A null sum falls back to zero through the
			// default passed to getBigDecimal.
			Map<String, Object> entity = DatabaseUtil.getOneDataSource(map);
			logger.error("entity：{}", JSONObject.toJSONString(entity));
			BigDecimal sum_bxje = FexsUtil.getBigDecimal(entity.get("sum_bxje"), BigDecimal.ZERO);
			// A fixed value reported as the budget amounts, independent of the query.
			BigDecimal d_prop_ys = new BigDecimal("3000");


			String yyyyMM_str = "";
			// A non-empty yyyyMMCallName replaces the generated label. Otherwise year 2024 with
			// months 3 and 5 gives "2024年3月至5月", months 3 and 3 give "2024年3月", and the whole-year
			// case gives "2024年".
			if (!"".equals(yyyyMMCallName)) {
				yyyyMM_str = yyyyMMCallName;
			} else {
				if (month1 != -1) {
					yyyyMM_str = year + "年" + month1 + "月";
					if (!month1.equals(month2)) {
						yyyyMM_str += "至" + month2 + "月";
					}
				} else {
					yyyyMM_str = year + "年";
				}
			}

			result.put("flag", true);
			result.put("amount1", df.format(sum_bxje));
			result.put("amount2", df_qfw.format(sum_bxje));
			result.put("budgetAmount1", df.format(d_prop_ys));
			result.put("budgetAmount2", df_qfw.format(d_prop_ys));
			result.put("yyyyMM", yyyyMM_str);
			result.put("depName", departmentName);

		} catch (Exception e) {
			// Any exception inside the try, including ones from the query or date building,
			// becomes error 2 carrying the exception message.
			logger.error("部门报销报表异常", e);
			return returnErrorMsg(2, e.getMessage());
		}
		return result.toJSONString();
	}

	/**
	 * Personal report for the logged-in employee: per-fee-type totals for a month range, a grand
	 * total, and comparisons with the same range a year earlier (tb) and one month earlier (hb).
	 * status is "0" on success and "1" with msg on failure.
	 */
	@Override
	public String fnaDataProvide1(Integer year, Integer month, Integer monthEnd) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		String tenantKey = TenantContext.getCurrentTenantKey();
		Long employeeId = UserContext.getCurrentEmployeeId();

		JSONObject returnJson = new JSONObject();
		DecimalFormat df = new DecimalFormat("###########################0.00");

		try {
			if (StringUtils.isBlank(tenantKey)) {
				returnJson.put("status", "1");
				returnJson.put("msg", "未获取到租户key");
				return returnJson.toJSONString();
			}

			if (simpleEmployee == null) {
				returnJson.put("status", "1");
				returnJson.put("msg", "未获取到员工信息");
				return returnJson.toJSONString();
			}

			// A zero year or month defaults to today's year or month.
			if (year == 0) {
				year = LocalDate.now().getYear();
			}
			if (month == 0) {
				month = LocalDate.now().getMonthValue();
			}
			// monthEnd is raised to month when it is non-positive or earlier. For example, month 5
			// with monthEnd 3 becomes 5 to 5.
			if (monthEnd <= 0) {
				monthEnd = month;
			}
			if (monthEnd < month) {
				monthEnd = month;
			}

			//机构结算款
			String gldeKmName = "机构结算款";
			String gldeKmId = DatabaseUtil.getSubjectId(gldeKmName, tenantKey);
			if (StringUtils.isBlank(gldeKmId)) {
				// This path answers in the flag/errorType shape of returnErrorMsg rather than the
				// status/msg shape used by the rest of this method.
				return returnErrorMsg(8, "");
			}
			//获取当前月份起始日期
			String currentMonthStart = this.getMonthFirstDay(1, year, month);
			String currentMonthEnd = this.getMonthEndDay(1, year, monthEnd);
			//获取上个月的起止日期
			String lastMonthStart = this.getMonthFirstDay(2, year, month);
			String lastMonthEnd = this.getMonthEndDay(2, year, monthEnd);
			//获取去年同期的起止日期
			String lastYearMonthStart = this.getMonthFirstDay(3, year, month);
			String lastYearMonthEnd = this.getMonthEndDay(3, year, monthEnd);

			//查询当月报销
			BigDecimal sum_sjJe = BigDecimal.ZERO;
			// Grouping by fee type yields one row per type, which becomes one bxData entry.
			String sql1 = "SELECT sum(ifnull(b.feesum, 0.0)) sum_bxje, b.feetypeid km FROM bill_hrmfinance a " +
					" LEFT JOIN bill_expenseDetail b ON a.form_data_id = b.form_data_id " +
					"LEFT JOIN wfc_form_data fd ON a.form_data_id = fd.dataid " +
					"WHERE b.feetypeid <> " + SecurityUtil.ecodeForSql(gldeKmId) +
					" AND  b.relatedate >=" + FexsUtil.getQuoStr(currentMonthStart)
					+ " AND  b.relatedate <=" + FexsUtil.getQuoStr(currentMonthEnd) + " AND a.resourceid = " + employeeId +
					" AND a.is_delete = 0 AND a.tenant_key =" + FexsUtil.getQuoStr(tenantKey) + " AND b.is_delete = 0 " +
					// 流程归档条件
					"AND EXISTS( select 1 from wfc_currentnode cn where cn.requestid = fd.requestid and cn.nodetype<> 0 and cn.delete_type = 0) " +
					"group by b.feetypeid";


			Map<String, Object> map = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql1, "weaver-fna-expense-service"));
			logger.error("map：{}", JSONObject.toJSONString(map));
			List<Map<String, Object>> currentMonthDataList = DatabaseUtil.getDataSourceList(map);
			JSONArray jsonArray = new JSONArray();
			// sum_sjJe accumulates here and is the base for both comparisons below, so this loop
			// must run before them.
			for (Map<String, Object> entity : currentMonthDataList) {
				JSONObject jsonObject = new JSONObject();
				BigDecimal _bxje = FexsUtil.getBigDecimal(entity.get("sum_bxje"), BigDecimal.ZERO);
				String _km = FexsUtil.getString(entity.get("km"));
				String feeTypeName = DatabaseUtil.getSubjectName(_km, tenantKey);
				sum_sjJe = sum_sjJe.add(_bxje);
				jsonObject.put("feetypeName", feeTypeName);
				jsonObject.put("bxje", df.format(_bxje));
				jsonArray.add(jsonObject);
			}
			returnJson.put("bxData", jsonArray);
			returnJson.put("bxZje", df.format(sum_sjJe));


			//统计去年同期
			String sql2 = "SELECT sum(ifnull(b.feesum, 0.0)) sum_sjJe_last FROM bill_hrmfinance a " +
					" LEFT JOIN bill_expenseDetail b ON a.form_data_id = b.form_data_id " +
					"LEFT JOIN wfc_form_data fd ON a.form_data_id = fd.dataid " +
					"WHERE b.feetypeid <> " + SecurityUtil.ecodeForSql(gldeKmId) +
					" AND  b.relatedate >=" + FexsUtil.getQuoStr(lastYearMonthStart)
					+ " AND  b.relatedate <=" + FexsUtil.getQuoStr(lastYearMonthEnd) + " AND a.resourceid = " + employeeId +
					" AND a.is_delete = 0 AND a.tenant_key =" + FexsUtil.getQuoStr(tenantKey) + " AND b.is_delete = 0 " +
					// 流程归档条件
					"AND EXISTS( select 1 from wfc_currentnode cn where cn.requestid = fd.requestid and cn.nodetype<> 0 and cn.delete_type = 0)";
			Map<String, Object> map2 = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-fna-expense-service"));
			logger.error("map2：{}", JSONObject.toJSONString(map2));
			Map<String, Object> lastYearMonthDataEntity = DatabaseUtil.getOneDataSource(map2);
			BigDecimal sum_sjJe_last = FexsUtil.getBigDecimal(lastYearMonthDataEntity.get("sum_sjje_last"), BigDecimal.ZERO);
			// With no amount in the comparison period, the label is sent without a percentage,
			// which also avoids dividing by zero.
			if (sum_sjJe_last.compareTo(BigDecimal.ZERO) == 0) {
				returnJson.put("tb", "同比增长：");
			} else {
				//当月实际合计/去年同期
				if (sum_sjJe.compareTo(sum_sjJe_last) >= 0) {
					// The 4 is the legacy BigDecimal rounding-mode code for half-up, so the
					// quotient keeps the scale of the difference. For example, 150.00 against
					// 100.00 gives 50.00/100.00 = 0.50, times 100 = 50.0000, shown as "50.00%".
					String tb = df.format(sum_sjJe.subtract(sum_sjJe_last).divide(sum_sjJe_last, 4).multiply(new BigDecimal("100"))) + "%";
					returnJson.put("tb", "同比增长：" + tb);
				} else {
					// When the current total is lower, the decrease is measured against the
					// earlier total. For example, 80.00 against 100.00 gives "同比减少：20.00%".
					String tb = df.format(sum_sjJe_last.subtract(sum_sjJe).divide(sum_sjJe_last, 4).multiply(new BigDecimal("100"))) + "%";
					returnJson.put("tb", "同比减少：" + tb);
				}
			}


			//统计上个月的
			String sql3 = "SELECT sum(ifnull(b.feesum, 0.0)) sum_sjJe_last FROM bill_hrmfinance a " +
					" LEFT JOIN bill_expenseDetail b ON a.form_data_id = b.form_data_id " +
					"LEFT JOIN wfc_form_data fd ON a.form_data_id = fd.dataid " +
					"WHERE b.feetypeid <> " + SecurityUtil.ecodeForSql(gldeKmId) +
					" AND  b.relatedate >=" + FexsUtil.getQuoStr(lastMonthStart)
					+ " AND  b.relatedate <=" + FexsUtil.getQuoStr(lastMonthEnd) + " AND a.resourceid = " + employeeId +
					" AND a.is_delete = 0 AND a.tenant_key =" + FexsUtil.getQuoStr(tenantKey) + " AND b.is_delete = 0 " +
					// 流程归档条件
					"AND EXISTS( select 1 from wfc_currentnode cn where cn.requestid = fd.requestid and cn.nodetype<> 0 and cn.delete_type = 0)";
			Map<String, Object> map3 = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql3, "weaver-fna-expense-service"));
			logger.error("map2：{}", JSONObject.toJSONString(map3));
			Map<String, Object> lastYearMonthDataEntity1 = DatabaseUtil.getOneDataSource(map3);
			BigDecimal sum_sjJe_last1 = FexsUtil.getBigDecimal(lastYearMonthDataEntity1.get("sum_sjje_last"), BigDecimal.ZERO);
			// Same zero guard and percentage rule as the year-on-year figure, here against the
			// period one month back.
			if (sum_sjJe_last1.compareTo(BigDecimal.ZERO) == 0) {
				returnJson.put("hb", "环比增长：");
			} else {
				//当月实际合计/上个月
				if (sum_sjJe.compareTo(sum_sjJe_last1) >= 0) {
					String tb = df.format(sum_sjJe.subtract(sum_sjJe_last1).divide(sum_sjJe_last1, 4).multiply(new BigDecimal("100"))) + "%";
					returnJson.put("hb", "环比增长：" + tb);
				} else {
					String tb = df.format(sum_sjJe_last1.subtract(sum_sjJe).divide(sum_sjJe_last1, 4).multiply(new BigDecimal("100"))) + "%";
					returnJson.put("hb", "环比减少：" + tb);
				}
			}
			// Set only after all three queries succeed. An exception leaves status "1" with a
			// fixed message, and any bxData already added stays in the JSON.
			returnJson.put("status", "0");
		} catch (Exception e) {
			logger.error("个人报销报表获取异常：", e);
			returnJson.put("status", "1");
			returnJson.put("msg", "个人报销报表获取异常");
		}
		return returnJson.toJSONString();
	}

	/**
	 * Loan figure for the logged-in employee: the summed amount from fto_23 dated from the first
	 * day of last month through the last day of this month, capped at 10000.
	 */
	@Override
	public String fnaDataProvide2() {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		String tenantKey = TenantContext.getCurrentTenantKey();
		Long employeeId = UserContext.getCurrentEmployeeId();
		JSONObject returnJson = new JSONObject();
		DecimalFormat df = new DecimalFormat("###########################0.00");

		try {
			if (StringUtils.isBlank(tenantKey)) {
				returnJson.put("status", "1");
				returnJson.put("msg", "未获取到租户key");
				return returnJson.toJSONString();
			}

			if (simpleEmployee == null) {
				returnJson.put("status", "1");
				returnJson.put("msg", "未获取到员工信息");
				return returnJson.toJSONString();
			}
			//获取上月第一天与本月最后一天
			String lastMonthFirstDate = this.getMonthFirstDay(2, LocalDate.now().getYear(), LocalDate.now().getMonthValue());
			String currentMonthEndDate = this.getMonthEndDay(1, LocalDate.now().getYear(), LocalDate.now().getMonthValue());
			//查询个人借款信息
			String sql3 = "SELECT sum(ifnull(amount, 0.0)) sum_amount FROM fto_23 a" +
					" WHERE a.date1 >= " + FexsUtil.getQuoStr(lastMonthFirstDate) +
					" AND a.date1 <= " + FexsUtil.getQuoStr(currentMonthEndDate) +
					" AND a.resource_n = " + employeeId +
					" AND a.is_delete = 0 AND a.tenant_key =" + FexsUtil.getQuoStr(tenantKey);
			// This query is submitted under a different service-name string from the expense
			// queries.
			Map<String, Object> map = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql3, "weaver-workflow-core-service"));
			logger.error("map：{}", JSONObject.toJSONString(map));
			Map<String, Object> lastYearMonthDataEntity = DatabaseUtil.getOneDataSource(map);
			BigDecimal whje = FexsUtil.getBigDecimal(lastYearMonthDataEntity.get("sum_amount"), BigDecimal.ZERO);
			//判断借款是否大于1万
			if (whje.compareTo(new BigDecimal("10000")) == 1) {
				whje = new BigDecimal("10000");
			}
			returnJson.put("status", "0");
			returnJson.put("whje", df.format(whje));
		} catch (Exception e) {
			logger.error("借款报表获取异常：", e);
			returnJson.put("status", "1");
			returnJson.put("msg", "借款报表获取异常");
		}
		return returnJson.toJSONString();
	}

	/**
	 * Builds the flag:false error JSON. Only the listed codes get a msg, and code 2 appends the
	 * supplied text. Any other code yields just flag and errorType.
	 */
	private String returnErrorMsg(int errorType, String msg) {
		JSONObject errorMsg = new JSONObject();
		errorMsg.put("flag", false);
		errorMsg.put("errorType", errorType);
		switch (errorType) {
			case 7:
				errorMsg.put("msg", "未获取到员工信息");
				break;
			case 6:
				errorMsg.put("msg", "未获取到租户key");
				break;
			case 5:
				errorMsg.put("msg", "请指定要查询的年份");
				break;
			case 4:
				errorMsg.put("msg", "请指定要查询的部门");
				break;
			case 3:
				errorMsg.put("msg", "您只能查询自己及下级部门的数据");
				break;
			case 2:
				errorMsg.put("msg", "系统异常：" + msg);
				break;
			case 1:
				errorMsg.put("msg", "未找到登录员工信息");
				break;
			case 8:
				errorMsg.put("msg", "机构结算款科目未找到");
				break;
			default:
				break;
		}
		return errorMsg.toJSONString();
	}



	/**
	 * 获取指定日期的月份第一天：本月，上个月，去年同月
	 *
	 * @param type  1本月，2上个月，3去年同月
	 * @param year  年份
	 * @param month 月份
	 * @return yyyy-MM-dd格式的日期
	 */
	private String getMonthFirstDay(int type, int year, int month) {
		String result = "";
		// LocalDate.of throws DateTimeException for a month outside 1..12. Callers catch it as a
		// general exception.
		LocalDate startDate = LocalDate.of(year, month, 1);
		switch (type) {
			//本月
			case 1:
				result = startDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				break;
			//上个月
			case 2:
				LocalDate lastMonthStartDate = null;
				LocalDate lastMonthEndDate = null;
				// January rolls back to December of the previous year. For example, 2024-01 gives
				// "2024-12-01"'s predecessor "2023-12-01".
				if (startDate.getMonthValue() == 1) {
					lastMonthStartDate = LocalDate.of(startDate.getYear() - 1, 12, 1);
				} else {
					lastMonthStartDate = LocalDate.of(startDate.getYear(), startDate.getMonthValue() - 1, 1);
				}
				result = lastMonthStartDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				break;
			//去年同期
			case 3:
				// For example, year 2024 and month 3 give "2023-03-01". A type other than 1 to 3
				// returns an empty string.
				LocalDate lastYearMonthStartDate = LocalDate.of(startDate.getYear() - 1, month, 1);
				result = lastYearMonthStartDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Counterpart of getMonthFirstDay for the end bound. It returns the last day of monthEnd's
	 * month, of the month before it, or of the same month a year earlier, chosen by the same type
	 * codes. Any other type returns an empty string.
	 */
	private String getMonthEndDay(int type, int year, int monthEnd) {
		String result = "";
		LocalDate endDate = LocalDate.of(year, monthEnd, 1);
		switch (type) {
			//本月
			case 1:
				// For example, year 2024 and monthEnd 2 give "2024-02-29".
				LocalDate lastMonthDay = endDate.with(TemporalAdjusters.lastDayOfMonth());
				result = lastMonthDay.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				break;
			//上个月
			case 2:
				LocalDate lastMonthEndDate = null;
				// The month is stepped back first and then moved to its last day. For example,
				// 2024-03 gives "2024-02-29", and 2024-01 gives "2023-12-31".
				if (endDate.getMonthValue() == 1) {
					lastMonthEndDate = LocalDate.of(endDate.getYear() - 1, 12, 1);
				} else {
					lastMonthEndDate = LocalDate.of(endDate.getYear(), endDate.getMonthValue() - 1, 1);
				}
				lastMonthEndDate = lastMonthEndDate.with(TemporalAdjusters.lastDayOfMonth());
				result = lastMonthEndDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				break;
			//去年同期
			case 3:
				// For example, year 2024 and monthEnd 2 give "2023-02-28", because the earlier
				// year is not a leap year.
				LocalDate lastYearMonthEndDate = LocalDate.of(endDate.getYear() - 1, monthEnd, 1);
				lastYearMonthEndDate = lastYearMonthEndDate.with(TemporalAdjusters.lastDayOfMonth());
				result = lastYearMonthEndDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				break;
			default:
				break;
		}
		return result;
	}
}
