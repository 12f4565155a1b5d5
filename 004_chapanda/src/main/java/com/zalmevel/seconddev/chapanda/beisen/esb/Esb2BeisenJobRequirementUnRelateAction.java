/*
 * Cancels the link to a Beisen recruitment requirement when called through the ESB. The
 * requirementId parameter is passed to Esb2BeisenUnRelateRequestUtil.unRelateJobRequirement, which
 * returns a code. Only a code of exactly "200" yields success, and the result then echoes
 * form_data_id and that code back.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.util.Esb2BeisenUnRelateRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2BeisenJobRequirementUnRelateAction")
public class Esb2BeisenJobRequirementUnRelateAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenJobRequirementUnRelateAction.class);
    @Autowired
    Esb2BeisenUnRelateRequestUtil esb2BeisenUnRelateRequestUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> param) {
        String form_data_id = String.valueOf(param.get("form_data_id"));
        String requirementId = String.valueOf(param.get("requirementId"));
        // A missing requirementId becomes the text "null" through String.valueOf, which is not
        // blank, so only an empty or whitespace-only value stops here.
        if (StringUtils.isBlank(requirementId)) {
            return WeaResult.fail(500, "招聘需求信息获取为空");
        }
        log.error("requirementId:" + requirementId);
        String code = this.esb2BeisenUnRelateRequestUtil.unRelateJobRequirement(requirementId);
        log.error("code:" + code);
        // A blank code and a code other than "200" give the same failure message, so callers
        // cannot tell them apart.
        if (StringUtils.isBlank(code)) {
            return WeaResult.fail(500, "取消招聘需求失败");
        }

        if (!"200".equals(code)) {
            return WeaResult.fail(500, "取消招聘需求失败");
        }
        
        Map<String, Object> actionMap = new HashMap<>(); //WeaResult 中的map
        actionMap.put("code", 200);
        actionMap.put("msg", "取消招聘需求成功");
        actionMap.put("datacode", code);
        actionMap.put("form_data_id", form_data_id);
        return WeaResult.success(actionMap);
    }
}
