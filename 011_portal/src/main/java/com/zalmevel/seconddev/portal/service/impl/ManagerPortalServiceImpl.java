/*
 * Serves a manager's portal page. Each public method that scopes by department first builds a
 * BasicPersonnelParam holding the current user's tenant key and calls getAllDepartmentIdList to
 * get the set of departments the user manages, plus the departments getBeLongDeps returns for each
 * one. That set then limits the counts, employee lists and pie-chart slices read through the
 * mappers. The count methods pair each figure with a link. The link's base address comes from
 * PortalUrlDetail rows keyed by PORTAL_KEY and the method name. Its query string carries the
 * dataKey, and for basic personnel also the date range, which the matching *Sql method reads back
 * to build an SQL condition fragment.
 */
package com.zalmevel.seconddev.portal.service.impl;

import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.datasource.FormdataTemplateDetails;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.dao.HrmCommonDepartmentDao;
import com.zalmevel.common.hrm.manage.HrmComInfoCacheHandler;
import com.zalmevel.seconddev.portal.entity.component.Option;
import com.zalmevel.seconddev.portal.entity.param.BasicPersonnelParam;
import com.zalmevel.seconddev.portal.entity.po.PieChartConfig;
import com.zalmevel.seconddev.portal.entity.po.PortalPO;
import com.zalmevel.seconddev.portal.entity.po.PortalUrlDetail;
import com.zalmevel.seconddev.portal.entity.po.TeamEmployeePo;
import com.zalmevel.seconddev.portal.mapper.portal.EbuilderBaseMapper;
import com.zalmevel.seconddev.portal.mapper.portal.LeaderCockpitMapper;
import com.zalmevel.seconddev.portal.mapper.portal.ManagerPortalMapper;
import com.zalmevel.seconddev.portal.mapper.portal.PortalMapper;
import com.zalmevel.seconddev.portal.service.ManagerPortalService;
import com.zalmevel.seconddev.portal.util.DateUtil;
import com.zalmevel.seconddev.portal.util.StringUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.common.cfg.org.service.DepartMentService;
import com.zalmevel.workflow.common.entity.org.WeaDepartMent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ManagerPortalServiceImpl implements ManagerPortalService {
    private static final Logger log = LoggerFactory.getLogger(ManagerPortalServiceImpl.class);
    /**
     * Used as the first lookup key for getPortalUrlDetail. The second key is the calling method's
     * name, so each method gets its own set of link rows.
     */
    private static final String PORTAL_KEY = "managerPortal";

    @Autowired
    LeaderCockpitMapper leaderCockpitMapper;

    @Autowired
    PortalMapper portalMapper;

    @Autowired
    ManagerPortalMapper managerPortalMapper;

    @Autowired
    DepartMentService departMentService;

    @Autowired
    HrmCommonDepartmentDao hrmCommonDepartmentDao;

    @Autowired
    HrmComInfoCacheHandler hrmComInfoCacheHandler;

    @Autowired
    EbuilderBaseMapper ebuilderBaseMapper;

    /**
     * Returns the current user's name and the names of the top-level departments in their managed
     * set, joined with "、". A department counts as top-level when its parent is not in the set.
     * For example, with the set {10, 11, 12}, where 11 and 12 have parent 10 and 10 has parent 1,
     * only department 10's name is returned. Each managed subtree therefore appears once, under
     * its root.
     */
    @Override
    public WeaResult<Map<String, Object>> getMangerInfo(Map<String, String> params) {
        User currentUser = UserContext.getCurrentUser();
        BasicPersonnelParam basicPersonnelParam = new BasicPersonnelParam();
        basicPersonnelParam.setTenantKey(currentUser.getTenantKey());

        Set<Long> allDepartmentIds = getAllDepartmentIdList(basicPersonnelParam, currentUser.getEmployeeId());

        List<HrmDepartmentComInfo> departmentList = hrmComInfoCacheHandler.getCacheList(HrmDepartmentComInfo.class, allDepartmentIds);
        List<HrmDepartmentComInfo> topDepartmentList = departmentList.stream().filter(dept -> !allDepartmentIds.contains(dept.getParent())).collect(Collectors.toList());

        List<String> departmentNames = topDepartmentList.stream().map(HrmDepartmentComInfo::getName).collect(Collectors.toList());
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("deptNames", StringUtils.join(departmentNames, "、"));
        returnMap.put("userName", currentUser.getUsername());

        return WeaResult.success(returnMap);
    }

    @Override
    public WeaResult<Map<String, Object>> getTodayOverview(Map<String, String> params) {
        return null;
    }

    /**
     * Returns five head counts for the managed departments over a date range, each with a
     * drill-down link. searchType "year" with searchDate "2021" gives 2021-01-01 to 2021-12-31.
     * With a blank searchDate it gives the first day of the current year to today. searchType
     * "month" with "2021-03" starts at "2021-03-01" and ends at whatever
     * DateUtil.getLastDayOfPreviousMonthStr returns for that day. With a blank searchDate it runs
     * from the first of this month to today. Any other searchType leaves both dates unset here.
     */
    @Override
    public WeaResult<Map<String, Object>> getBasicPersonnel(Map<String, String> params) {
        Map<String, Object> returnMap = new HashMap<>();
        String searchType = params.get("searchType");
        String searchDate = params.get("searchDate"); // 2021 or 2021-01
        User currentUser = UserContext.getCurrentUser();
        BasicPersonnelParam basicPersonnelParam = new BasicPersonnelParam();
        basicPersonnelParam.setTenantKey(currentUser.getTenantKey());

        Set<Long> allDepartmentIdList = getAllDepartmentIdList(basicPersonnelParam, currentUser.getEmployeeId());
        basicPersonnelParam.setDepartmentIdList(allDepartmentIdList);
        if ("year".equals(searchType)) {
            basicPersonnelParam.setStartDate(StringUtils.isBlank(searchDate) ? DateUtil.getFirstDayOfYearStr() : searchDate + "-01-01");
            basicPersonnelParam.setEndDate(StringUtils.isBlank(searchDate) ? DateUtil.getCurrentDateStr() : searchDate + "-12-31");
        } else if ("month".equals(searchType)) {
            basicPersonnelParam.setStartDate(StringUtils.isBlank(searchDate) ? DateUtil.getFirstDayOfMonth() : searchDate + "-01");
            basicPersonnelParam.setEndDate(StringUtils.isBlank(searchDate) ? DateUtil.getCurrentDateStr() : DateUtil.getLastDayOfPreviousMonthStr(searchDate + "-01", 0));
        }

        int onJobNum = managerPortalMapper.getOnJobNum(basicPersonnelParam);
        int resignNumber = managerPortalMapper.getResignNumber(basicPersonnelParam);
        int resigningNumber = managerPortalMapper.getResigningNumber(basicPersonnelParam);
        int entryNumber = managerPortalMapper.getEntryNumber(basicPersonnelParam);
        int entryingNumber = managerPortalMapper.getEntryingNumber(basicPersonnelParam);

        List<PortalUrlDetail> portalUrlDetails = portalMapper.getPortalUrlDetail(currentUser.getTenantKey(), PORTAL_KEY, "getBasicPersonnel");
        // Collectors.toMap throws IllegalStateException if two rows share a detail key. A detail
        // key that is missing gives null for that entry, and concatenating null puts the text
        // "null" in front of the query string.
        Map<String, String> urlMap = portalUrlDetails.stream().collect(Collectors.toMap(PortalUrlDetail::getDetailKey, PortalUrlDetail::getUrlAddress));

        returnMap.put("onJobNumber", onJobNum);
        // The query keys dataKey, startDate and endDate are the same names getBasicPersonnelSql
        // reads. The link therefore carries the exact range used for the count, so the drill-down
        // lists the same rows.
        returnMap.put("onJobNumberUrl", urlMap.get("onJobNumber") + "?dataKey=onJobNumber&startDate=" + basicPersonnelParam.getStartDate() + "&endDate=" + basicPersonnelParam.getEndDate());

        returnMap.put("resignNumber", resignNumber);
        returnMap.put("resignNumberUrl", urlMap.get("resignNumber") + "?dataKey=resignNumber&startDate=" + basicPersonnelParam.getStartDate() + "&endDate=" + basicPersonnelParam.getEndDate());

        returnMap.put("entryNumber", entryNumber);
        returnMap.put("entryNumberUrl", urlMap.get("entryNumber") + "?dataKey=entryNumber&startDate=" + basicPersonnelParam.getStartDate() + "&endDate=" + basicPersonnelParam.getEndDate());

        returnMap.put("resigningNumber", resigningNumber);
        returnMap.put("resigningNumberUrl", urlMap.get("resigningNumber") + "?dataKey=resigningNumber&startDate=" + basicPersonnelParam.getStartDate() + "&endDate=" + basicPersonnelParam.getEndDate());

        returnMap.put("entryingNumber", entryingNumber);
        returnMap.put("entryingNumberUrl", urlMap.get("entryingNumber") + "?dataKey=entryingNumber&startDate=" + basicPersonnelParam.getStartDate() + "&endDate=" + basicPersonnelParam.getEndDate());

        return WeaResult.success(returnMap);
    }

    /**
     * Builds an SQL condition string, not a query, for the drill-down named by dataKey. Conditions
     * are joined with " and ". The #{startDate} and #{endDate} tokens are plain text that gets
     * replaced at the end with quoted, escaped values. A null dataKey makes the switch throw
     * NullPointerException. An unknown dataKey yields an empty string.
     */
    @Override
    public WeaResult<String> getBasicPersonnelSql(Map<String, String> params) {
        String dataKey = params.get("dataKey");
        String startDate = params.get("startDate");
        String endDate = params.get("endDate");
        log.error("params==={}", JSON.toJSONString(params));
        User currentUser = UserContext.getCurrentUser();
        BasicPersonnelParam basicPersonnelParam = new BasicPersonnelParam();
        basicPersonnelParam.setTenantKey(currentUser.getTenantKey());
        Set<Long> allDepartmentIdList = getAllDepartmentIdList(basicPersonnelParam, currentUser.getEmployeeId());

        StringJoiner andCondition = new StringJoiner(" and ");
        switch (dataKey) {
            case "onJobNumber":
                // An empty managed set is replaced by -1 in getAllDepartmentIdList, so the department
                // clause then matches no department. The same rule holds in every case below.
                if (CollectionUtils.isNotEmpty(allDepartmentIdList)) {
                    // The ids are Longs from getAllDepartmentIdList, so the joined list holds only
                    // digits, commas and possibly -1.
                    andCondition.add(" t1.department in (" + StringUtils.join(allDepartmentIdList, ",") + ") ");
                }
                // Counts a row as on the job when its hiredate is on or before the end date and
                // its zhgzr is on or after the start date, or is null or empty.
                andCondition.add(" t1.hiredate <= #{endDate} AND (t1.zhgzr >= #{startDate} OR t1.zhgzr IS NULL OR t1.zhgzr = '') ");
                break;
            case "resignNumber":
                andCondition.add(" t1.lzzt = 1 ");
                if (CollectionUtils.isNotEmpty(allDepartmentIdList)) {
                    andCondition.add(" t1.lzqbm in (" + StringUtils.join(allDepartmentIdList, ",") + ") ");
                }
                andCondition.add(" t1.zhgzr >= #{startDate} and t1.zhgzr <= #{endDate} ");
                break;
            case "entryNumber":
                andCondition.add(" t1.rzzt = 1 ");
                if (CollectionUtils.isNotEmpty(allDepartmentIdList)) {
                    andCondition.add(" t1.department in (" + StringUtils.join(allDepartmentIdList, ",") + ") ");
                }
                andCondition.add(" t1.hiredate >= #{startDate} and t1.hiredate <= #{endDate} ");
                break;
            case "resigningNumber":
                // The resigning and entrying cases both filter on flow_status 0, 1 or 2 and differ
                // in the department column and the date column they test.
                andCondition.add(" t1.flow_status in (0,1,2) ");
                if (CollectionUtils.isNotEmpty(allDepartmentIdList)) {
                    andCondition.add(" t1.lzqbm in (" + StringUtils.join(allDepartmentIdList, ",") + ") ");
                }
                andCondition.add(" t1.sqrq >= #{startDate} and t1.sqrq <= #{endDate} ");
                break;
            case "entryingNumber":
                andCondition.add(" t1.flow_status in (0,1,2) ");
                if (CollectionUtils.isNotEmpty(allDepartmentIdList)) {
                    andCondition.add(" t1.ssbm in (" + StringUtils.join(allDepartmentIdList, ",") + ") ");
                }
                andCondition.add(" t1.sqsj >= #{startDate} and t1.sqsj <= #{endDate} ");
                break;
            default:
                break;
        }

        // Each value is escaped, then wrapped in single quotes. With startDate "2021-01-01" the
        // token becomes '2021-01-01'.
        String replaceSql = andCondition.toString().replace("#{startDate}", "'" + escapeSqlValue(startDate) + "'").replace("#{endDate}", "'" + escapeSqlValue(endDate) + "'");
        log.error("replaceSql==={}", replaceSql);
        return WeaResult.success(replaceSql);
    }

    /**
     * Counts upcoming birthdays, upcoming dates in yjsyjsrq and hiring anniversaries across the
     * managed departments. Each count comes with a link whose dataKey matches a case in
     * getTeamMemorialDaySql. These links carry no date range, because the SQL measures from
     * CURDATE() itself.
     */
    @Override
    public WeaResult<Map<String, Object>> getTeamMemorialDay(Map<String, String> params) {
        User currentUser = UserContext.getCurrentUser();
        BasicPersonnelParam basicPersonnelParam = new BasicPersonnelParam();
        basicPersonnelParam.setTenantKey(currentUser.getTenantKey());

        Set<Long> allDepartmentIdList = getAllDepartmentIdList(basicPersonnelParam, currentUser.getEmployeeId());
        basicPersonnelParam.setDepartmentIdList(allDepartmentIdList);

        int birthdayNum = managerPortalMapper.getBirthdayNum(basicPersonnelParam);
        int regularEmployeeNum = managerPortalMapper.getRegularEmployeeNum(basicPersonnelParam);
        int employmentAnniversary = managerPortalMapper.getEmploymentAnniversary(basicPersonnelParam);

        List<PortalUrlDetail> portalUrlDetails = portalMapper.getPortalUrlDetail(currentUser.getTenantKey(), PORTAL_KEY, "getTeamMemorialDay");
        Map<String, String> urlMap = portalUrlDetails.stream().collect(Collectors.toMap(PortalUrlDetail::getDetailKey, PortalUrlDetail::getUrlAddress));

        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("birthdayNum", birthdayNum);
        returnMap.put("birthdayNumUrl", urlMap.get("birthdayNum") + "?dataKey=birthdayNum");

        returnMap.put("regularEmployeeNum", regularEmployeeNum);
        returnMap.put("regularEmployeeNumUrl", urlMap.get("regularEmployeeNum") +"?dataKey=regularEmployeeNum");

        returnMap.put("employmentAnniversary", employmentAnniversary);
        returnMap.put("employmentAnniversaryUrl", urlMap.get("employmentAnniversary") +"?dataKey=employmentAnniversary");
        return WeaResult.success(returnMap);
    }

    /**
     * Builds the condition for a memorial-day drill-down from dataKey and passes it through
     * StringUtil.buildSqlCondition before returning it. A null dataKey throws from the switch. An
     * unknown dataKey passes an empty string on.
     */
    @Override
    public WeaResult<String> getTeamMemorialDaySql(Map<String, String> params) {
        String dataKey = params.get("dataKey");
        log.error("params==={}", JSON.toJSONString(params));
        User currentUser = UserContext.getCurrentUser();
        BasicPersonnelParam basicPersonnelParam = new BasicPersonnelParam();
        basicPersonnelParam.setTenantKey(currentUser.getTenantKey());
        Set<Long> allDepartmentIdList = getAllDepartmentIdList(basicPersonnelParam, currentUser.getEmployeeId());

        StringJoiner andCondition = new StringJoiner(" and ");
        switch (dataKey) {
            case "birthdayNum":
                if (CollectionUtils.isNotEmpty(allDepartmentIdList)) {
                    andCondition.add(" t1.department in (" + StringUtils.join(allDepartmentIdList, ",") + ") ");
                }
                // Matches birthdays whose month-day falls within the next 7 days. The second
                // branch handles the year-end wrap. When today is 12-28, the window end is 01-04,
                // so the first BETWEEN matches nothing. The second branch then applies because
                // '12-28' > '01-04', and it matches month-days >= 12-28 or <= 01-04.
                andCondition.add(" ( ( DATE_FORMAT(t1.birthday, '%m-%d') BETWEEN DATE_FORMAT(CURDATE(), '%m-%d') AND DATE_FORMAT(DATE_ADD(CURDATE(), INTERVAL 7 DAY), '%m-%d') ) OR ( DATE_FORMAT(CURDATE(), '%m-%d') &gt; DATE_FORMAT(DATE_ADD(CURDATE(), INTERVAL 7 DAY), '%m-%d') AND ( DATE_FORMAT(birthday, '%m-%d') &gt;= DATE_FORMAT(CURDATE(), '%m-%d') OR DATE_FORMAT(t1.birthday, '%m-%d') &lt;= DATE_FORMAT(DATE_ADD(CURDATE(), INTERVAL 7 DAY), '%m-%d') ) ) ) ");
                break;
            case "regularEmployeeNum":
                if (CollectionUtils.isNotEmpty(allDepartmentIdList)) {
                    andCondition.add(" t1.department in (" + StringUtils.join(allDepartmentIdList, ",") + ") ");
                }
                // Moves the month-day of yjsyjsrq into this year and into next year, and matches
                // if either date lies within today to today+60 days. With a month-day of 01-15 and
                // today 12-01, this year's date has passed, but next year's is 45 days away, so
                // the row matches.
                andCondition.add(" t1.yjsyjsrq IS NOT NULL AND ( STR_TO_DATE(CONCAT(YEAR(CURDATE()), '-', DATE_FORMAT(t1.yjsyjsrq, '%m-%d')), '%Y-%m-%d') BETWEEN CURDATE() AND DATE_ADD(CURDATE(), INTERVAL 60 DAY) OR STR_TO_DATE(CONCAT(YEAR(CURDATE()) + 1, '-', DATE_FORMAT(t1.yjsyjsrq, '%m-%d')), '%Y-%m-%d') BETWEEN CURDATE() AND DATE_ADD(CURDATE(), INTERVAL 60 DAY) ) ");
                break;
            case "employmentAnniversary":
                if (CollectionUtils.isNotEmpty(allDepartmentIdList)) {
                    andCondition.add(" t1.department in (" + StringUtils.join(allDepartmentIdList, ",") + ") ");
                }
                // Uses the same 7-day month-day window and year-end wrap as the birthday case,
                // applied to hiredate.
                andCondition.add(" ( ( DATE_FORMAT(t1.hiredate, '%m-%d') between DATE_FORMAT(CURDATE(), '%m-%d') and DATE_FORMAT(DATE_ADD(CURDATE(), interval 7 day), '%m-%d') ) or ( DATE_FORMAT(CURDATE(), '%m-%d') &gt; DATE_FORMAT(DATE_ADD(CURDATE(), interval 7 day), '%m-%d') and ( DATE_FORMAT(t1.hiredate, '%m-%d') &gt;= DATE_FORMAT(CURDATE(), '%m-%d') or DATE_FORMAT(t1.hiredate, '%m-%d') &lt;= DATE_FORMAT(DATE_ADD(CURDATE(), interval 7 day), '%m-%d') ) ) ) ");
                break;
            default:
                break;
        }

        String replaceSql = StringUtil.buildSqlCondition(andCondition.toString());
        log.error("replaceSql==={}", replaceSql);
        return WeaResult.success(replaceSql);
    }

    /**
     * Returns pie-chart slices for one dimension chosen by type, which defaults to "education"
     * when blank, plus that dimension's link. The pie type and search key are stored on the param
     * before any helper reads it. The result always has a "list" entry. An unknown type gives an
     * empty list and no "url" entry.
     */
    @Override
    public WeaResult<Map<String, Object>> getEducationInfo(Map<String, String> params) {
        String type = params.get("type");
        String searchKey = params.get("searchKey");
        if (StringUtils.isBlank(type)) {
            type = "education";
        }
        User currentUser = UserContext.getCurrentUser();
        BasicPersonnelParam basicPersonnelParam = new BasicPersonnelParam();
        basicPersonnelParam.setTenantKey(currentUser.getTenantKey());
        Set<Long> allDepartmentIdList = getAllDepartmentIdList(basicPersonnelParam, currentUser.getEmployeeId());
        basicPersonnelParam.setDepartmentIdList(allDepartmentIdList);
        basicPersonnelParam.setPieType(type);
        basicPersonnelParam.setSearchKey(searchKey);

        List<PortalUrlDetail> portalUrlDetails = portalMapper.getPortalUrlDetail(currentUser.getTenantKey(), PORTAL_KEY, "getEducationInfo");
        Map<String, String> urlMap = portalUrlDetails.stream().collect(Collectors.toMap(PortalUrlDetail::getDetailKey, PortalUrlDetail::getUrlAddress));

        List<PortalPO> returnList = new ArrayList<>();
        Map<String, Object> returnMap = new HashMap<>();
        switch (type) {
            case "education":
                dealEducationInfo(basicPersonnelParam, returnList);
                returnMap.put("url", urlMap.get("education"));
                break;
            case "age":
                dealAgeInfo(basicPersonnelParam, returnList);
                returnMap.put("url", urlMap.get("age"));
                break;
            case "grade":
                returnMap.put("url", urlMap.get("grade"));
                break;
            case "company":
                dealCompanyInfo(basicPersonnelParam, returnList);
                returnMap.put("url", urlMap.get("company"));
                break;
            case "performance":
                dealPerformanceInfo(basicPersonnelParam, returnList);
                returnMap.put("url", urlMap.get("performance"));
                break;
            default:
                break;
        }

        returnMap.put("list", returnList);
        return WeaResult.success(returnMap);
    }

    /**
     * Returns one page of employees in the managed departments. The page can be narrowed to one
     * chosen department and the departments getBeLongDeps returns for it. pageSize and current
     * fall back to 10 and 1 when missing or not numeric, so "abc" becomes 10. A non-numeric
     * departmentId makes Long.parseLong throw NumberFormatException.
     */
    @Override
    public WeaResult<Map<String, Object>> getTeamEmployee(Map<String, String> params) {
        String searchKey = params.get("searchKey");
        String departmentId = params.get("departmentId");
        int pageSize = Convert.toInt(params.get("pageSize"), 10);
        int current = Convert.toInt(params.get("current"), 1);
        User currentUser = UserContext.getCurrentUser();
        BasicPersonnelParam basicPersonnelParam = new BasicPersonnelParam();
        basicPersonnelParam.setTenantKey(currentUser.getTenantKey());
        basicPersonnelParam.setCurrent(current);
        basicPersonnelParam.setPageSize(pageSize);
        basicPersonnelParam.setSearchKey(searchKey);
        basicPersonnelParam.setDepartmentId(departmentId);

        Set<Long> allDepartmentIdList = getAllDepartmentIdList(basicPersonnelParam, currentUser.getEmployeeId());
        basicPersonnelParam.setDepartmentIdList(allDepartmentIdList);
        if (StringUtils.isNotBlank(departmentId)) {
            List<WeaDepartMent> beLongDeps = departMentService.getBeLongDeps(Long.parseLong(departmentId));
            Set<Long> chosenDepartmentIds = beLongDeps.stream().map(WeaDepartMent::getDepartMentId).collect(Collectors.toSet());
            chosenDepartmentIds.add(Long.parseLong(departmentId));
            // Narrows the same set object that was already passed to setDepartmentIdList, and does
            // it in place. For example, managed {10, 11, 12} and departmentId 11, with
            // getBeLongDeps(11) returning {12}, gives {11, 12}. Choosing a department outside the
            // managed set empties the set.
            allDepartmentIdList.retainAll(chosenDepartmentIds);
            // Puts back the -1 sentinel so an empty intersection matches no department instead of
            // dropping the filter.
            if (CollectionUtils.isEmpty(allDepartmentIdList)) {
                allDepartmentIdList.add(-1L);
            }
        }

        List<TeamEmployeePo> teamEmployee = managerPortalMapper.getTeamEmployee(basicPersonnelParam);
        int total = managerPortalMapper.getTeamEmployeeTotal(basicPersonnelParam);
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("list", teamEmployee);
        returnMap.put("total", total);
        returnMap.put("current", current);
        returnMap.put("pageSize", pageSize);

        return WeaResult.success(returnMap);
    }

    /**
     * Turns the option list of one form field into id/content pairs. The lookup runs from table
     * name to form id, then to the field, then to the field's data template rows. Each template
     * row becomes one Option with its valueKey as id and its name as content. A blank tableName or
     * fieldName falls back to "uf_jxsjtz" or "khzq".
     */
    @Override
    public WeaResult<List<Option>> getEbFieldOptions(Map<String, String> params) {
        String tableName = params.get("tableName");
        String fieldName = params.get("fieldName");
        BasicPersonnelParam basicPersonnelParam = new BasicPersonnelParam();
        User currentUser = UserContext.getCurrentUser();
        basicPersonnelParam.setTenantKey(currentUser.getTenantKey());

        long formId = ebuilderBaseMapper.getFormIdByTableName(basicPersonnelParam, StringUtils.isBlank(tableName) ? "uf_jxsjtz" : tableName);
        FormField formField = ebuilderBaseMapper.getFormFieldByFieldName(basicPersonnelParam, formId, StringUtils.isBlank(fieldName) ? "khzq" : fieldName);
        List<FormdataTemplateDetails> templateDetails = ebuilderBaseMapper.getFormdataTemplateDetails(basicPersonnelParam, formField.getDataTemplateId());

        List<Option> optionList = new ArrayList<>();
        for (FormdataTemplateDetails templateDetail : templateDetails) {
            optionList.add(Option.builder().id(templateDetail.getValueKey()).content(templateDetail.getName()).build());
        }

        return WeaResult.success(optionList);
    }

    /**
     * Sums education counts into configured slices. Each pie config lists comma-separated
     * education ids. Its slice value is the total of those ids' counts, and an id with no count or
     * a non-numeric count adds 0. For example, ids "1,2,5" with counts {1: "3", 2: "4"} give 7.
     */
    private void dealEducationInfo(BasicPersonnelParam basicPersonnelParam, List<PortalPO> returnList) {
        List<PortalPO> educationInfo = managerPortalMapper.getEducationInfo(basicPersonnelParam);
        // Duplicate PortalPO ids from the mapper make toMap throw IllegalStateException.
        Map<String, String> educationMap = educationInfo.stream().collect(Collectors.toMap(PortalPO::getId, PortalPO::getValue));
        managerPortalMapper.getPieTypeConfig(basicPersonnelParam).forEach(pieChartConfig -> {
            String name = pieChartConfig.getName();
            String educationIds = pieChartConfig.getEducationIds();
            // The split does not trim, so "1, 2" looks up " 2", finds nothing, and adds 0.
            String[] split = educationIds.split(",");
            int count = 0;
            for (String s : split) {
                String s1 = educationMap.get(s);
                count += Convert.toInt(s1, 0);
            }
            PortalPO portalPO = new PortalPO();
            portalPO.setValue(String.valueOf(count));
            portalPO.setName(name);
            returnList.add(portalPO);
        });
    }

    /**
     * Builds one age slice per pie config. Each slice runs its own getAgeCount query over the
     * config's start and end index, so the number of queries grows with the number of slices.
     */
    private void dealAgeInfo(BasicPersonnelParam basicPersonnelParam, List<PortalPO> returnList) {

        List<PieChartConfig> pieTypeConfig = managerPortalMapper.getPieTypeConfig(basicPersonnelParam);
        for (PieChartConfig pieChartConfig : pieTypeConfig) {
            PortalPO portalPO = new PortalPO();
            portalPO.setName(pieChartConfig.getName());

            Integer ageCount = managerPortalMapper.getAgeCount(basicPersonnelParam, basicPersonnelParam.getDepartmentIdList(), pieChartConfig.getStartIndex(), pieChartConfig.getEndIndex());
            portalPO.setValue(String.valueOf(ageCount));
            returnList.add(portalPO);
        }
    }

    /**
     * Same per-slice pattern as dealAgeInfo, using getComapnyCount with each config's start and
     * end index.
     */
    private void dealCompanyInfo(BasicPersonnelParam basicPersonnelParam, List<PortalPO> returnList) {
        List<PieChartConfig> pieTypeConfig = managerPortalMapper.getPieTypeConfig(basicPersonnelParam);
        for (PieChartConfig pieChartConfig : pieTypeConfig) {
            PortalPO portalPO = new PortalPO();
            portalPO.setName(pieChartConfig.getName());

            Integer companyCount = managerPortalMapper.getComapnyCount(basicPersonnelParam, basicPersonnelParam.getDepartmentIdList(), pieChartConfig.getStartIndex(), pieChartConfig.getEndIndex());
            portalPO.setValue(String.valueOf(companyCount));
            returnList.add(portalPO);
        }
    }

    /**
     * Sets belongYear to the current year on the shared param, then appends the mapper's rows to
     * the list exactly as returned.
     */
    private void dealPerformanceInfo(BasicPersonnelParam basicPersonnelParam, List<PortalPO> returnList) {
        basicPersonnelParam.setBelongYear(DateUtil.getCurrentYearStr());
        returnList.addAll(managerPortalMapper.getPerformanceInfo(basicPersonnelParam));
    }

    // Escapes a value placed inside a quoted SQL literal; null stays null
    private static String escapeSqlValue(String value) {
        // Doubles each backslash, then each single quote, so "O'Neil" becomes "O''Neil" and "a\b"
        // becomes "a\\b".
        return StringUtils.replace(StringUtils.replace(value, "\\", "\\\\"), "'", "''");
    }

    /**
     * Collects the ids of every department the mapper lists as managed by this employee, together
     * with each one's getBeLongDeps departments. When managed subtrees overlap, the shared
     * departments collapse into one entry in the Long id set. A caller can therefore rely on
     * getting a non-empty set.
     */
    private Set<Long> getAllDepartmentIdList(BasicPersonnelParam basicPersonnelParam, Long employeeId) {
        List<Long> manageDeptIds = managerPortalMapper.getManageDeptIds(basicPersonnelParam, employeeId);
        Set<WeaDepartMent> allDepartmentList = new HashSet<>();
        for (Long manageDeptId : manageDeptIds) {
            WeaDepartMent departMentById = departMentService.getDepartMentById(manageDeptId);
            List<WeaDepartMent> beLongDeps = departMentService.getBeLongDeps(manageDeptId);
            allDepartmentList.add(departMentById);
            allDepartmentList.addAll(beLongDeps);
        }

        // An employee who manages no department gets the set {-1}, so the callers' department
        // filter matches no department.
        Set<Long> allDepartmentIds = allDepartmentList.stream().map(WeaDepartMent::getDepartMentId).collect(Collectors.toSet());
        if (allDepartmentIds.isEmpty()) {
            allDepartmentIds.add(-1L);
        }
        return allDepartmentIds;
    }
}
