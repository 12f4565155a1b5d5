/*
 * Validates the amounts passed in an ESB serverless RPC call. The bcskje and htje parameters must
 * both be numeric, and bcskje must not exceed htje; otherwise a failed WeaResult with a message is
 * returned.
 */
package com.zalmevel.seconddev.page.action;

import cn.hutool.core.util.NumberUtil;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hr.util.Util;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("checkBcskjeAction")
public class CheckBcskjeAction implements EsbServerlessRpcRemoteInterface {

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        String bcskje = Util.null2String(params.get("bcskje"));
        String htje = Util.null2String(params.get("htje"));

        // Both values must pass NumberUtil.isNumber first, so parseDouble below only sees numeric
        // text and cannot throw.
        if (!NumberUtil.isNumber(bcskje) || !NumberUtil.isNumber(htje)) {
            return WeaResult.fail("金额填写有误", true);
        }

        // Only a strictly greater bcskje fails: bcskje 100 and htje 100 compare to 0 and reach
        // success.
        if (NumberUtil.compare(Double.parseDouble(bcskje), Double.parseDouble(htje)) > 0) {
            return WeaResult.fail("本次收款金额大于合同总金额", true);
        }

        return WeaResult.success();
    }
}
