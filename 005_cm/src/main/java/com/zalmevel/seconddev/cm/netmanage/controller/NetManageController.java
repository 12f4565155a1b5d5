/*
 * Serves three HTTP endpoints under /papi/secondev/cm/netmanage: a one-time code check that stamps
 * a workflow form's detail row as used, a GET that returns mapping rows as an AES-encrypted JSON
 * array, and a POST that decrypts its hex-encoded flag and data parameters and then lists, flags
 * or writes check results in uf_cussecchecklist. All database access goes through cmDataQueryUtil,
 * and employee ids are resolved to name, phone and email through hrmCommonRpcUtil. The key string
 * rnd is shared by both directions: replies go out through AES.encrypt and incoming parameters
 * come back through the local decrypt, so a client must use the same key on both sides.
 */
package com.zalmevel.seconddev.cm.netmanage.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.security.json.JSONArray;
import com.zalmevel.common.security.json.JSONObject;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.netmanage.service.impl.AES;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.MD5;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each handler reads raw request parameters or takes none, and returns a String body: plain JSON,
 * AES output or the literal "not support.".
 */
@RestController
@RequestMapping({"/papi/secondev/cm/netmanage"})
@WeaPermission(publicPermission = true)
public class NetManageController {

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private CustomerInfoComInfo customerInfoComInfo;

    // Read once when the class loads from the cm.netmanage.aesPassword setting, with a built-in
    // fallback when that setting is absent. The same value keys every encrypted reply and every
    // decrypted parameter.
    private static final String rnd = CmConstants.setting("cm.netmanage.aesPassword", "CHANGE_ME_AES_PASSWORD");

    private static final Logger log = LoggerFactory.getLogger(NetManageController.class);
    private final Logger logger = LoggerFactory.getLogger(NetManageController.class);

    /*
     * 获取对应映射应用类型
     * */
    private String getProtocol(String val) {
        // Maps a stored protocol code to its name, for example "1" gives "https". Any value
        // outside 0 to 3, including the empty string that null columns become, yields "".
        if ("0".equals(val)) {
            return "http";
        } else if ("1".equals(val)) {
            return "https";
        } else if ("2".equals(val)) {
            return "tcp";
        } else if ("3".equals(val)) {
            return "other";
        }
        return "";
    }

    /*
     * 获取代理应用类型
     * */
    private String getProxy(String val) {
        // Only code "0" has a proxy name; every other value, empty included, yields "".
        if ("0".equals(val)) {
            return "nginx";
        }
        return "";
    }


    /*
     * 访问校验接口
     * */
    @PostMapping(value = {"/securityCodeCheck"})
    public String securityCodeCheck(HttpServletRequest request) {
        // The caller's address from the servlet request is stored as use_ip when the code is
        // accepted.
        String clientAddr = request.getRemoteAddr();
        JSONObject json = new JSONObject();
        long requestid = Util.getLongValue(request.getParameter("requestid"));
        String uuidCode = Util.null2String(request.getParameter("uuidcode"));
        //查询校验码是否存在
        Map<String, Object> rs = cmDataQueryUtil.workflowQueryOne("select t1.id id from formtable_main_969 t1 join wfc_form_data t2 on t2.dataid = t1.form_data_id where t2.requestid = ? and t1.uuid_code = ? ",new Object[] { requestid , uuidCode });
        // The update runs only when a main form row matches both requestid and uuidcode. Otherwise
        // result "0" with a message is returned and nothing is written.
        if (rs != null) {
            long mainId = Util.getLongValue(rs.get("id") + "");
            //更新状态，标识已使用
            String updateSQL = "update formtable_main_969_dt1 set uuid_use_status = 1, use_date = ?, use_ip = ? where form_data_id = ? and uuid_code = ?";
            // The detail row is matched on mainId and the same code, and use_date is set to the
            // current time string. The reply is plain JSON, not encrypted.
            cmDataQueryUtil.workflowExecute(updateSQL,new Object[] { TimeUtil.getCurrentTimeString(), clientAddr, mainId , uuidCode});
            json.put("result", "1");
        } else {
            json.put("result", "0");
            json.put("msg", "code is not exists or invalid!");
        }
        return json.toString();
    }


