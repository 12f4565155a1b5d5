/*
 * Runs a scheduled sync of avatar rows to Feishu. execute ignores its params, asks
 * HrmUserAvatarDao for avatar rows using a day count of 2, and hands the list to
 * Esb2FeishuProfilePictureUtil.syncHrmAvatarByAvatarList. That util's result map is returned under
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

@Service("Esb2FeishuHrmAvatarDateCron")
public class Esb2FeishuHrmAvatarDateCron implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuHrmAvatarDateCron.class);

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
        // The day count is fixed here; changing it changes which rows the DAO returns, and params
        // cannot override it.
        int days = 2;
        List<Map<String, Object>> avatarList = hrmUserAvatarDao.queryHrmAvatarByDate(days);
        Map<String, Object> dataMap = esb2FeishuProfilePictureUtil.syncHrmAvatarByAvatarList(avatarList);

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        actionMap.put("data", dataMap);

        // The result is success whatever the util reports; per-item outcomes appear only inside
        // data.
        return WeaResult.success(actionMap);
    }

}
