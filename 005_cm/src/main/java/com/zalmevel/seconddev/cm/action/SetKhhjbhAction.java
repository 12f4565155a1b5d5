/*
 * Builds a customer upgrade-path name for a workflow form and writes it to fto_60.KHSJBLJ. The
 * customer id is read from the form row, and the customer's name is fetched and trimmed. The path
 * is DuoYinDictionary's first letter for the name's first character, followed by the full name,
 * with ASCII and full-width parentheses removed. If a live uf_ce_customersystemrecord row already
 * has that path, a suffix is appended. message is "1" on success and "0" when any step throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service("esbRpcRemoteImpl_setKhhjbhAction")
public class SetKhhjbhAction implements EsbRpcRemoteInterface {


    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CustomerInfoComInfo customerInfoComInfo;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private DuoYinDictionary duoYinDictionary;


    private final static Logger log = LoggerFactory.getLogger(SetKhhjbhAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params){
        Map<String, Object> res = new HashMap<>();

        log.info("接受的参数信息 => {}", JSON.toJSONString(params));

        try {
            String requestid = (String) params.get("requestid");

            // Stays empty when the form row is missing, so the name lookup then runs with an empty
            // id.
            String customerId = "";
            //获取客户id
            String dataId = requestIdUtil.getDataId(requestid);
            String sql = "select * from fto_60 where id = ? ";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});


            if (rowMap != null) {
                log.info("devuser-rowMap:{}", JSON.toJSONString(rowMap));
                customerId = (String)rowMap.get("customer");

            }


            String customerName = customerInfoComInfo.getCustomerInfoname(customerId);
            customerName = StringUtils.trim(customerName);
            log.info(customerName);
            // An empty name passes "" to getFirstLetter, and a non-empty name passes only its
            // first character. For example, prefix P with the name "Foo（Ltd）" gives "PFooLtd"
            // after the loop below.
            String firstLetter = duoYinDictionary.getFirstLetter("".equals(customerName)?"":customerName.substring(0,1));
            String khsjblj=firstLetter+customerName;
            String[] replacechar = new String[]{"(", ")", "（", "）"};
            for (String c : replacechar) {
                khsjblj=khsjblj.replace(c,"");
            }

            // A record counts as existing only when deleted1 is 0 or null and is_delete is 0.
            String querySql = "select * from uf_ce_customersystemrecord where upgradepath1 = ? and (deleted1=0 or deleted1 is null) and is_delete= 0 ";
            //查找该客户是否已登记升级包号
            Map<String, Object> rs2 = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{khsjblj});
            // ObjectUtils.isEmpty treats both null and an empty map as "no existing record".
            if(!ObjectUtils.isEmpty(rs2)){
                khsjblj = khsjblj+"_已存在请改名";
            }

            // Single quotes are doubled because the value is concatenated directly into the SQL
            // text.
            String sql2 = "update fto_60 set KHSJBLJ ='" + khsjblj.replace("'", "''") + "' where id =" + dataId;

            // Runs through the generic execute with SourceType.LOGIC and a fixed source name,
            // unlike the workflowExecute calls used elsewhere in these actions.
            cmDataQueryUtil.execute(sql2, SourceType.LOGIC, "weaver-workflow-report-serviceworkflowreport");

        } catch (Exception e){
            log.error("===e:{}", e);
            res.put("message", "0");
            return res;
        }
        res.put("message", "1");

        return res;
    }
}