    /*
     * 获取映射配置
     * */
    @GetMapping(value = {"/syncMapping"})
    public String syncMapping() {
        JSONArray arrays = new JSONArray();
        // Only rows whose sfgx is null or 1 are exported.
        String sql = "select id,sqr,dezrr,ktsj,sxsj,ym,yt,zt,gwxy,gwip,gwdk,tyrz,nwxy,nwip,nwdk,fwqfzr,proxy from formtable_main_89_dt1 where sfgx is null or sfgx = 1";
        List<Map<String, Object>> rsList = cmDataQueryUtil.workflowQueryList(sql);
        // One employee variable is reused for three lookups, and lastName and mobile are reset
        // before each. A person who is not found therefore yields empty strings instead of the
        // previous person's details.
        SimpleEmployee rc = null;
        if (rsList != null) {
            for (Map<String, Object> rs : rsList) {
                JSONObject json = new JSONObject();
                // The row id is sent as its MD5 string rather than as the raw number.
                json.put("dataId", new MD5().getMD5ofStr(Util.null2String(rs.get("id"))));
                rc = hrmCommonRpcUtil.getSimpleEmployee(Util.null2String(rs.get("sqr")));

                String lastName = "";
                String mobile = "";
                if (rc != null) {
                    lastName = rc.getName();
                    mobile = rc.getMobile();
                }
                json.put("manager", lastName);
                json.put("managerPhone", mobile);

                lastName = "";
                mobile = "";
                rc = hrmCommonRpcUtil.getSimpleEmployee(Util.null2String(rs.get("dezrr")));
                if (rc != null) {
                    lastName = rc.getName();
                    mobile = rc.getMobile();
                }
                json.put("secManager", lastName);
                json.put("secManagerPhone", mobile);


                json.put("startDate", rs.get("ktsj"));
                json.put("expireDate", rs.get("sxsj"));
                json.put("domain", rs.get("ym"));
                json.put("memo", rs.get("yt"));
                // Any zt value other than exactly "0", null and empty included, is reported as
                // enabled.
                json.put("isEnable", !"0".equals(Util.null2String(rs.get("zt"))));
                json.put("wlanProtocol", getProtocol(Util.null2String(rs.get("gwxy"))));
                json.put("wlanIp", rs.get("gwip"));
                // The column is concatenated with "" before parsing, so a null column reaches
                // getIntValue as the text "null".
                json.put("wlanPort", Util.getIntValue(rs.get("gwdk") + ""));

                // isCas is true only for the exact value "1", unlike isEnable, which defaults to
                // true.
                json.put("isCas", "1".equals(Util.null2String(rs.get("tyrz"))));
                json.put("lanProtocol", getProtocol(Util.null2String(rs.get("nwxy"))));
                json.put("lanIp", rs.get("nwip"));
                json.put("lanPort", Util.getIntValue(rs.get("nwdk") + ""));
                lastName = "";
                mobile = "";
                rc = hrmCommonRpcUtil.getSimpleEmployee(Util.null2String(rs.get("fwqfzr")));
                if (rc != null) {
                    lastName = rc.getName();
                    mobile = rc.getMobile();
                }
                json.put("computerManager", lastName);
                json.put("computerManagerPhone", mobile);
                json.put("proxy", getProxy(Util.null2String(rs.get("proxy"))));
                arrays.add(json);
            }
        }

        // The whole array is encrypted as one string; with no rows the plaintext is "[]".
        return AES.encrypt(arrays.toString(), rnd);
    }


