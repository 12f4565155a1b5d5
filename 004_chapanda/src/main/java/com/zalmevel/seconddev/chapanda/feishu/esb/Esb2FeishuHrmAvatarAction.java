/*
 * Pushes an employee's avatar to Feishu. execute reads employeeid and the numeric avatar id and
 * maps the employee to a Feishu open id. It then passes both to Esb2FeishuHrmAvatarUtil, whose
 * result map supplies the avatarOrigin and avatarKey returned to the caller.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuHrmAvatarUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuHrmAvatarAction")
public class Esb2FeishuHrmAvatarAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuHrmAvatarAction.class);

    @Autowired
    Esb2FeishuHrmAvatarUtil esb2FeishuHrmAvatarUtil;
    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;

    /**
     * 入口执行
     *
     * @param params : 前端传递的参数
     *               <p>
     *               return 返回给前端的结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        String employeeid = String.valueOf(params.get("employeeid"));
        // The avatar must be a numeric id: a missing or non-numeric value throws
        // NumberFormatException from Long.valueOf instead of returning a fail result.
        Long avatar = Long.valueOf(String.valueOf(params.get("avatar")));

        if (StringUtils.isBlank(employeeid)) {
            return WeaResult.fail(500, "获取人员信息失败");
        }

        if (StringUtils.isBlank(String.valueOf(avatar))) {
            return WeaResult.fail(500, "获取人员头像信息失败");
        }

        // A blank open id means the employee could not be matched in Feishu, and no upload is
        // attempted.
        String openId = esb2FeishuOpenIdUtil.queryFeishuOpenId(employeeid);
        if (StringUtils.isBlank(openId)) {
            return WeaResult.fail(500, "获取人员飞书信息失败");
        }

        Map<String, Object> avatarMap = esb2FeishuHrmAvatarUtil.syncHrmAvatarByEmployee(openId, avatar);

        // Values are read with String.valueOf, so a key absent from the util's map comes through
        // as the text "null".
        String avatarOrigin = String.valueOf(avatarMap.get("avatarOrigin"));
        String avatarKey = String.valueOf(avatarMap.get("avatarKey"));

        // Only avatarOrigin decides success; avatarKey is returned as is.
        if (StringUtils.isBlank(avatarOrigin)) {
            return WeaResult.fail(500, "更新飞书头像异常");
        }

        Map<String, Object> actionMap = new HashMap<>();

        //返回给前端使用
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        actionMap.put("avatarOrigin", avatarOrigin);
        actionMap.put("avatarKey", avatarKey);

        return WeaResult.success(actionMap);
    }

}
