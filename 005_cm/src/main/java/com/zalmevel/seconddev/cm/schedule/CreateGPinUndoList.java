/*
 * Lets an ESB call start createGPUtil.createGPinUndoList for the caller's userid on a new thread
 * and then returns at once. The reply's status reports only whether the thread was started, not
 * how the work ended.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.util.CreateGPUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 在新线程中执行 createGPinUndoList
 */
@Service("cm_CreateGPinUndoList")
public class CreateGPinUndoList implements EsbRpcRemoteInterface {

    //工具类
    @Autowired
    CreateGPUtil createGPUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        final String userid = params.get("userid") + "";

        final Map<String, Object> res = new HashMap<>();

        try {
            new Thread(() -> {
                try {
                    createGPUtil.createGPinUndoList(userid);
                } catch (Exception e) {
                    // Wrapping ends only the background thread; the caller already has its "ok"
                    // reply.
                    throw new RuntimeException(e);
                }
            }).start();
            res.put("status", "ok");
        } catch (Exception e) {
            res.put("status", "failed");
            res.put("msg", e.getMessage());
        }

        return res;
    }
}
