/*
 * Handles an ESB call for a workflow request by reading that request's form row (product,
 * department, applicant, customer) and choosing customer-service staff to write back into the
 * form. Staff come first from the customer's existing principals within one subcompany; failing
 * that, the applicant if the config table lists them; failing that, config rows for the product,
 * matched either by department or by a rotation pointer kept in the dqfzkf column. In the fallback
 * paths each chosen person is granted participant sharing on the customer, and the assignees are
 * inserted as customer principals. Any exception makes the returned status "fail".
 */
package com.zalmevel.seconddev.customerservice.esb.scheduled;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.crm.share.EntryType;
import com.zalmevel.teams.crm.share.ShareEntry;
import com.zalmevel.teams.crm.share.ShareType;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.crm.RemoteCrmShareEntryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qysContractAction")
public class QysContractAction implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(QysContractAction.class);

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @RpcReference
    private RemoteCrmShareEntryService remoteCrmShareEntryService;

    @Override
    public Map<String, Object> execute(Map<String, Object> paraMap) {

        String status = "success";
        try {
            log.error("================================>>>>>>");
            String requestid = (String) paraMap.get("requestid");
            log.error("requestid:{}",requestid);
            log.error("<<<<<===============================");
            // Parsing to long and back rejects non-numeric ids, since the NumberFormatException is
            // caught below as "fail", and drops leading zeros, so "007" becomes "7".
            requestid = String.valueOf(Long.parseLong(requestid));

            // These defaults stay in place when no form row is found, leaving crmid empty.
            int xgcp = -1;
            int bm = -1;
            int sqr = -1;
            String crmid = "";
            Map<String, Object> formData = cmDataQueryUtil.workflowQueryOne("select xgcp, bm, sqr, crm from formtable_main_1107 where id = (select dataid from wfc_form_data where requestid = '"+requestid+"')");
            log.error("formData:{}",formData);
            if (formData != null) {
                // The casts assume the driver returns these columns as Integer and String; any
                // other type throws ClassCastException, which ends in "fail".
                xgcp = (int) formData.get("xgcp");
                bm = (int) formData.get("bm");
                sqr = (int) formData.get("sqr");
                crmid = (String) formData.get("crm");
            }

            String fzkf = "";
            String csr = "";

            for (Map.Entry<String, Object> entry : paraMap.entrySet()) {
                log.error("key:{},value:{}",entry.getKey(),entry.getValue());
            }

            // 1. 获取cm数据，参与人
            List<Map<String, Object>> principals = cmDataQueryUtil.queryList("select t1.principalId, t1.customerId FROM uf_CS_CustomerPrincipal t1, " +
                    "(select e.id, d.subcompanyid\n" +
                    "from eteams.employee e,\n" +
                    "     eteams.department d\n" +
                    "where e.department = d.id and d.subcompanyid = 9081413488803384317) t2 where t1.principalId = t2.id\n" +
                    "and t1.customerid = "+crmid, "weaver-ebuilder-form-service");
            log.error("principals:{}",principals);
            for (Map<String, Object> map : principals) {
                // Each id is appended with a leading comma, so ids 5 and 8 give ",5,8", which the
                // next step trims to "5,8".
                fzkf = fzkf + "," +Util.null2String(map.get("principalId"));
            }
            fzkf = fzkf.length() > 0? fzkf.substring(1): fzkf;

            String tablename = "formtable_main_1107";


            // On this branch only cskf is updated, with no sharing grants and no principal
            // inserts.
            if(fzkf.length() > 0){
                String updateSql = "UPDATE " + tablename + " SET cskf = '" + fzkf + "' WHERE id = (select dataid from wfc_form_data where requestid = '"+requestid+"')";
                cmDataQueryUtil.worflowExecute(updateSql);
            }else {
                // 2. 负责人自行分配
                Map<String, Object> applicantConfig = cmDataQueryUtil.queryOne("SELECT id FROM uf_htlccslb WHERE fzkf like '%" + sqr + "%' limit 1", "weaver-ebuilder-form-service");
                log.error("applicantConfig:{}",applicantConfig);
                if (applicantConfig != null && !applicantConfig.isEmpty()) {
                    // The applicant becomes the only assignee, and csr stays empty.
                    fzkf = sqr + "";
                } else {
                    // 3. 根据配置表分配客服
                    List<Map<String, Object>> configs = cmDataQueryUtil.queryList("SELECT id,csr,fzkf,dqfzkf,fpfs,bm FROM uf_htlccslb WHERE pt = '" + xgcp + "'", "weaver-ebuilder-form-service");
                    log.error("configs:{}",configs);
                    // Every qualifying row overwrites csr and fzkf, so the last matching row wins.
                    for (Map<String, Object> config : configs) {
                        log.error("config:{}",config);
                        String fpfs = Util.null2String(config.get("fpfs"));
                        // With fpfs "1" a row applies only when its bm equals the form's
                        // department; its full fzkf list is taken as is.
                        if (fpfs.equals("1")) {
                            int bm2 = Util.getIntValue((String) config.get("bm"));
                            if (bm2 == bm) {
                                csr = Util.null2String(config.get("csr"));
                                fzkf = Util.null2String(config.get("fzkf"));
                            }
                        } else if (fpfs.equals("0")) {
                            String id = Util.null2String(config.get("id"));
                            csr = Util.null2String(config.get("csr"));
                            fzkf = Util.null2String(config.get("fzkf"));
                            String dqfzkf = Util.null2String(config.get("dqfzkf"));

                            // Round robin picks the entry after dqfzkf. With "a,b,c": dqfzkf "b"
                            // gives "c", "c" wraps to "a", and an unknown or empty value gives
                            // "a". The chosen id is saved back as dqfzkf so the next request gets
                            // the following one.
                            List<String> fzkfs = com.zalmevel.common.formula.util.Util.TokenizerString(fzkf, ",");
                            if (fzkfs.size() > 0) {
                                int index = fzkfs.indexOf(dqfzkf);
                                if (index == -1) {
                                    fzkf = fzkfs.get(0);
                                } else {
                                    if (index == fzkfs.size() - 1) {
                                        fzkf = fzkfs.get(0);
                                    } else {
                                        fzkf = fzkfs.get(index + 1);
                                    }
                                }
                                cmDataQueryUtil.execute("UPDATE uf_htlccslb SET dqfzkf = '" + fzkf + "' WHERE id = '" + id + "'","weaver-ebuilder-form-service");

                            }

                        }
                    }
                }
                // This runs even when both values are empty, and it clears the form fields in that
                // case.
                cmDataQueryUtil.worflowExecute("UPDATE formtable_main_1107 SET cskf = '" + fzkf + "', cskfry =  '" + csr + "' WHERE id = (select dataid from wfc_form_data where requestid =" + requestid + ")");

                if (fzkf.length() > 0) {
                    // fzkf can hold several ids, such as a department row's whole list; each one
                    // is shared and recorded.
                    String[] fzkfs = tokenizerString(fzkf, ",");
                    String oldfzkf = "";
                    Map<String, Object> principal = cmDataQueryUtil.queryOne("SELECT principalId FROM uf_CS_CustomerPrincipal WHERE customerId = '" + crmid + "'" ,"weaver-ebuilder-form-service");
                    if (principal != null) {
                        oldfzkf = (String) principal.get("principalId");
                    }
                    oldfzkf = oldfzkf.length() > 0 ? oldfzkf.substring(1) : oldfzkf;

                    for (String kf : fzkfs) {
                        // Sharing is granted before the principal row is inserted for each id.
                        addShare(crmid, kf);
                        cmDataQueryUtil.execute("INSERT INTO uf_CS_CustomerPrincipal(customerId,principalId) VALUES('" + crmid + "','" + kf + "')","weaver-ebuilder-form-service");

                    }

                }

                // People in csr get sharing only, with no principal rows.
                if (csr.length() > 0) {
                    String[] csrs = tokenizerString(csr, ",");

                    for (String cs : csrs) {
                        addShare(crmid, cs);
                    }
                }
            }

        }catch (Exception e){
            // Any failure, whether from parsing, casting or a query, changes the status to "fail".
            e.printStackTrace();
            status = "fail";
        }
        Map<String, Object>  result = new HashMap<>();
        result.put("status", status);
        return result;
    }

    /**
     * Reads user ry's permission level on customer crmid and, when it is below 2, saves a level-3
     * participants share entry for that user. A non-numeric id is only logged and skipped; other
     * exceptions go up to execute.
     */
    private void addShare(String crmid,String ry) {
        try {
            int sharelevel = remoteCrmShareEntryService.getPermission(Long.valueOf(ry), Long.valueOf(crmid), "t7akvdnf84");
            if (sharelevel < 2) {
                remoteCrmShareEntryService.saveShareEntry(new ShareEntry(0L, Long.valueOf(crmid), Long.valueOf(ry), 3, EntryType.user, EntityType.customer, ShareType.participants));
            }
        } catch (NumberFormatException e) {
            log.error("添加权限失败!");
        }

    }
    /**
     * Each character in delim is a separator, and empty tokens are skipped, so "a,,b" gives
     * ["a","b"] and "" gives an empty array.
     */
    private  static String[] tokenizerString(String str, String delim) {
        // 首先判断字符串是否为null
        if (str == null) {
            // Callers here only pass non-null strings, so the null result is never iterated.
            return null;
        }

        // 使用StringTokenizer分割字符串
        StringTokenizer st = new StringTokenizer(str, delim);

        // 创建一个字符串数组来存储分割结果
        String[] result = new String[st.countTokens()];

        // 遍历分割结果，并将其存储到数组中
        int i = 0;
        while (st.hasMoreTokens()) {
            result[i++] = st.nextToken();
        }

        // 返回分割结果数组
        return result;
    }
}
