/*
 * Validates a patch (KB) application form in fto_94 before submission and rejects it by throwing a
 * RuntimeException with a user-facing message. The public execute wraps the private
 * execute(String). It returns status true with message "1" when validation passes, and status
 * false with the exception's message otherwise. The checks depend on updatetype. For "0" and "2",
 * the requested KB (patchversion2) is compared with the newest released KB of the requested system
 * version and with the customer's current KB (patchversion). For "1", the selected non-standard
 * ids in textvalue3 are checked and the KB field must be empty. Any other updatetype passes
 * unchecked.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_kBApplyCheckAction")
public class KBApplyCheckAction implements EsbRpcRemoteInterface {

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private static final Logger log = LoggerFactory.getLogger(KBApplyCheckAction.class);

    /**
    * @description: KB申请校验
    * @param params
    * @return: java.util.Map<java.lang.String,java.lang.Object>
    */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        // status starts true and is changed only in the catch, so a passing check returns status
        // true with message "1".
        res.put("status", true);
        try {
            String requestid = Util.null2String(params.get("requestid"));
            this.execute(requestid);
        } catch (Exception e) {
            log.error("===e:{}", e);
            res.put("status", false);
            // The validation's error text becomes the response message shown to the user.
            res.put("message", e.getMessage());
            return res;
        }
        res.put("message", "1");
        return res;
    }

    /**
    * @description: 校验补丁申请表单数据，不通过时抛出异常
    * @param requestid
    * @return: void
    */
    private void execute(String requestid) {
        //补丁申请
        String dataId = requestIdUtil.getDataId(requestid);
        String updatetype = "";
        String patchversion = "";
        // sysversion2 is a Long so that Objects.equals can compare it with the Long constants in
        // CmConstants; it stays null when no row is found.
        Long sysversion2 = null;
        String patchversion2 = "";
        String fbids = "";
        String sql = "SELECT t.resource_n , t.Customer , t.data1 ,t.textvalue1 ,t.textvalue3 , t.updatetype ,t.sysversion ,t.patchversion , t.sysversion2 ,t.patchversion2 FROM   fto_94 t  WHERE  t.id = ?";
        Object[] workflowQueryParams = new Object[]{dataId};
        Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, workflowQueryParams);
        if (rowMap != null) {
            updatetype = Util.null2String(rowMap.get("updatetype"));
            // The value is turned into text with + "" before parsing, so a null column reaches
            // getLongValue as the text "null".
            sysversion2 = Util.getLongValue(rowMap.get("sysversion2") + "");
            patchversion2 = Util.null2String(rowMap.get("patchversion2"));
            patchversion = Util.null2String(rowMap.get("patchversion"));
            fbids = Util.null2String(rowMap.get("textvalue3"));
        }
        log.info("updatetype:{}", updatetype);
        //升级类型为 0 或 2 时校验KB版本
        if ("0".equals(updatetype) || "2".equals(updatetype)) {
            //申请系统版本下已发布的最新KB
            String kbMaxName = "";
            String kbMaxId = "";
            Object[] kbMaxQueryParams = new Object[]{sysversion2};
            // The subquery takes the greatest name1 among released (release1 = 1) versions of the
            // requested system, skipping the name '无'. MAX compares name1 as text, so "latest"
            // means greatest in the database's string ordering.
            String kbMaxSql = " SELECT  t.id ,t.name1 , t2.sysVersionId FROM uf_ce_patchversion t JOIN ( SELECT MAX(name1) name1, sysVersionId FROM  uf_CE_PatchVersion  WHERE  sysVersionId = ? AND name1 <> '无' AND release1 = 1   GROUP BY sysVersionId ) t2 ON t.name1 = t2.name1 ";
            Map<String, Object> rowMap1 = cmDataQueryUtil.ebQueryOne(kbMaxSql, kbMaxQueryParams);
            if (rowMap1 != null) {
                kbMaxId = Util.null2String(rowMap1.get("id"));
                kbMaxName = Util.null2String(rowMap1.get("name1"));
            }
            Long E8_SysversionId = CmConstants.sysVersionId_E8;
            Long E9_SysversionId = CmConstants.sysVersionId_E9;
            // Only for the two system versions in CmConstants must the requested KB be the latest.
            // For example, if the latest released KB id is 501 and the form asks for 498,
            // submission is refused. Other system versions skip this check and go to the
            // same-as-current check.
            if ((Objects.equals(sysversion2, E8_SysversionId) || Objects.equals(sysversion2, E9_SysversionId)) && !kbMaxId.equals(patchversion2)) {
                String applyKBName = "";
                String sql2 = "SELECT name1  FROM uf_ce_patchversion where id = ? ";
                Object[] queryParams = new Object[]{patchversion2};
                Map<String, Object> rowMap12 = cmDataQueryUtil.ebQueryOne(sql2, queryParams);
                if (rowMap12 != null) {
                    // These names are looked up only to build a readable error; a missing row
                    // leaves the name empty.
                    applyKBName = (String) rowMap12.get("name1");
                }
                String applySysName = "";
                Object[] queryParams3 = new Object[]{sysversion2};
                String sql3 = "SELECT name1  FROM uf_ce_sysversion where id =  ?";
                Map<String, Object> rowMap2 = cmDataQueryUtil.ebQueryOne(sql3, queryParams3);
                if (rowMap2 != null) {
                    applySysName = (String) rowMap2.get("name1");
                }
                String errMsg = "申请的KB版本(" + applyKBName + ")，不是申请的系统版本(" + applySysName + ")的最新KB(" + kbMaxName + ")，不允许提交！";
                throw new RuntimeException(errMsg);
            } else {
                // Reached when the latest-KB rule does not fire, including an E8/E9 request for
                // exactly the latest KB. Asking for the customer's current KB id is refused.
                if (StringUtils.equals(patchversion2, patchversion)) {
                    throw new RuntimeException("申请的KB版本(id=" + patchversion2 + ")与客户当前KB版本相同！");
                }
            }
        } else if ("1".equals(updatetype)) {
            //非标申请校验
            if (StringUtils.isBlank(fbids)) {
                String errMsg = "您选择的升级类型为：【非标配功能申请】，请使用Google浏览器打开流程页面，并勾选需要申请的非标。";
                throw new RuntimeException(errMsg);
            } else {
                // For example, "3000000000,3000000001" passes, while "12" or "abc" in the list
                // fails on the first bad id, and the message names that id.
                String[] fbArr = fbids.split(",");
                for (String fbid : fbArr) {
                    //非标ID需大于int最大值，无法解析或不大于该值的视为非法
                    if (Util.getLongValue(fbid, -1L) <= Integer.MAX_VALUE) {
                        String errMsg = "您选择的升级类型为：【非标配功能申请】，识别到非法的非标ID【" + fbid + "】,请使用Google浏览器打开流程页面，并勾选需要申请的非标。";
                        throw new RuntimeException(errMsg);
                    }
                }
            }
            // This runs only after every id has passed, so a form with a bad id reports the id
            // problem first.
            if (StringUtils.isNotBlank(patchversion2)) {
                String errMsg = "您选择的升级类型为：【非标配功能申请】，”申请Ecology版本“和”申请KB补丁版本“两个字段需为空。";
                throw new RuntimeException(errMsg);
            }
        }
    }


}
