/*
 * Frees virtual machines and demo environments that are no longer needed and records the release
 * in the tables they came from. The ESB entry point starts four background jobs: expired customer
 * temp hosts, knowledge-base hosts, customer demo systems with no recent update activity, and EM7
 * resources past their planned end date. Public by-id methods let callers recycle chosen rows of
 * the knowledge-base, customer temp or SVN branch tables; each checks the id string with isIdList
 * before pasting it into SQL. In the knowledge-base, customer temp and SVN paths, status is
 * written only after the whole loop of CustomerEnvUtil.recycleVM calls finishes.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.HistoryEnvUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.task.UncloseTaskVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * @className: AutoRecycleVM
 * @description: 自动回收主机
 */
@Service("cm_AutoRecycleVM")
public class AutoRecycleVM implements EsbRpcRemoteInterface {
    /**
     * Workflow form table for knowledge-base hosts; xnjmc holds the VM name and xnjhszt = 1 marks
     * a recycled row.
     */
    private static final String KB_ENV_TABLE_NAME = "formtable_main_2465";
    /**
     * Workflow form table for customer temp hosts; xnjzt = 0 means still in use, and it is set to
     * 1 after recycling.
     */
    private static final String CUS_ENV_TABLE_NAME = "formtable_main_2427";
    /**
     * Workflow form table for SVN branch hosts, looked up by its requestid column and marked by
     * setting xnjzt to 1.
     */
    private static final String SVN_BRANCH_ENV_TABLE_NAME = "formtable_main_1340";
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CustomerEnvUtil customerEnvUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    TaskQueryBiz taskQueryBiz;


    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private HistoryEnvUtil historyEnvUtil;

    @Autowired
    AutoReleaseEM7Resource autoReleaseEM7Resource;

    private static final Logger log = LoggerFactory.getLogger(AutoRecycleVM.class);

    /**
     * 判断是否为逗号分隔的数字id串，防止拼接进SQL时被注入
     */
    private static boolean isIdList(String ids) {
        // Allows only digits, commas and whitespace, so "12, 34" passes while null, an empty
        // string or "12 or 1=1" returns false.
        return ids != null && ids.matches("[0-9,\\s]+");
    }

