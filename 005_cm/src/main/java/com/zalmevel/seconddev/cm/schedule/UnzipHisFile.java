/*
 * Starts the history-file unzip by sending operation unzipHisFile to Unzip.jsp under the localurl
 * setting, as the employee named by the caller's userid. The call runs on a new thread, so execute
 * returns api_status true as soon as the thread has started.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.prop.CEUpdateProp;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 异步调用 Unzip.jsp 解压历史文件
 */
@Service("cm_UnzipHisFile")
public class UnzipHisFile implements EsbRpcRemoteInterface {

    @Autowired
    private CommonTransUtil commonTransUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private final Logger logger = LoggerFactory.getLogger(UnzipHisFile.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        String userid = params.get("userid") + "";

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("api_status", true);

        try{
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
            String localUrl = Util.null2String(CEUpdateProp.get("localurl"));

            String url = localUrl + "/apply/cs/Unzip.jsp";

            Map<String, Object> map = new HashMap<>();
            map.put("operation", "unzipHisFile");
            map.put("url", url);

            new Thread(() -> {
                String msg = Util.null2String(commonTransUtil.doHttp(map, user));

                // This put happens on the background thread, possibly after resultMap was already
                // returned, so callers cannot rely on "data" being present.
                resultMap.put("data", msg);

            }).start();
        }catch (Exception e){
            // Only failures in the user lookup, URL building or thread start land here; errors
            // inside the thread never change api_status.
            logger.error("{}", e);
            resultMap.put("api_status", false);
            resultMap.put("msg", e.getMessage());
        }

        return resultMap;
    }
}