    /*
     * 客户映射信息获取
     * 前置条件 sfgx 字段 为 null 或者 1 需要去同步。
     * */
    @PostMapping(value = {"/mappingCustomerInfo"})
    public String mappingCustomerInfo(HttpServletRequest request) {
        String tableName = "uf_cussecchecklist";
        String flag = request.getParameter("flag");
        if (flag != null) {
            // decrypt returns "" on most failures, so a flag that cannot be decrypted matches no
            // branch and the call ends with "not support.".
            flag = decrypt(flag, rnd, "UTF-8");
        }
        String data = request.getParameter("data");
        if (data != null) {
            data = decrypt(data, rnd, "UTF-8");
        }
        List<Long> cIds = new ArrayList<>();
        if ("query".equals(flag)) {  //查询接口
            JSONArray arrays = new JSONArray();
            // The sfty = 0 filter means isStopUse is always 0 in this output. Rows stay listed
            // until updateStatus sets their sfgx to 0.
            String sql = "select id,khmc,sfdxtx,xtfwdz,xtlx,xtzx,sfty from " + tableName + " WHERE (sfgx = 1 or sfgx is null) AND sfty = 0";
            List<Map<String, Object>> rsList = cmDataQueryUtil.ebQueryList(sql);
            if (rsList != null) {
                for (Map<String, Object> rs : rsList) {
                    JSONObject json = new JSONObject();
                    json.put("dataId", Util.null2String(rs.get("id")));
                    // Customer ids are collected in row order. A customer on several rows appears
                    // several times and is resolved once per occurrence.
                    cIds.add(Util.getLongValue(rs.get("khmc") + ""));
                    json.put("customerId", Util.getLongValue(rs.get("khmc") + ""));
                    json.put("customerName", customerInfoComInfo.getCustomerInfoname(rs.get("khmc") + ""));
                    json.put("isMsgRemind", Util.getIntValue(rs.get("sfdxtx") + ""));
                    json.put("systemAccessAddr", rs.get("xtfwdz"));
                    json.put("systemType", Util.getIntValue(rs.get("xtlx") + ""));
                    json.put("systemAttribute", Util.getIntValue(rs.get("xtzx") + ""));
                    json.put("isStopUse", Util.getIntValue(rs.get("sfty") + ""));
                    // The first-manager fields start as null and are filled in the merge loop
                    // below. The second-manager fields stay null in every reply.
                    json.put("firstManager", null);
                    json.put("firstManagerPhone", null);
                    json.put("firstManagerEmail", null);
                    json.put("secondManager", null);
                    json.put("secondManagerPhone", null);
                    json.put("secondManagerEmail", null);
                    arrays.add(json);
                }
            }

            Map<String, Object> rs = null;
            List<Map<String, Object>> dutyPerson = new ArrayList<>();
            // For each customer the contact comes from the first source that yields an employee:
            // the principal table, then the project manager, then the customer's own manager. ok
            // stops the later sources from running.
            for (Long cid : cIds) {
                boolean ok = false;
                /*
                 * 客户密码本 开发负责人
                 * */
                rs = cmDataQueryUtil.ebQueryOne("select principalId from uf_CS_CustomerPrincipal where customerid = " + cid);
                if (rs != null) {
                    Map<String, Object> map = new HashMap<>();
                    long kffzrId = Util.getLongValue(rs.get("principalId") + "");
                    // A parsed id of -1 skips the employee lookup, so the next source is tried.
                    if (kffzrId != -1) {
                        try {
                            // If the lookup returns null, the getMobile call throws inside the
                            // try. The exception is logged, ok stays false and the next source is
                            // tried.
                            SimpleEmployee rci = hrmCommonRpcUtil.getSimpleEmployee(kffzrId);

                            String mobile = rci.getMobile();
                            String name = rci.getName();
                            String email = rci.getEmail();
                            map.put("cid", cid);
                            map.put("mobile", mobile);
                            map.put("name", name);
                            map.put("email", email);
                            dutyPerson.add(map);
                            ok = true;
                        } catch (Exception e) {
                            log.error("接口异常", e);
                        }
                    }
                }
                if (!ok) {
                    /*
                     * 项目项目经理
                     * */
                    rs = cmDataQueryUtil.taskQueryOne("select m.manager manager from mainline m left join mainline_form_data  mfd on mfd.mainline_id = m.id left join proj_pms_base  ppb on ppb.form_data_id = mfd.form_data_id  where ppb.rel_custom =  '" + cid + "'");
                    if (rs != null) {
                        Map<String, Object> map = new HashMap<>();
                        long kffzrId = Util.getLongValue(rs.get("manager") + "");
                        if (kffzrId != -1) {
                            try {
                                SimpleEmployee rci = hrmCommonRpcUtil.getSimpleEmployee(kffzrId);
                                String mobile = rci.getMobile();
                                String name = rci.getName();
                                String email = rci.getEmail();
                                map.put("cid", cid);
                                map.put("mobile", mobile);
                                map.put("name", name);
                                map.put("email", email);
                                dutyPerson.add(map);
                                ok = true;
                            } catch (Exception e) {
                                log.error("系统异常", e);

                            }
                        }
                    }
                }
                if (!ok) {
                    /*
                     * 客户经理
                     * */
                    Object[] params = {cid};
                    rs = cmDataQueryUtil.crmQueryOne("select manager from customer where id = ? ", params);
                    if (rs != null) {
                        Map<String, Object> map = new HashMap<>();
                        long kffzrId = Util.getLongValue(rs.get("manager") + "");
                        if (kffzrId != -1) {
                            try {
                                SimpleEmployee rci = hrmCommonRpcUtil.getSimpleEmployee(kffzrId);
                                String mobile = rci.getMobile();
                                String name = rci.getName();
                                String email = rci.getEmail();
                                map.put("cid", cid);
                                map.put("mobile", mobile);
                                map.put("name", name);
                                map.put("email", email);
                                dutyPerson.add(map);
                                ok = true;
                            } catch (Exception e) {
                                log.error("系统异常", e);
                            }
                        }
                    }
                }
            }

            // Every contact is matched against every array element by customerId. All rows of the
            // same customer get the same first-manager fields.
            for (Map<String, Object> map : dutyPerson) {
                long id = Long.parseLong(map.get("cid") + "");
                // String.valueOf turns a null phone, name or email into the text "null" in the
                // reply.
                String mobile = String.valueOf(map.get("mobile"));
                String name = String.valueOf(map.get("name"));
                String email = String.valueOf(map.get("email"));

                for (int i = 0; i < arrays.size(); i++) {
                    JSONObject jsonObject = arrays.getJSONObject(i);
                    long customerId = Long.parseLong(jsonObject.get("customerId") + "");
                    if (customerId == id) {
                        jsonObject.put("firstManager", name);
                        jsonObject.put("firstManagerPhone", mobile);
                        jsonObject.put("firstManagerEmail", email);
                    }
                }
            }


            return AES.encrypt(arrays.toString(), rnd);
        } else if ("updateStatus".equals(flag)) { //更新
            // data is a comma-separated list of ids. Each id gets sfgx = 0, which removes it from
            // later query results. Empty data falls through to "not support.".
            if (data != null && !data.equals("")) {
                JSONObject json = new JSONObject();
                List<String> idStr = Arrays.asList(data.split(","));
                List<Long> ids = new ArrayList<>();
                for (String id : idStr) {
                    String sql = "update " + tableName + " set sfgx = 0 where id = ?";
                    cmDataQueryUtil.ebExecute(sql, new Object[]{id});
                }
                json.put("result", true);
                // The reply is true whenever data is non-empty, whatever the updates affected.
                return AES.encrypt(json.toString(), rnd);
            }
        } else if ("updateResult".equals(flag)) {
            if (data != null && !"".equals(data)) {
                JSONObject json = new JSONObject();
                // data must be a JSON array of objects carrying dataId, checkResult, checkTime,
                // riskLevel and solution. Each object updates its row in a separate statement.
                JSONArray d = JSONArray.fromObject(data);
                for (int i = 0; i < d.size(); i++) {
                    JSONObject jsonObject = d.getJSONObject(i);
                    //检测结果
                    int jcjg = Util.getIntValue(jsonObject.getString("checkResult"), 2);
                    //自动检测时间
                    String zjjcsj = Util.null2String(jsonObject.getString("checkTime"));
                    //风险级别
                    int yjjb = Util.getIntValue(jsonObject.getString("riskLevel"), -1);
                    //异常处理方式
                    String ycclfs = Util.null2String(jsonObject.getString("solution"));
                    long id = Util.getLongValue(jsonObject.getString("dataId"));
                    String sql = "update " + tableName + " set jcjg = ?,zjjcsj = ? ,yjjb= ?, ycclfs= ? where id = ? ";
                    Object[] updateParams = new Object[]{jcjg, zjjcsj, yjjb, ycclfs, id};
                    cmDataQueryUtil.ebExecute(sql, updateParams);
                }
                json.put("result", true);
                return AES.encrypt(json.toString(), rnd);
            }
        }
        // Reached for an unknown or missing flag, and for updateStatus or updateResult calls with
        // empty data.
        return "not support.";
    }

