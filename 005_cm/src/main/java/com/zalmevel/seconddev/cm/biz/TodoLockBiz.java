/*
 * Provides a named lock kept as rows in uf_TODO_LOCK. lock retries getLock until it succeeds or
 * the retries run out. Each getLock call first deletes a stale lock row through clear, then
 * inserts a row with the name and the current time; a successful save means the lock is held.
 * unlock finds the row by name and deletes it.
 */
package com.zalmevel.seconddev.cm.biz;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TodoLockBiz {

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private final Logger logger = LoggerFactory.getLogger(TodoLockBiz.class);

    String tableName = "uf_TODO_LOCK";

    private TodoLockBiz() {
    }

    /**
     * 添加锁定
     * @param name
     * @return
     * @throws Exception
     */
    public boolean lock(String name, SimpleEmployee user) throws Exception {
        // A lock that stays busy gets 11 attempts with one-second sleeps between them, so lock
        // throws RuntimeException after about 10 seconds.
        int cnt = 0;
        while (!getLock(name, user)) {
            if (++cnt > 10) {
                throw new RuntimeException(" getLock Exception");
            }
            Thread.sleep(1 * 1000);
        }
        return true;
    }

    /**
     * Stale locks are cleared first. Success means the insert was saved, so a failed save or any
     * exception, including a conflict on lock_name, counts as "not acquired".
     */
    private boolean getLock(String name, SimpleEmployee user) {
        try {
            clear(user);
            Map<String, String> insertTodoLockMap = new HashMap<>();
            insertTodoLockMap.put("lock_name", name);
            // This format matches the lock_time comparison in clear.
            insertTodoLockMap.put("lock_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

            return cmRemoteSimpleDataService.insertRecord(user.getId(), user.getTenantKey4Im(), insertTodoLockMap, tableName).getStatus();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 删除锁定
     *
     * @return
     */
    public boolean unlock(String name, SimpleEmployee user) {
        // Deletes only the single row that ebQueryOne returns for the name, and returns false when
        // no row exists.
        String unlockSql = "select id from " + tableName + " where lock_name = ?";

        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(unlockSql, new Object[]{name});
        if(map != null){
            String id = Util.null2String(map.get("id"));
            cmRemoteSimpleDataService.deleteRecord(user.getEmployeeId(), user.getTenantKey4Im(), com.zalmevel.datasource.utils.Util.getLongValue(id), tableName);
            return true;
        }

        return false;
    }

    public void clear(SimpleEmployee user){
        // A row older than one minute counts as stale. The date_add and interval syntax is
        // MySQL's, and each call deletes only the one row that ebQueryOne returns.
        String clearlockSql = "select id from "+tableName+" where lock_time <= date_add(now(),interval -1 minute)";
        logger.error("clearlockSql:{}", clearlockSql);
        logger.error("cmDataQueryUtil:{}", cmDataQueryUtil);

        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(clearlockSql);
        if(map != null){
            String id = Util.null2String(map.get("id"));
            cmRemoteSimpleDataService.deleteRecord(user.getEmployeeId(), user.getTenantKey4Im(), com.zalmevel.datasource.utils.Util.getLongValue(id), tableName);
        }
    }

}
