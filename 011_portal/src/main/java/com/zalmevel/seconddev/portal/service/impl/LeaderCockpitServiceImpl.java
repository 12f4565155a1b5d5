/*
 * Builds leader-dashboard figures (headcount, turnover rates, and monthly hiring and resignation
 * trends with per-department rows) from request parameters. Most public methods first call
 * initSearchConditionParam, which fills one SearchConditionParam with the current user's tenant
 * key, the requested departments expanded to their descendants, and a date window ending at
 * searchDate. The mapper queries then read that shared object. The two trend methods add six
 * earlier months and then repeat the counts for each selected or top-level department. Results are
 * returned as WeaResult-wrapped maps, and calculateRate and formatPercentage turn pairs of counts
 * into percentage strings.
 */
package com.zalmevel.seconddev.portal.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.dao.HrmCommonEmployeeDao;
import com.zalmevel.seconddev.portal.entity.bo.EmployeeStaffBo;
import com.zalmevel.seconddev.portal.entity.param.SearchConditionParam;
import com.zalmevel.seconddev.portal.entity.po.PortalData;
import com.zalmevel.seconddev.portal.entity.po.PortalPO;
import com.zalmevel.seconddev.portal.entity.po.cfg.FormDatas;
import com.zalmevel.seconddev.portal.entity.po.cfg.FormDatasDetail;
import com.zalmevel.seconddev.portal.entity.po.cfg.MonthWrapper;
import com.zalmevel.seconddev.portal.entity.po.cfg.OrgItem;
import com.zalmevel.seconddev.portal.entity.po.cfg.OrgWrapper;
import com.zalmevel.seconddev.portal.entity.po.cfg.OverCtrlWrapper;
import com.zalmevel.seconddev.portal.mapper.portal.LeaderCockpitMapper;
import com.zalmevel.seconddev.portal.service.LeaderCockpitService;
import com.zalmevel.seconddev.portal.util.DateUtil;
import com.zalmevel.teams.security.StringUtils;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.cfg.org.service.DepartMentService;
import com.zalmevel.workflow.common.entity.org.WeaDepartMent;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LeaderCockpitServiceImpl implements LeaderCockpitService {

    private static final Logger log = LoggerFactory.getLogger(LeaderCockpitServiceImpl.class);

    /**
     * Source of every count and of the top-level department ids; each call receives the
     * SearchConditionParam built by initSearchConditionParam.
     */
    @Autowired
    LeaderCockpitMapper leaderCockpitMapper;

    @Autowired
    HrmCommonEmployeeDao hrmCommonEmployeeDao;

    /**
     * Resolves a department's descendant ids and its display name, both when expanding the
     * request's departments and when building per-department rows.
     */
    @Autowired
    DepartMentService departMentService;


    /**
     * A null beforeMonth makes the window run from the first day of the end date's year up to
     * searchDate, or today when it is blank.
     */
    @Override
    public WeaResult<Map<String, Object>> getOnJobNumber(Map<String, String> params) {
        SearchConditionParam searchConditionParam = new SearchConditionParam();
        initSearchConditionParam(searchConditionParam,params,null);

        log.error("searchConditionParam==="+ JSON.toJSONString(searchConditionParam));
        List<PortalPO> onJobNumber = leaderCockpitMapper.getOnJobNumber(searchConditionParam);
        // 返回数据结构
        Map<String, Object> returnMap = new HashMap<>();
        //返回在职人数信息列表
        returnMap.put("data", onJobNumber);
        //在职人数总和
        returnMap.put("total", onJobNumber.stream().mapToInt(item -> Convert.toInt(item.getValue(), 0)).sum());
        // total adds each row's value through Convert.toInt with default 0, so a null or
        // non-numeric value counts as zero; rows valued 12, 30 and 8 give 50, and an empty list
        // gives 0.
        return WeaResult.success(returnMap);
    }

    @Override
    public WeaResult<List<PortalPO>> getLaborCost(Map<String, String> params) {
        return null;
    }

    /**
     * Uses the same year-to-date window as getOnJobNumber, so both rates cover the span from the
     * start of the year to searchDate.
     */
    @Override
    public WeaResult<Map<String, Object>> getTurnoverRate(Map<String, String> params) {
        SearchConditionParam searchConditionParam = new SearchConditionParam();
        initSearchConditionParam(searchConditionParam,params,null);
        log.error("searchConditionParam==="+ JSON.toJSONString(searchConditionParam));
        //总体离职率 离职人数 / 在职人数 * 100%
        //核心离职率 核心人员离职人数 / 离职人数 * 100%
        //获取 在职人数 离职人数 核心离职人数
        int onJobCount = leaderCockpitMapper.getOnJobCount(searchConditionParam);
        // The resignation queries get the expanded department set and the window dates as explicit
        // arguments as well as the param object; getOnJobCount reads only the param object.
        int resignCount = leaderCockpitMapper.getResignCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), searchConditionParam.getStartDate(), searchConditionParam.getEndDate());
        int keyResignCount = leaderCockpitMapper.getKeyResignCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), searchConditionParam.getStartDate(), searchConditionParam.getEndDate());

        // 计算各种离职率
        double turnoverRate = calculateRate(resignCount, onJobCount);
        // The key rate is measured against resignations, not headcount: with 200 on the job, 4
        // resigned and 1 key resignation, turnoverRate is 0.02 and keyTurnoverRate is 0.25.
        double keyTurnoverRate = calculateRate(keyResignCount, resignCount);

        // 构建返回结果
        Map<String, Object> returnMap = new HashMap<>(2);
        // Continuing that example, the map holds "2.00%" and "25.00%"; a zero denominator has
        // already produced 0.0, shown as "0.00%".
        returnMap.put("turnoverRate", formatPercentage(turnoverRate));
        returnMap.put("keyTurnoverRate", formatPercentage(keyTurnoverRate));

        return WeaResult.success(returnMap);
    }

    @Override
    public WeaResult<List<PortalPO>> getAttendanceRate(Map<String, String> params) {
        return null;
    }

    @Override
    public WeaResult<List<PortalPO>> getFullStaffingRate(Map<String, String> header,Map<String, String> params) {
        String origin = header.get("origin");
        String employeeStaffUrl = origin + "/api/bs/hr/est/cfg/table";
        String getEmployeeDetailUrl = origin + "/api/bs/hr/est/cfg/emp/table";
        DateUtil.getFirstDayOfMonth();
        DateUtil.getLastDayOfMonth();
        SearchConditionParam searchConditionParam = new SearchConditionParam();
        initSearchConditionParam(searchConditionParam,params,null);
        log.error("searchConditionParam==="+ JSON.toJSONString(searchConditionParam));
        return null;
    }


    /**
     * Builds a form payload holding one org wrapper that lists every department id as a string,
     * one month wrapper and an overCtrl of "all", posts it as JSON, and hands the response text to
     * EmployeeStaffBo.mapEmployeeStaffData.
     */
    private void postEmployeeStaff(String employeeStaffUrl, Map<String, String> header, Set<Long> departmentIdList, String month) {

        FormDatas formDatas = new FormDatas();
        FormDatasDetail formDatasDetail = new FormDatasDetail();
        formDatas.setFormDatas(formDatasDetail);
        List<OrgItem> orgItemList  = new ArrayList<>();

        // An empty department set yields an empty org list, and the request is still sent.
        for (Long departmentId : departmentIdList) {
            OrgItem orgItem = new OrgItem();
            orgItem.setId(departmentId+"");
            orgItemList.add(orgItem);
        }

        OrgWrapper orgWrapper = new OrgWrapper();
        orgWrapper.setOrg(orgItemList);
        formDatasDetail.setOrg(Collections.singletonList(orgWrapper));

        MonthWrapper monthWrapper = new MonthWrapper();
        monthWrapper.setMonth(month);
        formDatasDetail.setMonth(Collections.singletonList(monthWrapper));

        OverCtrlWrapper overCtrlWrapper = new OverCtrlWrapper();
        overCtrlWrapper.setOverCtrl("all");
        formDatasDetail.setOverCtrl(Collections.singletonList(overCtrlWrapper));


        // headerMap with true overrides any same-named header on the request with the caller's
        // value; execute blocks until the response arrives and body returns its text.
        String resultStr = HttpRequest.post(employeeStaffUrl)
                .headerMap(header, true)
                .body(JSON.toJSONString(formDatas))
                .execute()
                .body();
        EmployeeStaffBo.mapEmployeeStaffData(resultStr);
    }

    /**
     * beforeMonth 0 makes the window run from the first day of searchDate's month to searchDate
     * itself. The result holds per-department rows under "dataSource" and monthly totals under
     * "all" and "key".
     */
    @Override
    public WeaResult<Map<String, Object>> getEmploymentStatus(Map<String, String> params) {
        SearchConditionParam searchConditionParam = new SearchConditionParam();
        initSearchConditionParam(searchConditionParam,params,0);

        log.error("searchConditionParam==="+ JSON.toJSONString(searchConditionParam));

        // Applies the same blank-to-today fallback as initSearchConditionParam, so this label
        // names the month that the window covers.
        String searchDate = params.get("searchDate");
        if (StringUtils.isBlank(searchDate)) {
            searchDate = DateUtil.getCurrentDateStr();
        }
        // 所选月份的就职数据
        LocalDate localDate = DateUtil.parseDate(searchDate);
        String month = DateUtil.formatToYearMonth_ZH(localDate);

        Map<String, Integer> allDataMap = new LinkedHashMap<>(3);
        Map<String, Integer> keyDataMap = new LinkedHashMap<>(3);

        // The selected month's entries count over the full expanded department set from the
        // request.
        allDataMap.put(month, leaderCockpitMapper.getEmploymentCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), searchConditionParam.getStartDate(), searchConditionParam.getEndDate()));
        keyDataMap.put(month, leaderCockpitMapper.getKeyEmploymentCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), searchConditionParam.getStartDate(), searchConditionParam.getEndDate()));

        // 获取截止日期相关的6个月就职信息
        String firstDayOfMonthStr = DateUtil.getFirstDayOfPreviousMonthStr(searchConditionParam.getStartDate());
        // Seeds the loop with bounds one month before the window's start and end.
        String lastDayOfMonthStr = DateUtil.getLastDayOfPreviousMonthStr(searchConditionParam.getEndDate());

        // Runs six times, starting from the month before the window. Each step recomputes the
        // bounds from the original dates with offset i + 1, so the offsets never accumulate across
        // iterations.
        for (int i = 1; i < 7; i++) {
            // Both maps are LinkedHashMaps, so the keys stay in insertion order: the selected
            // month first, then each earlier month, newest to oldest, for seven entries in all.
            allDataMap.put(DateUtil.formatToYearMonth_ZH(firstDayOfMonthStr), leaderCockpitMapper.getEmploymentCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), firstDayOfMonthStr, lastDayOfMonthStr));
            keyDataMap.put(DateUtil.formatToYearMonth_ZH(firstDayOfMonthStr), leaderCockpitMapper.getKeyEmploymentCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), firstDayOfMonthStr, lastDayOfMonthStr));

            firstDayOfMonthStr = DateUtil.getFirstDayOfPreviousMonthStr(searchConditionParam.getStartDate(), i + 1);
            lastDayOfMonthStr  = DateUtil.getLastDayOfPreviousMonthStr(searchConditionParam.getEndDate(), i + 1);
        }
        // Every per-department row is labelled with the window's start month.
        String currentMonth = DateUtil.formatToYearMonth(searchConditionParam.getStartDate());
        Set<Long> selectDepartmentId = searchConditionParam.getSelectDepartmentId();
        log.error("selectDepartmentId==="+ JSON.toJSONString(selectDepartmentId));

        // 如果查询条件未指定部门，则查询所有顶级部门的数据,如果指定了部门，则直接使用选中的部门
        if (CollectionUtils.isEmpty(selectDepartmentId)) {
            // With no departments in the request, the rows are built for the mapper's top-level
            // departments instead.
            selectDepartmentId = leaderCockpitMapper.getTopDepartmentIds(searchConditionParam);

            log.error("topDepartmentId==="+ JSON.toJSONString(selectDepartmentId));
        }

        List<PortalData> portalList = new ArrayList<>();
        for (Long topDepartmentId : selectDepartmentId) {
            // Each row counts the department together with all of its descendants; getBeLongDeps
            // must return a modifiable list because the department's own id is appended to it.
            List<Long> beLongDeps = departMentService.getBeLongDeps(topDepartmentId, searchConditionParam.getTenantKey(), false);
            beLongDeps.add(topDepartmentId);
            WeaDepartMent departMentById = departMentService.getDepartMentById(topDepartmentId);
            PortalData portalData = new PortalData();
            portalData.setDate(currentMonth);
            portalData.setDepart(departMentById.getDepartMentName());
            int keyEmploymentCount = leaderCockpitMapper.getKeyEmploymentCount(searchConditionParam, beLongDeps, searchConditionParam.getStartDate(), searchConditionParam.getEndDate());
            int employmentCount = leaderCockpitMapper.getEmploymentCount(searchConditionParam, beLongDeps, searchConditionParam.getStartDate(), searchConditionParam.getEndDate());
            portalData.setKey(keyEmploymentCount);
            portalData.setAll(employmentCount);
            portalList.add(portalData);
        }
        // Sorts rows by total count, largest first; List.sort is stable, so rows with equal totals
        // keep their department order.
        portalList.sort((o1, o2) -> o2.getAll().compareTo(o1.getAll()));


        Map<String, Object> returnMap = new HashMap<>(3);
        returnMap.put("dataSource", portalList);
        returnMap.put("all", allDataMap);
        returnMap.put("key", keyDataMap);

        return WeaResult.success(returnMap);

    }

    /**
     * Mirrors getEmploymentStatus step for step, but each count comes from the resignation
     * queries. The window again runs from the first of searchDate's month to searchDate.
     */
    @Override
    public WeaResult<Map<String, Object>> getResignationSituation(Map<String, String> params) {
        SearchConditionParam searchConditionParam = new SearchConditionParam();
        initSearchConditionParam(searchConditionParam,params,0);

        log.error("searchConditionParam==="+ JSON.toJSONString(searchConditionParam));

        String searchDate = params.get("searchDate");
        if (StringUtils.isBlank(searchDate)) {
            searchDate = DateUtil.getCurrentDateStr();
        }
        // 所选月份的离职数据
        LocalDate localDate = DateUtil.parseDate(searchDate);
        String month = DateUtil.formatToYearMonth_ZH(localDate);

        Map<String, Integer> allDataMap = new LinkedHashMap<>(3);
        Map<String, Integer> keyDataMap = new LinkedHashMap<>(3);

        // The selected month's resignation totals count over the full expanded department set from
        // the request.
        allDataMap.put(month, leaderCockpitMapper.getResignCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), searchConditionParam.getStartDate(), searchConditionParam.getEndDate()));
        keyDataMap.put(month, leaderCockpitMapper.getKeyResignCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), searchConditionParam.getStartDate(), searchConditionParam.getEndDate()));

        // 获取截止日期相关的6个月离职信息
        String firstDayOfMonthStr = DateUtil.getFirstDayOfPreviousMonthStr(searchConditionParam.getStartDate());
        String lastDayOfMonthStr = DateUtil.getLastDayOfPreviousMonthStr(searchConditionParam.getEndDate());

        // Collects the six months before the selected month. The bounds are derived from the
        // window start and end, offset by i + 1 months each time.
        for (int i = 1; i < 7; i++) {
            allDataMap.put(DateUtil.formatToYearMonth_ZH(firstDayOfMonthStr), leaderCockpitMapper.getResignCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), firstDayOfMonthStr, lastDayOfMonthStr));
            keyDataMap.put(DateUtil.formatToYearMonth_ZH(firstDayOfMonthStr), leaderCockpitMapper.getKeyResignCount(searchConditionParam, searchConditionParam.getDepartmentIdList(), firstDayOfMonthStr, lastDayOfMonthStr));

            firstDayOfMonthStr = DateUtil.getFirstDayOfPreviousMonthStr(searchConditionParam.getStartDate(), i + 1);
            lastDayOfMonthStr  = DateUtil.getLastDayOfPreviousMonthStr(searchConditionParam.getEndDate(), i + 1);
        }
        String currentMonth = DateUtil.formatToYearMonth(searchConditionParam.getStartDate());
        Set<Long> selectDepartmentId = searchConditionParam.getSelectDepartmentId();
        log.error("selectDepartmentId==="+ JSON.toJSONString(selectDepartmentId));

        // 如果查询条件未指定部门，则查询所有顶级部门的数据,如果指定了部门，则直接使用选中的部门
        if (CollectionUtils.isEmpty(selectDepartmentId)) {
            // Without requested departments, the rows cover the mapper's top-level departments.
            selectDepartmentId = leaderCockpitMapper.getTopDepartmentIds(searchConditionParam);

            log.error("topDepartmentId==="+ JSON.toJSONString(selectDepartmentId));
        }

        List<PortalData> portalList = new ArrayList<>();
        for (Long topDepartmentId : selectDepartmentId) {
            // The department's own id is appended to its descendants, so each row's counts include
            // the department itself.
            List<Long> beLongDeps = departMentService.getBeLongDeps(topDepartmentId, searchConditionParam.getTenantKey(), false);
            beLongDeps.add(topDepartmentId);
            WeaDepartMent departMentById = departMentService.getDepartMentById(topDepartmentId);
            PortalData portalData = new PortalData();
            portalData.setDate(currentMonth);
            portalData.setDepart(departMentById.getDepartMentName());
            // Despite their names, these two variables hold the key and total resignation counts
            // for this department and its descendants.
            int keyEmploymentCount = leaderCockpitMapper.getKeyResignCount(searchConditionParam, beLongDeps, searchConditionParam.getStartDate(), searchConditionParam.getEndDate());
            int employmentCount = leaderCockpitMapper.getResignCount(searchConditionParam, beLongDeps, searchConditionParam.getStartDate(), searchConditionParam.getEndDate());
            portalData.setKey(keyEmploymentCount);
            portalData.setAll(employmentCount);
            portalList.add(portalData);
        }
        // Puts the departments with the most resignations first; ties keep their original order.
        portalList.sort((o1, o2) -> o2.getAll().compareTo(o1.getAll()));


        Map<String, Object> returnMap = new HashMap<>(3);
        returnMap.put("dataSource", portalList);
        returnMap.put("all", allDataMap);
        returnMap.put("key", keyDataMap);

        return WeaResult.success(returnMap);
    }

    /**
     * 初始化查询条件参数
     *
     * @param searchConditionParam 查询条件参数对象
     * @param params               原始参数Map
     * @param beforeMonth          开始日期向前推的月数，为空时开始日期为年初
     *                             <p>
     *                             完成查询条件的初始化工作，包括：
     *                             1. 设置租户key
     *                             2. 处理部门ID，获取包含子部门的完整部门列表
     *                             3. 设置查询日期范围（开始日期、结束日期）
     */
    private void initSearchConditionParam(SearchConditionParam searchConditionParam, Map<String, String> params,Integer beforeMonth) {
        // 从参数中获取日期和部门ID
        String searchDate = params.get("searchDate");
        // Both values are raw strings; departmentId may list several ids separated by commas.
        String departmentId = params.get("departmentId");

        // 设置当前用户的租户key
        searchConditionParam.setTenantKey(UserContext.getCurrentUser().getTenantKey());

        // 如果部门ID不为空，处理部门层次结构
        if (StringUtils.isNotBlank(departmentId)) {
            // deptIdSet collects the requested ids plus all their descendants, with overlaps
            // removed by the set, while selectDepartmentId keeps only the ids given directly in
            // the request.
            Set<Long> deptIdSet = new HashSet<>();
            Set<Long> selectDepartmentId = new HashSet<>();
            String[] split = departmentId.split(",");
            // 遍历前端传入的部门ID列表（多个部门ID用逗号分隔）
            for (String s : split) {
                // Empty segments, as in "1,,2" or a trailing comma, are skipped; a segment with
                // letters or surrounding spaces makes Long.parseLong throw NumberFormatException,
                // which is not caught here.
                if (!StringUtils.isBlank(s)) {
                    // 转换为长整型ID
                    long deptId = Long.parseLong(s);
                    log.error("parseLong===" + deptId);
                    selectDepartmentId.add(deptId);
                    // 获取该部门下的所有子部门
                    List<Long> beLongDeps = departMentService.getBeLongDeps(deptId, searchConditionParam.getTenantKey(), false);
                    // 将当前部门也添加到列表中
                    beLongDeps.add(deptId);

                    log.error("beLongDeps===" + JSON.toJSONString(beLongDeps));
                    // 将所有相关部门ID添加到集合中
                    deptIdSet.addAll(beLongDeps);
                }
            }

            // 设置部门ID列表到查询参数中
            searchConditionParam.setDepartmentIdList(deptIdSet);

            // When departmentId is blank, neither department set is assigned on the param.
            searchConditionParam.setSelectDepartmentId(selectDepartmentId);
        }

        // 处理日期参数
        String endDateStr;

        // 如果日期为空，使用当前日期
        if (StringUtils.isBlank(searchDate)) {
            endDateStr = DateUtil.getCurrentDateStr();
        } else {
            try {
                endDateStr = searchDate;
            } catch (Exception e) {
                log.error("日期格式错误，使用当前日期: {}", searchDate, e);
                endDateStr = DateUtil.getCurrentDateStr();
            }
        }
        // The end date is stored as the raw searchDate string; the start-date step below and the
        // DateUtil helpers are what parse it.
        searchConditionParam.setEndDate(endDateStr);

        //日期区间 开始日期
        if (beforeMonth == null) {
            //默认为 年初
            searchConditionParam.setStartDate(DateUtil.getFirstDayOfYearStr(searchConditionParam.getEndDate()));
        }else {
            // LocalDate.parse expects ISO yyyy-MM-dd. With beforeMonth 0 the start is the first
            // day of the end date's month, and with beforeMonth 2 and an end date mid-month it is
            // the first day of the month two months earlier.
            try {
                // 调用LocalDate.parse()方法将字符串解析为LocalDate对象
                LocalDate endDate = LocalDate.parse(endDateStr);
                // minusMonths 方法的参数让日期减几个月，并返回一个新的LocalDate对象
                LocalDate startDate = endDate.minusMonths(beforeMonth);
                //确保开始日期一定是 当月的一号
                searchConditionParam.setStartDate(DateUtil.getFirstDayOfMonthStr(DateUtil.formatDate(startDate)));
            } catch (Exception e) {
                log.error("计算开始日期失败，使用所选日期年度第一天", e);
                // If parsing or formatting fails, the start date is set equal to the end date, so
                // the window covers that single day.
                searchConditionParam.setStartDate(searchConditionParam.getEndDate());
            }
        }
    }

    /**
     * Returns the plain ratio, not a percentage; a zero denominator yields 0.0 instead of
     * dividing.
     */
    private double calculateRate(int numerator, int denominator) {
        if (denominator == 0) {
            log.warn("计算比率时分母为0，返回0");
            return 0.0;
        }
        return (double) numerator / denominator;
    }

    /**
     * Multiplies by 100 and keeps two decimals, so a ratio of 0.12345 becomes "12.35%" and 0.0
     * becomes "0.00%".
     */
    private String formatPercentage(double rate) {
        return String.format("%.2f%%", rate * 100);
    }
}
