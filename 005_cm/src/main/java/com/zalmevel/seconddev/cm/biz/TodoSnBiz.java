package com.zalmevel.seconddev.cm.biz;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import io.netty.util.internal.StringUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TodoSnBiz {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private TodoLockBiz lock;

    private final Logger logger = LoggerFactory.getLogger(TodoSnBiz.class);


    /**
     * The string from get has already been parsed once in getNextSn, so a returned value is always
     * a valid int here.
     */
    public int getInt(String name, SimpleEmployee user) throws Exception {
        return Integer.parseInt(this.get(name, user));
    }

    public String get(String name, SimpleEmployee user) throws Exception {
        String nextsn = "";
        String lockname = "TODO_SN_" + name;
        boolean locked = false;
        try {
            locked = this.lock.lock(lockname, user);
            nextsn = this.getNextSn(name);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        } finally {
            // Unlocks on both success and failure, so a failed read does not leave the sequence
            // blocked for later callers; a lock that another caller holds is left to it.
            if (locked) {
                this.lock.unlock(lockname, user);
            }
        }
        return nextsn;
    }

    private synchronized String getNextSn(String name) throws Exception {
        String nextsn = "";
        try {
            String nextsnSql = "select nextsn from uf_TODO_SN where name1= ?";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(nextsnSql, name);
            // When no row matches, nextsn stays "" and the parse on the next line throws, which
            // the catch below turns into the wrapped failure.
            if (map != null) nextsn = map.get("nextsn") + "";
            // Example: a stored 41 makes this method return "41" and write 42, so the next caller
            // gets 42.
            int nextsn2 = Integer.parseInt(nextsn) + 1;
            String updateNextSnSql = "update uf_TODO_SN set nextsn =? where name1= ?";
            Object[] updateParams = new Object[]{nextsn2, name};
            cmDataQueryUtil.ebExecute(updateNextSnSql, updateParams);
        } catch (Exception e) {
            // Only the message is carried over into the new exception; the original exception and
            // its stack trace are not attached.
            throw new Exception("获取序列号失败:" + e.getMessage());
        }
        if (StringUtil.isNullOrEmpty(nextsn)) {
            throw new Exception("获取序列号失败:序列号为空！");
        }
        return nextsn;
    }

}
