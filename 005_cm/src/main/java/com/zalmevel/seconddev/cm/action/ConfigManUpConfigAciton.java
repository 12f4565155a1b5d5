/*
 * Handles an ESB remote call that encrypts one configuration value for a customer and stores the
 * resulting quick-config command on a form row. execute splits the request's myinfo text into sec
 * and a customer number, and has UpgradeConfigUtils produce the encrypted value. It then encrypts
 * "configkey=value" with fastDealKey and writes that command to the row found through
 * RequestIdUtil. It returns an HTML summary, or status false with an error message if anything
 * throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.UpgradeConfigUtils;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_configManUpConfigAciton")
public class ConfigManUpConfigAciton implements EsbRpcRemoteInterface {
    private static final Logger logger = LoggerFactory.getLogger(ConfigManUpConfigAciton.class);

    /**
     * Key for encrypting the "configkey=value" text that is returned as the quick-config
     * instruction.
     */
    public static final String fastDealKey = "<FAST_DEAL_KEY>";
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        String table = "ft_e10sjxypz";
        Map<String, Object> map = new HashMap<>();
        logger.info("params:{}", JSON.toJSONString(params));
        StringBuffer resultConfig = new StringBuffer();
        try {
            String configkey = Util.null2String(params.get("configkey"));
            String configvalue = Util.null2String(params.get("configvalue"));
            String myinfo = Util.null2String(params.get("myinfo"));
            String requestid = Util.null2String(params.get("requestid"));
            // 调用配置管理
            logger.info("调用配置管理加密：信息：{}",myinfo);
            // myinfo must contain the label 客户编号. sec is the trimmed text from index 3 up to the
            // label, and customerid is the trimmed text after its four characters; for example
            // "ab:X1 客户编号 C9" gives sec "X1" and customerid "C9". Without the label, indexOf
            // returns -1, substring throws, and the result is status false.
            String sec = myinfo.substring(3, myinfo.indexOf("客户编号")).trim();
            String customerid = myinfo.substring(myinfo.indexOf("客户编号") + 4).trim();


            resultConfig.append("配置值：");
            resultConfig.append(configkey);
            resultConfig.append("=");

            String secConfig = UpgradeConfigUtils.getConfigEncryptValue(configkey, configvalue, customerid, sec);
            String secEncryConfig = UpgradeConfigUtils.encrypt(fastDealKey, configkey + "=" + secConfig);

            resultConfig.append(secConfig);
            resultConfig.append("  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;快速配置密钥指令：");
            resultConfig.append(secEncryConfig);
            resultConfig.append("<br/>");
            logger.error("resultConfig:{}", resultConfig);

            String dataId = requestIdUtil.getDataId(requestid);
            // Only the encrypted command is stored, not the HTML summary, in column mysqjg of the
            // row whose id getDataId resolves from the request id.
            String sql = "update " + table + " set mysqjg = ? where id = ?";

            logger.error("cmsql:{}", sql);
            cmDataQueryUtil.workflowExecute(sql, new Object[]{secEncryConfig, dataId});

        } catch (Exception e) {
            logger.error("Unexpected error occur at upConfig of ConfigManController, cause: ", e);
            map.put("status", false);
            map.put("msg", "加密出错！");
            return map;
        }

        map.put("status", true);
        map.put("result", resultConfig.toString());
        return map;
    }
}
