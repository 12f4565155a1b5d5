/*
 * Creates or resets an SVN account for one employee. It looks up the employee's login name and
 * builds a random lowercase password whose length comes from the uf_cm_constants table, defaulting
 * to 6. It then posts an encrypted addAccount request to a JSP under the local public URL. When
 * the reply's result is "0", the uf_svnAccount row for that login is updated or inserted. The
 * caller gets a map whose isok is "0" on success and "1" on any failure, with msg naming the
 * account and the outcome.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.CreateAccountService;
import com.zalmevel.seconddev.cm.util.Encrypt;
import com.zalmevel.seconddev.cm.util.RestoreUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CreateAccountServiceImpl implements CreateAccountService {

    private final Logger logger = LoggerFactory.getLogger(CreateAccountServiceImpl.class);
    @Autowired
    Encrypt encrypt;

    @Autowired
    DataSetService dataSetService;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private RestoreUtil upgradeUtil;

    @Autowired
    private CMRemotePassportService cmRemotePassportService;

    @Override
    public Map<String, Object> createAccount(String hrmid, String type) {
        String localurl = Util.null2String(CmConstants.localpublicurl);
        HashMap<String, Object> infojson = new HashMap<String, Object>();
        // An empty id stops here, before any lookup or request.
        if (hrmid.equals("")) {
            infojson.put("isok", "1");
            infojson.put("msg", "人员id为空！");
            return infojson;
        }
        // A type of "1" maps to the group "test" and any other value maps to "dev". That group
        // name is sent to the endpoint and stored in all three groups columns.
        type = type.equals("1") ? "test" : "dev";
        String lastname = "";
        String dept = "";
        String iszb = "0";
        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(hrmid);
        // This login name is both the loginId sent in the request and the loginid key of the
        // uf_svnAccount row.
        String account = cmRemotePassportService.findLoginName(simpleEmployee);
        String msg = "账号:" + account;
        logger.info("msg:{}", msg);
        // The key is derived from the user in the current context, not from the target employee.
        // encryptText is derived from that key, and both travel in the request map.
        long uniqueKey = encrypt.getUniqueKey((SimpleEmployee) UserContext.getCurrentUser());
        String encryptText = Encrypt.getEncryptText(uniqueKey);
        String ipsStr = "192.168.7.207,192.168.0.70,192.168.0.71";
        // The default of 6 applies when the constants table has no svnPasswordLength row.
        int svnPasswordLength = 6;
        String sql = "select value from uf_cm_constants where name='svnPasswordLength'";
        Map<String, Object> rowMap = cmDataQueryUtil.ebQueryOne(sql);
        if(rowMap != null){
            svnPasswordLength =  Util.getIntValue(rowMap.get("value").toString());
        }
        String password = getRandomChar(svnPasswordLength);
        // The data parameter is a JSON array holding a single account object with login, password,
        // group and employee id.
        JSONArray jArr = new JSONArray();
        JSONObject jObj = new JSONObject();
        jObj.put("loginId", account);
        jObj.put("pwd", password);
        jObj.put("groups", type);
        jObj.put("id", hrmid);
        jArr.put(jObj);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("encryptKey", uniqueKey);
        map.put("encryptText", encryptText);
        map.put("operation", "addAccount");
        map.put("svnIps", ipsStr);
        map.put("data", jArr.toString());
        String url = localurl + "/apply/cs/createUser/updateSVNAccount.jsp";
        String msgsvn = "";
        JSONObject msgjson;
        try {
            logger.info("url:{}", url);
            // Any failure here, or a reply that is no JSON object (an unreachable server gives ""),
            // is printed and returns the failure result to the caller.
            msgsvn = Util.null2String(upgradeUtil.sendPost(url, map));
            msgjson = new JSONObject(msgsvn);
        } catch (Exception e) {
            e.printStackTrace();
            msg += "，创建SVN账号失败";
            infojson.put("isok", "1");
            infojson.put("msg", msg);
            return infojson;
        }
        logger.info("msgsvn:{}", msgsvn);
        // Concatenating with "" makes a numeric 0 and a string "0" both match the success check
        // below.
        String result = msgjson.get("result") + "";
        logger.info("result:{}", result);
        if (result.equals("0")) {
            // The password is empty only when the configured length is zero or less, and in that
            // case "1" is stored.
            if ("".equals(password)) {
                password = "1";
            }
            String tableName = "uf_svnAccount";
            String sql_exsit = "SELECT * FROM " + tableName + " WHERE loginid = ?";
            // An existing row for the login is updated in place, overwriting the id and all three
            // password and group columns. Otherwise a new record is inserted.
            Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql_exsit, new Object[]{account});
            if (map1 != null) {
                String updateSql = "update "+ tableName + " SET id=?,pwd_70 =?,pwd_71 =?,pwd_207 =?" +
                        ",groups_70 =?,groups_71 =?,groups_207 =? WHERE loginid= ? ";
                cmDataQueryUtil.ebExecute(updateSql, new Object[]{hrmid, password, password, password, type, type, type, account});
            } else {
                Map<String, String> fieldNameValueMap = new HashMap<>();
                String tenantKey4Im = simpleEmployee.getTenantKey4Im();
                fieldNameValueMap.put("loginid", account);
                fieldNameValueMap.put("pwd_70", password);
                fieldNameValueMap.put("pwd_71", password);
                fieldNameValueMap.put("pwd_207", password);
                fieldNameValueMap.put("groups_70", type);
                fieldNameValueMap.put("groups_71", type);
                fieldNameValueMap.put("groups_207", type);
                //新增，底层会进行字段名称对字段键的转换
                cmRemoteSimpleDataService.insertRecord(simpleEmployee.getId(),tenantKey4Im,fieldNameValueMap,tableName);
            }
            msg += "，创建SVN账号成功";
            logger.info("msg:{}", msg);
            infojson.put("isok", "0");
            infojson.put("msg", msg);
            logger.info("infojson:{}", JSON.toJSONString(infojson));
            return infojson;
        } else {
            // Any result other than "0" counts as failure, and no table row is written.
            msg += "，创建SVN账号失败";
            infojson.put("isok", "1");
            infojson.put("msg", msg);
        }
        return infojson;
    }

    /**
     * Each character is drawn with SecureRandom from the 36 digits and uppercase letters, and the
     * whole string is then lowercased, so the output uses 0-9 and a-z. A length of zero or less
     * gives an empty string.
     */
    public static String getRandomChar(int length){
        char[] chr=new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J',
                'K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
        int charNum = chr.length;
        SecureRandom random=new SecureRandom();
        StringBuffer buffer=new StringBuffer();
        for(int i=0;i<length;i++){
            buffer.append(chr[random.nextInt(charNum)]);
        }
        return buffer.toString().toLowerCase();
    }


}
