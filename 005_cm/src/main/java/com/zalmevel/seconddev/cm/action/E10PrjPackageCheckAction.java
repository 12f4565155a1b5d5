/*
 * Pre-submission check for a project full-package request. It reads the project id, package title,
 * package type and publish purpose from the form row, then looks up the project's name in
 * uf_wfwlb, limited to rows with sfwzxm = 0. It rejects the request when the title fails
 * titleRegex. When fbyt is not "1", it asks the remote service through an isPrjCanPackage
 * operation whether the project may be packaged. Every rejection is thrown as a RuntimeException
 * and turned into status false with the message; otherwise status stays true.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.E10UpPackageUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description E10项目整包流程前控Action
 **/
@Service("esbRpcRemoteImpl_e10PrjPackageCheckAction")
public class E10PrjPackageCheckAction implements EsbRpcRemoteInterface {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private E10UpPackageUtil e10UpPackageUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * 正则表达标题
     * 标题需以“问题”、“需求”或“功能”结尾
     */
    private String titleRegex = "(解决(了)?(.+?)(的)?问题$)|(满足(了)?(.+?)(的)?需求$)|(优化(了)?(.+?)(的)?功能$)";
    /**
     * 升级包类型  3: hotfix
     */
    private final String sjblx_hotfix = "3";

    private final static Logger log = LoggerFactory.getLogger(E10PrjPackageAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> resMap = new HashMap<>();
        // Starts as true; only the catch block sets it to false.
        resMap.put("status", true);

        try {
            //项目名称
            String xmmc = "";
            //升级包标题
            String sjbbt = "";
            //项目名称
            String wfwmc = "";
            //是否允许整包升级含安装包
            String sfyzldsyhazqn = "";
            //发布用途
            String fbyt = "";
            //升级包类型: 3: hotfix
            String sjblx = "";

            // A missing key becomes the text "null", which is then passed to getDataId.
            String requestid = params.get("requestid") + "";
            String dataId = requestIdUtil.getDataId(requestid);
            String userid = params.get("userid") + "";
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

            //E10整包流程
            String sql = "select xmmc,sjbbt,sjblx,fbyt from formtable_main_4884 where id = ?";
            //E10整包流程数据信息
            Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            // With no row, every field stays empty. An empty sjbbt cannot match any branch of
            // titleRegex, so the request is rejected for its title format.
            if (map != null) {
                xmmc = map.get("xmmc") + "";
                sjbbt = map.get("sjbbt") + "";
                sjblx = Util.null2String(map.get("sjblx"));
                fbyt = Util.null2String(map.get("fbyt"));
            }

            // The project id from xmmc is bound as a parameter. Without a match, wfwmc stays empty
            // and the remote check gets an empty project name.
            sql = "select wfwmc,sfyzldsyhazqn from uf_wfwlb where sfwzxm = 0 and id = ?";
            Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{xmmc});
            if (map1 != null) {
                wfwmc = map1.get("wfwmc") + "";
                sfyzldsyhazqn = Util.null2String(map1.get("sfyzldsyhazqn"));
            }

            // isMatch uses find, so the match may begin anywhere, but the $ anchors tie it to the
            // end. For example, "修复并解决登录的问题" passes through the first branch, while "解决登录问题了"
            // fails.
            if (!isMatch(sjbbt, titleRegex)) {
                throw new RuntimeException("升级包标题格式不规范,请修改后再提交.");
            }

            // Only fbyt "1" skips the remote check. Any other value, including empty, goes to the
            // service.
            if (!fbyt.equals("1")) {   //自定义时判断项目状态是否禁用
                String result = getIsPrjCanPackage(wfwmc, fbyt, sjblx, user);
                // Expects a JSON object with a boolean isPrjCanPackage and an optional msg. If the
                // flag is absent, getBoolean gives null, and negating it throws; that failure is
                // reported through the catch.
                JSONObject jsonObject = JSON.parseObject(result);
                Boolean isProjectCanPackage = jsonObject.getBoolean("isPrjCanPackage");
                if (!isProjectCanPackage) {
                    String msg = jsonObject.getString("msg");
                    // The service's own message takes priority over the default text below.
                    if (StringUtils.isNotBlank(msg)) {
                        throw new RuntimeException(msg);
                    }
                    throw new RuntimeException("项目:" + wfwmc + "已关闭整包权限！");
                }
            }

        } catch (Exception e) {
            log.error("===e:{}", e);
            resMap.put("status", false);
            resMap.put("message", e.getMessage());
        }

        return resMap;
    }

    /**
     * 项目打包时，通过服务平台查询项目状态是否禁用
     */
    private String getIsPrjCanPackage(String wfwmc, String pubPurpose, String packageType, SimpleEmployee user) throws Exception {

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("projectName", wfwmc);
        dataMap.put("pubPurpose", pubPurpose);
        dataMap.put("packageType", packageType);


        Map<String, Object> params = new HashMap<>();

        params.put("operation", "isPrjCanPackage");
        params.put("data", dataMap);
        log.info("dataMap:{}", JSON.toJSONString(dataMap));
        return e10UpPackageUtil.postJson(params, user);
    }

    /**
     * 文本匹配正则表达式
     *
     * @param str   待验证文本
     * @param regex 正则表达式
     * @return 是否匹配
     */
    public static boolean isMatch(String str, String regex) {
        // CANON_EQ lets canonically equivalent Unicode sequences match. The pattern is compiled
        // again on every call.
        Pattern pa = Pattern.compile(regex, Pattern.CANON_EQ);
        Matcher ma = pa.matcher(str);
        if (ma.find()) {// 对str进行匹配，并返回结果（boolean）
            return true;
        }
        return false;
    }
}