    /**
     * 功能：按id回收知识库临时主机
     */
    public boolean recycleKBEnvByIds(String ids) {
        if (!isIdList(ids)) {
            return false;
        }
        // Re-reading the ids keeps only those that exist in the table, so unknown ids are dropped
        // before recycling.
        String sql = "SELECT id FROM " + KB_ENV_TABLE_NAME + " WHERE id in (" + ids + ")";

        List<String> requestidList = new ArrayList<>();
        String requestid = "";
        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(sql);

        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                requestid = map.get("id") + "";
                requestidList.add(requestid);
            }
        }
        // Returns false only for a rejected id string; otherwise it returns the result of
        // recycleKBEnv.
        return recycleKBEnv(requestidList);
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            // Each job runs on its own thread, so execute returns the empty map at once and does
            // not learn whether any job succeeded.
            new Thread(() -> {
                recycleExpiredCusTempEnv();
            }).start();
        } catch (Exception e) {
            log.error("recycleExpiredCusTempEnv:{}", e);
            e.printStackTrace();
        }

        try {
            new Thread(() -> {
                recycleExpiredKBEnv();
            }).start();
        } catch (Exception e) {
            log.error("recycleExpiredKBEnv:{}", e);
            e.printStackTrace();
        }

        try {
            new Thread(() -> {
                recycleCusEnv();
            }).start();
        } catch (Exception e) {
            log.error("recycleCusEnv:{}", e);
            e.printStackTrace();
        }

        try {
            new Thread(() -> {
                recycleEM7Env();
            }).start();
        } catch (Exception e) {
            log.error("recycleCusEnv:{}", e);
            e.printStackTrace();
        }

        return resultMap;
    }

    private void recycleEM7Env() {
        String sql = "select id,usestatus,planenddate from uf_EM7Resource";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
        for (Map<String, Object> map : mapList) {
            String id = Util.null2String(map.get("id"));
            String planenddate = Util.null2String(map.get("planenddate"));
            // 当前计划结束时间与当前时间比较，如果当前时间之前则不继续申请，直接将状态置为释放
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // planenddate is parsed as midnight at the start of that day, so a resource whose plan
            // ends today is already earlier than now and is released in today's run. An empty or
            // unparseable date throws ParseException, which is printed, and that row is left
            // unchanged.
            try {
                // 解析日期字符串
                Date date = sdf.parse(planenddate);
                Date currentDate = new Date();
                // 比较两个日期
                int comparisonResult = date.compareTo(currentDate);
                // usestatus is read but not checked, so rows already at 0 are written again.
                if (comparisonResult < 0) {
                    sql = "update uf_EM7Resource set usestatus = 0 where id = ? ";
                    cmDataQueryUtil.ebExecute(sql, new Object[]{id});
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能：回收知识库过期临时主机
     */
    private boolean recycleExpiredKBEnv() {
        // No date condition is applied: every row not yet marked recycled (xnjhszt null or not 1)
        // that has a non-empty VM name is selected.
        String getExpireSql = " SELECT    id  FROM    formtable_main_2465  WHERE  (      xnjhszt IS NULL      OR xnjhszt <> 1    )    AND (      xnjmc IS NOT NULL      AND xnjmc <> ''    ) ";
        List<String> requestidList = new ArrayList<>();

        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(getExpireSql);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                requestidList.add(Util.null2String(map.get("id")));
            }
        }
        return recycleKBEnv(requestidList);
    }

    /**
     * 功能：回收知识库临时主机
     *
     * @param requestidLists
     */
    private boolean recycleKBEnv(List<String> requestidLists) {
        List<String> requestidList2 = new ArrayList<>();
        List<String> vmList = new ArrayList<>();

        String requestid = "";
        String vmName = "";

        // The ids are joined unquoted into the IN list, so each must be numeric. recycleKBEnvByIds
        // ensures this with isIdList, and recycleExpiredKBEnv passes ids read from the table.
        String sql = "SELECT ID,xnjmc FROM " + KB_ENV_TABLE_NAME + " WHERE id  in (" + StringUtils.join(requestidLists, ",") + ")";
        log.info("recycleKBEnvsql:{}", sql);
        List<Map<String, Object>> maps = cmDataQueryUtil.workflowQueryList(sql);
        for (Map<String, Object> map : maps) {
            requestid = Util.null2String(map.get("ID"));
            vmName = Util.null2String(map.get("xnjmc"));
            requestidList2.add(requestid);
            vmList.add(vmName);
        }
        // Returning true here means nothing needed recycling, not that work was done.
        if (CollectionUtils.isEmpty(vmList)) {
            return true;
        }

        for (String vm : vmList) {
            // A VM named "111" is never sent to recycleVM, but its row is still marked below and
            // any matching EM7 resource is still released.
            if (StringUtils.equals(vm, "111")) {
                // 该主机不回收
                continue;
            }

            // The employee is fetched again for every VM; every recycle path in this class uses
            // this same fixed id.
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
            customerEnvUtil.recycleVM(vm, user);
        }

        // 更新状态
        String updateZTSql = "UPDATE " + KB_ENV_TABLE_NAME + " SET xnjhszt = 1 WHERE id = ? ";
        // If any recycleVM call above throws, no row is marked, and recycleExpiredKBEnv selects
        // them all again on its next run.
        for (String tempRequestId : requestidList2) {
            cmDataQueryUtil.workflowExecute(updateZTSql, new Object[]{tempRequestId});
        }
        // 在EM7资源表中更新对应主机资源的使用状态
        // EM7资源id集合
        List<String> emResourceIdList = new ArrayList<>();
        // 格式：'xxxx','yyyyy','zzzz'
        String vmNames = "'" + StringUtils.join(vmList, "','") + "'";
        // The VM names are matched against hjmc, which links each recycled host to its EM7
        // resource rows.
        String querySql = "select id from uf_EM7Resource where hjmc in (" + vmNames + ")";
        // Every matching EM7 resource is collected for release.
        List<Map<String, Object>> rs1List = cmDataQueryUtil.ebQueryList(querySql);
        if (CollectionUtils.isNotEmpty(rs1List)) {
            for (Map<String, Object> rs1 : rs1List) {
                String emResourceId = Util.null2String(rs1.get("id"));
                emResourceIdList.add(emResourceId);
            }
        }
        if (CollectionUtils.isNotEmpty(emResourceIdList)) {
            // 调用接口，更新使用状态
            autoReleaseEM7Resource.releaseEM7ResourceByIdlist(emResourceIdList, 1);
        }
        return true;
    }

    /**
     * 功能：按id回收客户临时主机
     */
    public boolean recycleCusTempEnvByIds(String ids) {
        // Blank or non-numeric input returns false without querying. The SELECT * must supply id,
        // xnjmc, khmc, ydzxsjb and deployId, which recycleCusTempEnvBySql reads.
        if (StringUtils.isNotBlank(ids) && isIdList(ids)) {
            String sql = "SELECT * FROM " + CUS_ENV_TABLE_NAME + " WHERE id in (" + ids + ")";
            return recycleCusTempEnvBySql(sql);
        }
        return false;
    }

    /**
     * 功能：回收客户环境
     */
    public String recycleCusEnv() {

        Date date = new Date();
        // The cutoff is the current date shifted by -2 in DateUtil.addDate's second offset
        // argument, formatted yyyy-MM-dd to match the text comparison in the query.
        String lastDate = DateUtil.parseDateToStr(DateUtil.addDate(date, 0, -2, 0, 0, 0, 0, 0), "yyyy-MM-dd");

        return recycleCusEnv(lastDate, 10);
    }


    /**
     * 功能：回收lastDate之后没有更新操作的客户demo环境
     *
     * @return 已回收的客户id，逗号分隔
     */
    public String recycleCusEnv(String lastDate, int limit) {

        List<String> demoIdList = new ArrayList<>();
        List<String> vmList = new ArrayList<>();
        List<String> customerIdList = new ArrayList<>();
        // 查询demo系统已到期的
        String querySQL1 = " SELECT    t1.systempath,    t1.id demoId,    t.customerId1,    t.upgradePath1  FROM    uf_CE_CustomerSystemRecord t    JOIN uf_CE_CustomerDemoRecord t1 ON t.customerid1 = t1.customerid  WHERE    (      t1.deleted = 0      OR t1.deleted IS NULL    )    AND t1.PTYPE = 1    AND t.deleted1 = 0    AND t1.systempath LIKE '%10.%'    AND NOT EXISTS (      SELECT        1      FROM        uf_CE_CustomerUpdateOperate t2      WHERE        t2.customerid1 = t1.customerid        AND t2.lastDate > '" + lastDate + "'    )  limit 10";

        // The query keeps active PTYPE 1 demo records whose systempath contains "10." and whose
        // customer has no uf_CE_CustomerUpdateOperate row with lastDate after the cutoff. lastDate
        // is compared as a yyyy-MM-dd string, and the SQL caps the batch at 10 rows.
        log.error("querySQL1:{}", querySQL1);
        List<Map<String, Object>> mapList1 = cmDataQueryUtil.ebQueryList(querySQL1);
        // The fixed employee is fetched once here and also supplies the tenant key for the
        // open-task check.
        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
        HashMap<String, String> map1 = new HashMap<>();
        String tenantKey4Im = simpleEmployee.getTenantKey4Im();

        // 计数器，用于统计处理的记录数量
        int counter = 0;
        // Each row is handled inside its own try, so a failure is logged and the loop moves on to
        // the next demo record.
        for (Map<String, Object> map : mapList1) {
            String demoId = Util.null2String(map.get("demoId"));
            String customerId = Util.null2String(map.get("customerId1"));
            String upgradePath = Util.null2String(map.get("upgradePath1"));
            try {
                //判断该客户是否有未关闭的任务如果有，则不回收该客户的环境
                if (isHasUncloseTask(tenantKey4Im, customerId)) {
                    continue;
                }
                // The ids and the environment number are recorded before recycleVM runs. A
                // customer whose recycle throws is therefore still in the returned string, while
                // its demo record stays undeleted.
                String khhjbh = customerEnvUtil.getEnvironmentNumber(customerId, upgradePath);
                demoIdList.add(demoId);
                vmList.add(khhjbh);
                customerIdList.add(customerId);
                map1.put(demoId, khhjbh);

                // 增加计数器
                counter++;

                log.error("khhjbh:{}", khhjbh);
                customerEnvUtil.recycleVM(khhjbh, simpleEmployee);

                String updateZTSql = "UPDATE uf_CE_CustomerDemoRecord SET deleted = 1 WHERE id = ? ";
                log.error("updateZTSql:{}", updateZTSql);
                // Setting deleted = 1 drops the demo record from the next run's query, which takes
                // only rows with deleted 0 or null.
                cmDataQueryUtil.ebExecute(updateZTSql, new Object[]{demoId});
            } catch (Exception e) {
                log.error("cmException:{}", e);
            }
        }
        // When nothing was recycled, this is an empty string.
        return StringUtils.join(customerIdList, ",");
    }

    /**
     * 判断该客户是否有未关闭的任务，如果有，则返回true
     *
     * @param tenantKey
     * @param customerId
     */
    private boolean isHasUncloseTask(String tenantKey, String customerId) {

        // The customer id string is converted with Util.getLongValue before the lookup, and any
        // non-empty result counts as having open tasks.
        List<UncloseTaskVO> uncloseTaskIds = taskQueryBiz.getUncloseTaskIds(tenantKey, Util.getLongValue(customerId));
        return CollectionUtils.isNotEmpty(uncloseTaskIds);
    }


    /**
     * 功能：回收客户过期临时主机
     */
    private boolean recycleExpiredCusTempEnv() {

        // Selects in-use rows (xnjzt = 0) that have a VM name and whose data3 is earlier than the
        // database's current time.
        String sql = " SELECT      id,xnjmc,khmc,ydzxsjb,deployId  FROM    " + CUS_ENV_TABLE_NAME + "  WHERE    xnjzt = 0    AND xnjmc is not null    AND xnjmc <> ''    and data3 <(SELECT NOW()) ";
        return recycleCusTempEnvBySql(sql);
    }

    /**
     * 按查询结果回收客户临时主机
     *
     * @param sql
     */
    private boolean recycleCusTempEnvBySql(String sql) {
        //获取流程请求id，名称
        String requestid = "";
        String vmName = "";
        List<String> requestidList = new ArrayList<>();
        List<String> vmList = new ArrayList<>();
        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(sql);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> rs : mapList) {
                requestid = Util.null2String(rs.get("id"));
                vmName = Util.null2String(rs.get("xnjmc"));
                //回收虚拟机前，要修改系统；
                if (com.zalmevel.seconddev.cm.util.StringUtils.equals(vmName, "415323GSDSTYYKJJT_794") || com.zalmevel.seconddev.cm.util.StringUtils.equals(vmName, "1114227BJJZYJKJ_794")
                        || com.zalmevel.seconddev.cm.util.StringUtils.equals(vmName, "477664JLJTZYJSXY_794") || com.zalmevel.seconddev.cm.util.StringUtils.equals(vmName, "415323GSDSTYYKJJT_794")) {
                    // These named VMs are left out entirely: no removeTempGP call, no recycleVM
                    // call and no status change.
                    continue;
                } else {
                    String khmc = Util.null2String(rs.get("khmc"));
                    String ydzxsjb = Util.null2String(rs.get("ydzxsjb"));
                    String deployId = Util.null2String(rs.get("deployId"));
                    // removeTempGP runs for each row while it is collected, before any VM is
                    // recycled. It has therefore already run for every collected row even if a
                    // later recycleVM call throws.
                    historyEnvUtil.removeTempGP(khmc, ydzxsjb, deployId);
                    requestidList.add(requestid);
                    vmList.add(vmName);
                }
            }
        }
        log.info("vmList:{}", JSON.toJSONString(vmList));
        // true here only means that no VM qualified.
        if (CollectionUtils.isEmpty(vmList)) {
            return true;

        }
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
        for (String vm : vmList) {
            customerEnvUtil.recycleVM(vm, user);
        }
        String updateZTSql = "UPDATE " + CUS_ENV_TABLE_NAME + " SET xnjzt = ? WHERE id = ?";
        // Status 1 is written for every collected id, and only after all recycleVM calls have
        // returned.
        for (String tempRequestId : requestidList) {
            cmDataQueryUtil.workflowExecute(updateZTSql, new Object[]{1, tempRequestId});
        }
        return true;
    }

    /**
     * 功能：按id回收svn分支环境
     *
     * @param ids
     */
    public boolean recycleSVNBranchEnvByIds(String ids) {
        if (!isIdList(ids)) {
            return false;
        }
        String tableName = SVN_BRANCH_ENV_TABLE_NAME;
        String sql = "SELECT * FROM " + tableName + " WHERE id in (" + ids + ")";

        List<String> requestidList = new ArrayList<>();
        String requestid = "";

        // workflowQueryOne yields one row, so even when ids lists several entries, one environment
        // at most is passed on per call.
        Map<String, Object> rs = cmDataQueryUtil.workflowQueryOne(sql);

        if (ObjectUtils.isEmpty(rs)) {
        } else {
            requestid = Util.null2String(rs.get("requestid"));
            requestidList.add(requestid);
        }

        // The row's requestid is passed on and matched against the requestid column.
        return recycleSVNBranchEnvByRequestIds(requestidList);
    }

    /**
     * 功能：回收svn分支环境
     *
     * @param requestidLists
     */
    private boolean recycleSVNBranchEnvByRequestIds(List<String> requestidLists) {
        String tableName = SVN_BRANCH_ENV_TABLE_NAME;
        //获取流程请求id
        List<String> requestidList2 = new ArrayList<String>();
        List<String> vmList = new ArrayList<String>();
        String requestid = "";
        String vmName = "";
        // The requestid values are joined unquoted, and only the single row returned by
        // workflowQueryOne is used.
        String sql = "SELECT * FROM " + tableName + " WHERE requestid  in (" + StringUtils.join(requestidLists, ",") + ")";
        Map<String, Object> rs = cmDataQueryUtil.workflowQueryOne(sql);
        if (ObjectUtils.isEmpty(rs)) {
        } else {
            requestid = Util.null2String(rs.get("id"));
            vmName = Util.null2String(rs.get("xnjmc"));
            requestidList2.add(requestid);
            vmList.add(vmName);
        }
        // An empty result returns true without recycling anything.
        if (CollectionUtils.isEmpty(vmList)) {
            return true;
        }
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
        for (String vm : vmList) {
            customerEnvUtil.recycleVM(vm, user);
        }
        //更新状态
        for (String tempRequestId : requestidList2) {
            // The row is found by its requestid column but marked through its id column.
            String updateZTSql = "UPDATE " + tableName + " SET xnjzt = 1 WHERE id = ? ";
            cmDataQueryUtil.workflowExecute(updateZTSql, new Object[]{tempRequestId});
        }
        return true;
    }
}
