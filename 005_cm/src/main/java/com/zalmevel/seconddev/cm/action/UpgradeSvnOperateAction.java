/*
 * Handles an SVN account request for one employee and one customer. It resolves the employee's
 * login name and reads the customer's SVN path and upgrade name. It then either returns the stored
 * SVN password, or makes sure a password exists, stores it, writes it into a workflow form and
 * posts an account payload to a remote SVN apply service. getCustomerSvnPath and getCustomerIp
 * supply the target name and the server address. onlyGetPassword and getHrmPassWord read
 * uf_svnAccount in the same column order, and addAccount and modifyCusAuth both delegate to
 * toJsonArrary to build a one-element payload. The result carries status "1" when the customer has
 * an SVN path and "0" otherwise.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.DataUtil;
import com.zalmevel.seconddev.cm.util.Encrypt;
import com.zalmevel.seconddev.cm.util.EtodoFileOrganizationUtil;
import com.zalmevel.seconddev.cm.util.HttpUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 升级平台添加svn工号自动获取OA密码
 * 增加和编辑权限的服务端脚本实现调用升级程序svn账号处理API
 */
@Service("cm_UpgradeSvnOperateAction")
public class UpgradeSvnOperateAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger logger = LoggerFactory.getLogger(UpgradeSvnOperateAction.class);
    @Autowired
    CMRemotePassportService cmRemotePassportService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private Encrypt encrypt;

    /**
     * Expects hrmId, customerId, operateType and requestId as strings, and a non-string value
     * fails the cast with ClassCastException. The employee lookup and login-name resolution run
     * before any branch, so they happen even for customers without SVN.
     */
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        String hrmId = (String) params.get("hrmId");
        String customerId = (String) params.get("customerId");
        String operateType = (String) params.get("operateType");
        String requestId = (String) params.get("requestId");
        logger.info("UpgradeSvnOperateAction的hrmId========" + hrmId);
        logger.info("UpgradeSvnOperateAction的customerId========" + customerId);
        logger.info("UpgradeSvnOperateAction的operateType========" + operateType);
        logger.info("UpgradeSvnOperateAction的requestId========" + requestId);
        SimpleEmployee hrm = hrmCommonRpcUtil.getSimpleEmployee(hrmId);
        String loginId = cmRemotePassportService.findLoginName(hrm);
        logger.info("UpgradeSvnOperateAction的loginId========" + loginId);
        Map<String, String> customerSvn = getCustomerSvnPath(customerId);
        logger.info("UpgradeSvnOperateAction的customerSvn========" + JSONObject.toJSONString(customerSvn));
        // When no customer record exists the map is empty, so svnpath is null and the request ends
        // in the status "0" branch.
        String svnpath = customerSvn.get("svnPath");
        String customerName = customerSvn.get("upgradePath");
        Map<String, Object> result = new HashMap<>();
        if (!"".equals(svnpath) && svnpath != null) {
            String SvnPassword = "";
            String ip = getCustomerIp(svnpath);
            //如果传递参数operateType值为getPassword，则只是获取OA帐号的svn密码
            if ("getPassword".equals(operateType)) {
                // Read-only branch: nothing is stored or posted, and a login with no row or no
                // filled column yields an empty password.
                SvnPassword = onlyGetPassword(loginId);
                result.put("password", SvnPassword);
            } else {
                //当前用户查找密码逻辑方法
                SvnPassword = getHrmPassWord(loginId, requestId);
                Map<String, Object> map = new HashMap<>();
                if ("addAccount".equals(operateType)) {
                    JSONArray jArr = addAccount(loginId, SvnPassword, "", ip, customerName);
                    map.put("operation", "addAccount");
                    map.put("data", jArr.toString());
                } else if ("modifyCusAuth".equals(operateType)) {
                    // Same payload as addAccount, plus customerAuth set to r.
                    JSONArray jArr = modifyCusAuth(loginId, SvnPassword, "", ip, customerName, "r");
                    map.put("operation", "modifyCusAuth");
                    map.put("data", jArr.toString());
                }
                // The employee-derived key and its encrypted text are sent with every post from
                // this branch.
                long encryptKey = encrypt.getUniqueKey(hrm);
                String encryptText = Encrypt.getEncryptText(encryptKey);
                map.put("encryptKey", encryptKey);
                map.put("encryptText", encryptText);
                map.put("svnIps", ip);
                logger.error("准备发请求的参数======" + map.get("operation") + "," + map.get("svnIps"));
                //发请求
                try {
                    // The base address comes from the cm.svnApplyUrl setting, with a built-in
                    // default when it is unset. A thrown exception becomes a fail result, but a
                    // returned body is only logged, so its content never changes the status.
                    String postResult = HttpUtil.sendPost(CmConstants.setting("cm.svnApplyUrl", "https://svn-apply.example:8880") + "/apply/cs/createUser/updateSVNAccount.jsp", map);
                    System.out.println("postResult" + postResult);
                    logger.error("请求结果postResult======" + postResult);
                } catch (Exception e) {
                    logger.error("请求报错了！！！！" + e.getMessage());
                    return WeaResult.fail("发送请求报错了");
                }
            }
            // Status "1" means the customer has an SVN path and, outside getPassword, the post did
            // not throw.
            result.put("status", "1");
        } else {
            logger.info("=====SvnUserAction=====非svn客户:" + customerName);
            result.put("status", "0");
        }
        return WeaResult.success(result);
    }

    //获取svnPath和UpgradePath
    public Map<String, String> getCustomerSvnPath(String customerId) {
        // Reads the first non-deleted system record of the customer. The method returns its paths
        // under the keys svnPath and upgradePath, or an empty map when no row matches.
        String sql = "select svnpath1,upgradePath1 from uf_CE_CustomerSystemRecord where" +
                " (deleted1 = 0 or deleted1 is null) and is_delete= 0 and customerid1 = ?";
        logger.info("开始查询svnpath1和upgradePath1！！！======" + sql);
        Map<String, Object> upgradePathMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
        logger.info("开始查询svnpath1和upgradePath1！！！======" + JSON.toJSONString(upgradePathMap));
        Map<String, String> map = new HashMap<>();
        if (upgradePathMap != null) {
            String upgradePath = Util.null2String(upgradePathMap.get("upgradePath1"));
            String svnPath = Util.null2String(upgradePathMap.get("svnpath1"));
            String[] svnSplit = svnPath.split(";");
            String customerName = "";
            for (int i = 0; i < svnSplit.length; i++) {
                String svn = svnSplit[i];
                String[] split = svn.split("/");
                //校验svnPath取到的客户名称和upgradePath取到的客户名称是否一致,如果不一致使用svnPath的客户名称
                if (split.length > 4) {
                    String customerName1 = split[4];
                    // Names ending in obile are skipped, and a later path overwrites an earlier
                    // one, so the last qualifying path decides the name.
                    if (!customerName1.endsWith("obile")) {
                        customerName = customerName1;
                    }
                }
            }
            // When a name was found and differs from upgradePath1, it replaces the upgrade path;
            // with no qualifying path, the stored upgradePath1 is kept.
            if (!"".equals(customerName) && !customerName.equals(upgradePath)) {
                logger.error("svn路径中的客户名称和upgradePath名称不一样，svn名称====" + customerName + ",upgradePath名称====" + upgradePath);
                upgradePath = customerName;
            }
            map.put("upgradePath", upgradePath);
            map.put("svnPath", svnPath);
        }
        return map;
    }

    //根据客户svnpath转为Ip
    public String getCustomerIp(String svnpath) {
        // Returns an empty string when the path contains no digit or dot. The match is the first
        // such run anywhere in the string, not necessarily a full address.
        Pattern pattern = Pattern.compile("[0-9\\.]+");
        Matcher m = pattern.matcher(svnpath);
        String ip = "";
        if (m.find()) {
            ip = m.group();
        }
        return ip;
    }

    //仅仅获取svn密码逻辑方法
    public String onlyGetPassword(String loginId) {
        String password = "";
        //仅仅查询当前用户的数据库dwc中的密码
        String sql = "select * from uf_svnAccount where tenant_key = 't7akvdnf84' and loginid = ?";
        logger.info("开始查询suf_svnAccount中该用户的密码！！！======" + sql);
        Map<String, Object> entity = cmDataQueryUtil.ebQueryOne(sql, new Object[]{loginId});
        if (entity != null) {
            String pwd_207 = Util.null2String(entity.get("pwd_207"));
            String pwd_210 = Util.null2String(entity.get("pwd_210"));
            String pwd_70 = Util.null2String(entity.get("pwd_70"));
            String pwd_71 = Util.null2String(entity.get("pwd_71"));
            // Columns are tried in the order pwd_207, pwd_210, pwd_70, pwd_71 and the first
            // non-empty one wins. An empty string is returned when none is set or no row exists.
            if (!"".equalsIgnoreCase(pwd_207)) {
                password = pwd_207;
            } else if (!"".equalsIgnoreCase(pwd_210)) {
                password = pwd_210;
            } else if (!"".equalsIgnoreCase(pwd_70)) {
                password = pwd_70;
            } else if (!"".equalsIgnoreCase(pwd_71)) {
                password = pwd_71;
            }
            // Only whether each column is filled is logged, not the values.
            logger.info("仅仅查询当前用户的数据库中的密码==========" + !"".equals(pwd_207) + "," + !"".equals(pwd_210) + "," + !"".equals(pwd_70) + "," + !"".equals(pwd_71));
        }
        logger.info("仅仅查询当前用户的SVN密码==========" + !"".equals(password));
        return password;

    }

    //组装新增账号信息的JSONArray
    public JSONArray addAccount(String loginId, String pwd, String groups, String svnIps, String customerName) throws JSONException {
        return toJsonArrary(loginId, pwd, groups, customerName, null);
    }

    //组装修改账号信息的JSONArray
    public JSONArray modifyCusAuth(String loginId, String pwd, String groups, String svnIps, String customerName, String customerAuth) throws JSONException {
        return toJsonArrary(loginId, pwd, groups, customerName, customerAuth);
    }

    //最终组装开通svn账号的JSONArray
    private JSONArray toJsonArrary(String loginId, String pwd, String groups, String customerName, String customerAuth) throws JSONException {
        JSONArray jArr = new JSONArray();
        org.json.JSONObject jObj = new org.json.JSONObject();
        jObj.put("loginId", loginId);
        jObj.put("pwd", pwd);
        jObj.put("groups", groups);
        jObj.put("customerName", customerName);
        if (customerAuth != null) {
            jObj.put("customerAuth", customerAuth);
        }
        jArr.put(jObj);
        return jArr;
    }

    //当前用户查找密码逻辑方法
    public String getHrmPassWord(String loginId, String requestId) {
        // Finds the user's password with the same column order as onlyGetPassword and generates
        // one when none is found. It saves the password to pwd_70 and pwd_71 and writes a notice
        // containing it into the workflow form row linked to requestId.
        String password = "";
        //先去当前用户的数据库dwc中查找密码
        String sql = "select * from uf_svnAccount where tenant_key = 't7akvdnf84' and loginid = ?";
        logger.info("开始查询suf_svnAccount中该用户的信息！！！======" + sql);
        Map<String, Object> entity = cmDataQueryUtil.ebQueryOne(sql, new Object[]{loginId});
        if (entity != null) {
            String pwd_207 = Util.null2String(entity.get("pwd_207"));
            String pwd_210 = Util.null2String(entity.get("pwd_210"));
            String pwd_70 = Util.null2String(entity.get("pwd_70"));
            String pwd_71 = Util.null2String(entity.get("pwd_71"));
            if (!"".equalsIgnoreCase(pwd_207)) {
                password = pwd_207;
            } else if (!"".equalsIgnoreCase(pwd_210)) {
                password = pwd_210;
            } else if (!"".equalsIgnoreCase(pwd_70)) {
                password = pwd_70;
            } else if (!"".equalsIgnoreCase(pwd_71)) {
                password = pwd_71;
            }
        }

        logger.info("当前用户查找出的密码==========" + !"".equals(password));
        //如果当前用户没有密码，则生成新密码
        if ("".equalsIgnoreCase(password)) {
            DataUtil dataUtil = new DataUtil();
            logger.info("当前用户没有账号!!!!");
            password = dataUtil.generateSvnPassword();
        }
        //如果当前用户没有记录，则新增
        if (entity == null) {
            // New rows get a snowflake id from generator 1/1, reused as form_data_id, and the
            // current local time as both creation and update time.
            String id = IdUtil.getSnowflake(1L, 1L).nextIdStr();
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = dateFormat.format(date);
            String insertSql = "insert into uf_svnAccount(id,form_data_id,data_index,loginid,pwd_70,pwd_71,groups_70,groups_71,creator,tenant_key,create_time,update_time) values(?,?,?,?,?,?,?,?,?,?,?,?)";
            logger.info("开始插入SVN账号信息！！！======" + insertSql);
            Object[] insertParams = new Object[]{id, id, 0, loginId, password, password, "", "", 0, "t7akvdnf84", time, time};
            cmDataQueryUtil.ebExecute(insertSql, insertParams);

        } else {//更新
            // The chosen password overwrites pwd_70 and pwd_71 even when it was read from pwd_207
            // or pwd_210, and both group columns are reset to empty.
            String updateSql = "update uf_svnAccount set pwd_70= ?,pwd_71=?,groups_70=?,groups_71=? where tenant_key='t7akvdnf84' and loginid = ?";
            Object[] updateParams = new Object[]{password, password, "", "", loginId};
            logger.info("开始更新SVN账号信息！！！======" + updateSql);
            cmDataQueryUtil.ebExecute(updateSql, updateParams);
        }

        EtodoFileOrganizationUtil etodoFileOrganizationUtil = new EtodoFileOrganizationUtil();
        // The form row id is looked up from requestId, and the outcome of the form update is only
        // logged.
        String fmId = etodoFileOrganizationUtil.getFormTableMain367Id(requestId, cmDataQueryUtil);
        String svnzhhmm = "SVN帐号：同开发人员OA登录帐号  密码：" + password + "（密码失效时可在门户--》我的人事 --》 SVN账号密码查询中进行查询）";
        String workflowUpdateSql = "update formtable_main_367 set svnzhhmm=? where id= ? ";
        logger.info("开始更新表单的svn账号密码信息字段！！！======" + workflowUpdateSql);
        Object[] updateParams = new Object[]{svnzhhmm, fmId};
        Map<String, Object> execute = cmDataQueryUtil.workflowExecute(workflowUpdateSql, updateParams);
        logger.info("开始更新表单的svn账号密码信息字段！！！======的信息" + JSON.toJSONString(execute));
        return password;
    }

}
