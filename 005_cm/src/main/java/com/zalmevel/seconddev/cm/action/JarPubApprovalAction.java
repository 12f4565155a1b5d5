/*
 * Handles approval of a jar publish request. It reads the jar name, version, branch and btgyy
 * columns from formtable_main_4215 and, when btgyy is blank, asks E10ProjectPubUtil to update the
 * jar version. The calling user is resolved first from the userid parameter through
 * HrmCommonRpcUtil, because Encrypt derives the encrypted text sent along with the update from
 * that user. The result carries message "1" on success, or "0" when the query or update throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.Encrypt;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_JarPubApprovalAction")
public class JarPubApprovalAction implements EsbRpcRemoteInterface {

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private Encrypt encrypt;

    @Autowired
    private E10ProjectPubUtil e10ProjectPubUtil;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private static final Logger log = LoggerFactory.getLogger(JarPubApprovalAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // null2String turns a missing userid into a string before the lookup. The employee lookup
        // runs outside the try block, so a failure there is not converted into message "0".
        String userid = Util.null2String(params.get("userid"));
        SimpleEmployee user = this.hrmCommonRpcUtil.getSimpleEmployee(userid);
        log.info("user:{}", user);
        Map<String, Object> res = new HashMap<>();
        String requestid = Util.null2String(params.get("requestid"));
        try {
            String jar_name = "";
            String jar_version = "";
            String branch_name = "";
            // btgyy is null only when no row is found; otherwise null2String gives it a string
            // value.
            String btgyy = null;
            String dataId = this.requestIdUtil.getDataId(requestid);
            String sql = "select btgyy,jarmc,jarbb,branch_name from formtable_main_4215 where id = ? ";
            Map<String, Object> rowMap = this.cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            log.info("rowMap:{}", JSON.toJSONString(rowMap));
            if (rowMap != null) {
                jar_name = Util.null2String(rowMap.get("jarmc"));
                jar_version = Util.null2String(rowMap.get("jarbb"));
                btgyy = Util.null2String(rowMap.get("btgyy"));
                branch_name = Util.null2String(rowMap.get("branch_name"));
            }
            // The version update runs only when the form has no btgyy value, so a filled btgyy
            // ends the action with message "1" and no call.
            if (StringUtils.isBlank(btgyy)) {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("branch_name", branch_name);
                paramMap.put("jar_name", jar_name);
                paramMap.put("jar_version", jar_version);
                // A key is obtained for this user and turned into encryptText, which travels in
                // paramMap together with the branch, jar name and version to updateJarVersion.
                long encryptKey = this.encrypt.getUniqueKey(user);
                Encrypt encrypt = this.encrypt;
                String encryptText = Encrypt.getEncryptText(encryptKey);
                paramMap.put("encryptText", encryptText);
                this.e10ProjectPubUtil.updateJarVersion(paramMap);
            }
        } catch (Exception e) {
            log.info("action执行异常！:{}" + e);
            // The caller gets only message "0"; the exception text is not put into the result.
            res.put("message", "0");
            return res;
        }
        res.put("message", "1");
        return res;
    }

}
