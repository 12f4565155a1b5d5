/*
 * Marks tasks as unlocked by inserting one row per task into uf_rwsjbzzjs2. Each row records the
 * acting employee as jsr, one shared timestamp as jssj and the given status as zt. A task id that
 * already has a row is skipped, so repeating a call adds no second row for the same task.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskPackLockComponent {

    private static final Logger log = LoggerFactory.getLogger(TaskPackLockComponent.class);

    @Autowired
    private TaskQueryBiz taskQueryBiz;

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    /**
     * taskIds is split on commas without trimming, so "1, 2" produces the ids "1" and " 2".
     * Success is reported even when every task was skipped.
     */
    public WeaResult unlockTaskFromPack(String taskIds, String status, SimpleEmployee user) {
        Long employeeId = user.getEmployeeId();
        String tenantKey4Im = user.getTenantKey4Im();
        // The time is taken once before the loop, so every row inserted by one call carries the
        // same jssj value.
        String jssj = TimeUtil.getCurrentTimeString();
        for (String task_id : taskIds.split(",")) {
            String sql = "select zt from uf_rwsjbzzjs2 where task_id  = ? ";
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{task_id});
            // 已存在记录的任务不再重复插入
            if (MapUtils.isNotEmpty(dataMap)) {
                continue;
            }
            Map<String, String> fieldNameValueMap = new HashMap<>();
            fieldNameValueMap.put("task_id", task_id);
            fieldNameValueMap.put("jsr", employeeId + "");
            fieldNameValueMap.put("jssj", jssj);
            fieldNameValueMap.put("zt", status);
            String tableName = "uf_rwsjbzzjs2";
            // The insert goes through the remote data service with the employee id and the
            // tenantKey4Im key taken from the user.
            cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), tenantKey4Im, fieldNameValueMap, tableName);
        }
        return WeaResult.success("解锁成功!");
    }
}
