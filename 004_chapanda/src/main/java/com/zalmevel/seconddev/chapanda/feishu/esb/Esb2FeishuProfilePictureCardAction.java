/*
 * Triggers a full avatar sync through Esb2FeishuProfilePictureUtil.syncHrmAvatarByFull, which
 * takes no input, so the request params are ignored; the util's result map is returned under data
 * with code 200.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuProfilePictureUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuProfilePictureCardAction")
public class Esb2FeishuProfilePictureCardAction implements EsbServerlessRpcRemoteInterface {


    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuProfilePictureCardAction.class);

    @Autowired
    Esb2FeishuProfilePictureUtil esb2FeishuProfilePictureUtil;

    /**
     * 入口执行
     *
     * @param params : 前端传递的参数
     *               <p>
     *               return 返回给前端的结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        // Unlike the cron jobs, this passes no list, so the util itself decides which avatars to
        // sync.
        Map<String, Object> dataMap = esb2FeishuProfilePictureUtil.syncHrmAvatarByFull();

        Map<String, Object> actionMap = new HashMap<>();
        //返回给前端使用
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        actionMap.put("data", dataMap);

        return WeaResult.success(actionMap);
    }


}
