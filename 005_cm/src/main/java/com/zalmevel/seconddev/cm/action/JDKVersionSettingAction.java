/*
 * Reads the system version (ce_sysversion) and patch version (bdbbb) from the fto_60 form row
 * linked to the request, and writes a derived CE_jdk value back to the same row. RequestIdUtil
 * maps the request id to the form's data id. The row is read with workflowQueryOne and updated
 * with workflowExecute. The returned map carries message "1" on success, or "0" when any step
 * throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_jDKVersionSettingAction")
@Deprecated
public class JDKVersionSettingAction implements EsbRpcRemoteInterface {

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private static final Logger log = LoggerFactory.getLogger(JDKVersionSettingAction.class);


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try {
            String requestid = (String) params.get("requestid");
            // All three start at 0, so when no row is found CE_SysVersion stays 0 and the update
            // below is skipped.
            int CE_SysVersion = 0;
            int CE_PatchVersion = 0;
            int jdk_VersionId = 0;
            String dataId = requestIdUtil.getDataId(requestid);
            String sql = "select ce_sysversion,bdbbb from fto_60 where id = ? ";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            if (rowMap != null) {
                CE_SysVersion = Util.getIntValue((String) rowMap.get("ce_sysversion"));
                CE_PatchVersion = Util.getIntValue((String) rowMap.get("bdbbb"));
            }
            // Only a positive system version leads to a write; otherwise the row is left untouched
            // and the call still reports message "1".
            if (CE_SysVersion > 0) {
                // For example, sysversion 60 or higher gives 2, and 57 with patch 280 gives 2.
                // Sysversion 57 with patch 279, or 58, leaves 0, and that 0 is still written to
                // CE_jdk.
                if (CE_SysVersion >= 60 || (CE_SysVersion == 57 && CE_PatchVersion >= 280)) {
                    jdk_VersionId = 2;
                }
                String updateSql = "update fto_60 set CE_jdk = ?  where id = ? ";
                cmDataQueryUtil.workflowExecute(updateSql, new Object[]{Integer.valueOf(jdk_VersionId), dataId});
            }
        } catch (Exception e) {
            // Any failure, including a ClassCastException when a column value is not a String,
            // becomes message "0" instead of propagating.
            log.error("===:{}", e);
            res.put("message", "0");
            return res;
        }
        res.put("message", "1");
        return res;
    }
}
