/*
 * Records that a demo installation or upgrade package was used for a customer, but only when the
 * package name continues the numbering stored on that customer's demo record. The execute method
 * gets the document name from the doc RPC helper and loads the customer's live demo record. It
 * then asks isupdate to compare the three-digit numbers at the end of the new and stored names.
 * Only for type 1 with a number exactly one higher does it overwrite the stored package name, user
 * and date, and insert a log row through the remote data service.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/demoOperation")
@WeaPermission(publicPermission = true)
public class DemoOperationController {
    private final Logger logger = LoggerFactory.getLogger(DemoOperationController.class);

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private CmDocRpcUtil cmDocRpcUtil;

    /**
     * Needs a logged-in user; form fields that are absent are read as empty strings or null.
     */
    @PostMapping(value = "/execute")
    public JSONObject execute(@RequestParam Map<String, Object> params) {
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        if (user == null)
            return null;

        String customerId = Util.null2String(params.get("customerId"));
        String docId = Util.null2String(params.get("docId"));
        // docId must be numeric, because Long.valueOf throws on an empty or non-numeric value
        // before any query runs.
        String docName = cmDocRpcUtil.getDocName(Long.valueOf(docId), user.getTenantKey4Im());

        int type = Util.getIntValue((String) params.get("type"));
        String lastUsePersonId = user.getUserId() + "";
        String lastUseDate = TimeUtil.getCurrentDateString();

        // If no live record matches, map is null and the method returns without writing anything.
        String sql = "select *  from uf_CE_CustomerDemoRecord where (deleted=0 or deleted is null) and is_delete = 0 and customerId = ? order by id";
        Map<String,Object> map  = cmDataQueryUtil.ebQueryOne(sql,customerId);
        if (map!=null) {//更新
            String id = Util.null2String(map.get("id")) ;
            //判断文件名中最后的数字，与当前保存文件名中最后的数字差一
            //如果是安装包/更新包 则需要判断文件名信息与最新的安装包/更新包文档名差一
            String installUpgrade = Util.null2String(map.get("installUpgrade"));
            // installUpgrade holds the last recorded package name, so status 1 means docName is
            // its direct successor.
            int status = isupdate(docName,installUpgrade,type);

            // For type 2, isupdate can also return 1 or 2, but this branch writes only for type 1.
            if( type==1 && status==1 ){
                sql ="update CE_CustomerDemoRecord set installUpgrade= ? ,lastUsePersonId= ? ,lastUseDate= ? where id = ?";
                cmDataQueryUtil.ebExecute(sql,docName,lastUsePersonId,lastUseDate,id);
                Map<String, String> fieldNameValueMap = new HashMap<>();
                String tableName ="uf_CE_CustomerDemoRecordLog";
                String tenantKey4Im = user.getTenantKey4Im();
                fieldNameValueMap.put("baseId", (String) params.get("baseId"));
                fieldNameValueMap.put("customerId", customerId);
                fieldNameValueMap.put("systemPathId", (String) params.get("systemPathId"));
                fieldNameValueMap.put("serverIpId", (String) params.get("serverIpId"));
                fieldNameValueMap.put("dbname", (String) params.get("dbname"));
                fieldNameValueMap.put("username", (String) params.get("username"));
                fieldNameValueMap.put("password", (String) params.get("password"));
                fieldNameValueMap.put("docName", docName);
                fieldNameValueMap.put("lastUsePersonId", lastUsePersonId);
                fieldNameValueMap.put("lastUseDate", lastUseDate);
                fieldNameValueMap.put("otherRemark", (String) params.get("otherRemark"));
                fieldNameValueMap.put("useStatus", (String) params.get("useStatus"));
                // The log row carries the demo record id, so it can be tied back to the record
                // just updated.
                fieldNameValueMap.put("id", id);
                cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, fieldNameValueMap, tableName);
            }

        }

        // Every path returns null, including a successful write.
        return null;
    }

    /**
     * Returns 0 when either trimmed name is shorter than six characters; otherwise it compares the
     * three-digit numbers taken from the ends of the two names.
     */
    private int isupdate(String name1, String name2, int type){
        name1 = Util.null2String(name1).trim();
        name2 = Util.null2String(name2).trim();
        if(name1.equals("") || name2.equals("") || name1.length()<6 || name2.length()<6)
            return 0;
        String last1 = name1.substring(name1.length()-3);
        String last2 = name2.substring(name2.length()-3);
        // The pattern must match the whole three-character tail, so only tails such as 105 or a
        // minus sign plus two digits pass; a tail like zip goes to fallbackDigits.
        Pattern pattern = Pattern.compile("^-?[0-9]*");
        Matcher isNum = pattern.matcher(last1);
        if(!isNum.matches()){
            last1 = fallbackDigits(name1);
        }
        isNum = pattern.matcher(last2);
        if(!isNum.matches()){
            last2 = fallbackDigits(name2);
        }
        int num1 = Integer.parseInt(last1);
        int num2 = Integer.parseInt(last2);
        // Type 1 accepts only an exact successor: 105 after 104 gives 1, and 106 after 104 gives
        // 0.
        if(type==1){
            if(num1 == (num2+1))
                return 1;
            return 0;
        }
        // Type 2 gives 1 for an exact successor, 0 for a larger gap (107 after 104), and 2 for an
        // equal or lower number (104 or 103 after 104).
        if(type==2){
            if(num1 > (num2+1))
                return 0;
            if(num1 == (num2+1))
                return 1;
            return 2;
        }
        return 0;
    }

    /**
     * Takes the three characters before the last dot when at least three characters precede it and
     * the extension is at most four characters, so pkg_105.zip gives 105.
     */
    private String fallbackDigits(String name){
        int dot = name.lastIndexOf('.');
        if(dot >= 3 && dot > name.length()-6)
            return name.substring(dot-3, dot);
        // Otherwise drops the last three characters, so build105abc gives 105.
        return name.substring(name.length()-6,name.length()-3);
    }
}
