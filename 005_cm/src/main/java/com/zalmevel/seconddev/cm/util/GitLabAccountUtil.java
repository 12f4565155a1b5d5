/*
 * Returns the stored Git password for a login id from uf_GitAccount_1, skipping accounts marked
 * invalid.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GitLabAccountUtil {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * 获取Git账号密码
     */
    public String getGitAccountPass(String loginid){
        //返回的密码
        String password = "";
        //转义反斜杠和单引号，防止SQL注入
        String safeLoginid = loginid == null ? null : loginid.replace("\\", "\\\\").replace("'", "''");
        // Rows whose status1 is null count as valid. Only rows equal to
        // GitLabUtil.ACCOUNT_STTS_INVALID are excluded.
        String querySql = "select password1 from uf_GitAccount_1 where loginid = '" + safeLoginid + "' and (status1 is null or status1 <> " + GitLabUtil.ACCOUNT_STTS_INVALID + ")";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql);
        if (map != null){
            // With no matching row the empty string is returned. A null password1 becomes the text
            // "null" through concatenation.
            password = map.get("password1")+"";
        }
        return password;
    }

}
