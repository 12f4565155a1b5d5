/*
 * Runs a full avatar sync to Feishu. execute ignores its params, loads the complete avatar list
 * from HrmUserAvatarDao and passes it to the same list-sync method the day-limited job uses, so
 * the two jobs differ only in which rows they feed in. The util's result map is returned under
 * data.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.dao.HrmUserAvatarDao;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuProfilePictureUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuHrmAvatarFullCron")
public class Esb2FeishuHrmAvatarFullCron implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuHrmAvatarFullCron.class);

    @Autowired
    Esb2FeishuProfilePictureUtil esb2FeishuProfilePictureUtil;
    @Autowired
    HrmUserAvatarDao hrmUserAvatarDao;


    /**
     * 入口执行
     *
     * @param params : 前端传递的参数
     *               <p>
     *               return 返回给前端的结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        // No day filter is passed, so every row the DAO returns is synced in one call.
        List<Map<String, Object>> avatarList = hrmUserAvatarDao.queryHrmAvatarList();
        Map<String, Object> dataMap = esb2FeishuProfilePictureUtil.syncHrmAvatarByAvatarList(avatarList);

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        actionMap.put("data", dataMap);

        return WeaResult.success(actionMap);
    }


}
