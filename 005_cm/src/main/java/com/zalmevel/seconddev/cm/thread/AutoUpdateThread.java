/*
 * Runs one update request on its own thread. The constructor stores a request id, a user id and an
 * AutoUpdate handler, and run() puts the two ids into a map, logs the map as JSON and passes it to
 * doUpdate.
 */
package com.zalmevel.seconddev.cm.thread;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动更新请求线程
 */
public class AutoUpdateThread extends Thread {
    private String requestid;
    private String userid;
    private AutoUpdate auto;
    private static final Logger logger = LoggerFactory.getLogger(AutoUpdateThread.class);

    @Override
    public void run() {
        // HashMap accepts null values, so a null id is passed on as a null entry rather than
        // failing here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestid", requestid);
        params.put("userid", userid);
        logger.info("params:{}" ,JSON.toJSONString(params));
        try {
        auto.doUpdate(params);
        }catch (Exception e){

        }

    }

    public AutoUpdateThread(String requestid,String userid,AutoUpdate auto){
        this.requestid = requestid;
        this.userid = userid;
        this.auto = auto;
    }
}
