/*
 * Serves an ESB remote call that registers a user with the e-signature service from a mobile
 * number and a name. Both values must be non-blank. They are then passed to
 * Esb2EsignCreateUserUtil.createUser, whose OkHttpDto is checked for HTTP 200 and a data code of 0
 * before esignAccountId and uniqueId are read from its JSON data. The call fails with code 500 on
 * any blank input, remote error or missing account id; otherwise it returns the account id, the
 * input mobile and the unique id.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignCreateUserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2EsignCreateUserAction")
public class Esb2EsignCreateUserAction implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2EsignCreateUserAction.class);

    @Autowired
    Esb2EsignCreateUserUtil esb2EsignCreateUserUtil;


    public com.zalmevel.common.base.entity.result.WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        // A missing key arrives as an empty string and is caught by the blank checks.
        String mobile = Objects.toString(params.get("mobile"), "");
        String name = Objects.toString(params.get("name"), "");

        log.error("mobile:{}", mobile);
        log.error("name:{}", name);

        // mobile is checked first, so when both are blank only the mobile message is returned.
        if (StringUtils.isBlank(mobile)) {
            return WeaResult.fail(500, "入参手机号为空");
        }
        if (StringUtils.isBlank(name)) {
            return WeaResult.fail(500, "入参姓名为空");
        }

        String esignAccountId = "";//账号ID
        String uniqueId = "";//用户Id，在平台内统一的用户身份标识

        // Always true after the two checks above.
        if (StringUtils.isNotBlank(mobile) && StringUtils.isNotBlank(name)) {
            // createUser takes name before mobile, the reverse of the order in which they are
            // read.
            OkHttpDto okHttpDto = esb2EsignCreateUserUtil.createUser(name, mobile);
            if (okHttpDto.getResponseCode() != 200) {
                return WeaResult.fail(500, "E签宝用户创建接口异常," + okHttpDto.getDataMsg());
            }
            if (okHttpDto.getDataCode() != 0) {
                return WeaResult.fail(500, "E签宝用户创建异常," + okHttpDto.getDataMsg());
            }
            JSONObject dataJson = okHttpDto.getDataJson();
            // Each key is read only if present, so an absent one leaves its empty default instead
            // of null.
            if (dataJson.containsKey("esignAccountId")) {
                esignAccountId = dataJson.getString("esignAccountId");
            }
            if (dataJson.containsKey("uniqueId")) {
                uniqueId = dataJson.getString("uniqueId");
            }
        }
        // Only the account id is required; a blank uniqueId still yields success with an empty
        // value.
        if (StringUtils.isBlank(esignAccountId)) {
            return WeaResult.fail(500, "e签宝创建用户失败");
        }
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("esignAccountId", esignAccountId);
        // mobile is echoed from the input, not taken from the service response.
        actionMap.put("mobile", mobile);
        actionMap.put("uniqueId", uniqueId);
        return WeaResult.success(actionMap);
    }
}