    private static String decrypt(String content, String password, String charsetType) {
        byte[] result = null;
        // The hex parsing runs outside the try. A non-hex character therefore throws out of
        // decrypt to the endpoint instead of returning "".
        byte[] decryptFrom = parseHexStr2Byte(content);
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // The generator is seeded with the password's bytes in the platform default charset
            // before any output is drawn. That makes the 128-bit key generated below the same for
            // the same password, which is what lets decryption match the client's encryption.
            secureRandom.setSeed(password.getBytes());
            //初始化算法
            kgen.init(128, secureRandom);
            //生成密钥
            SecretKey secretKey = kgen.generateKey();
            //获取二进制密钥编码形式
            byte[] enCodeFormat = secretKey.getEncoded();
            // The key is rebuilt on every call; nothing is cached between requests.
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            //创建密码器
            Cipher cipher = Cipher.getInstance("AES", "SunJCE");
            //用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The bare "AES" name from SunJCE means ECB mode with PKCS5 padding. A wrong key, bad
            // padding or the null array from empty input throws here and ends in "".
            result = cipher.doFinal(decryptFrom);
            return result == null ? "" : new String(result, charsetType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 解密 将十六进制的字符串转化为byte数组
     */
    private static byte[] parseHexStr2Byte(String hexStr) {
        // An empty string yields null. decrypt then fails inside its try and returns "".
        if (hexStr.length() < 1) {
            return null;
        }
        // Two hex characters make one byte; with an odd length the last character is dropped.
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            // Each nibble is parsed on its own and the two are combined. For example "0aff" gives
            // 0*16+10 = 10 and 15*16+15 = 255, and casting 255 to byte stores -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }


}
