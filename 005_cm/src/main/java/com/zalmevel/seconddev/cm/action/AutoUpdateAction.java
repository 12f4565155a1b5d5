/*
 * Decides whether a workflow request should be packed automatically and, if so, starts the packing
 * on a background thread. execute reads the request's form row, inserts or resets a status-0 row
 * in uf_CE_AutoUpdateList, then reads the settings row from uf_CE_BaseSetting to judge eligibility
 * by update type, creation date and a configured packer. Eligible requests are handed to
 * AutoUpdateThread with the request id, packer id and the injected AutoUpdate bean; ineligible
 * ones get their reason written to the tracking row. Every return path, including the exception
 * path, answers "1".
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;
import com.zalmevel.seconddev.cm.thread.AutoUpdateThread;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoUpdateAction {
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private  AutoUpdate auto;
    private static final Logger logger = LoggerFactory.getLogger(AutoUpdateAction.class);
    /**
     * Expects params to carry "requestid" as a String; any other type throws ClassCastException,
     * which the catch turns into the same "1" result.
     */
    public String execute(Map<String, Object> params) {
        try {
            // The employee loaded by this fixed id acts as the operator when a new tracking row is
            // inserted.
            SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(6491435402723968937L);
            String requestid = (String) params.get("requestid");
            //1-查询要素
            String sql=" SELECT    wfd.requestid,    t.updatetype,    t.textvalue3,    (      select        createdatetime      from        wfc_requestbase      where        requestid = wfd.requestid    ) createdate  FROM    fto_94 t    join wfc_form_data wfd on wfd.dataid = t.id  where    wfd.requestid = ? " ;
            Object[] queryParams = new Object[]{requestid};
            Map<String,Object>  dataMap=cmDataQueryUtil.workflowQueryOne(sql,queryParams);
            // With no form row for the request, nothing is recorded and no packing starts.
            if(MapUtils.isNotEmpty(dataMap)){
                String updatetype=Util.null2String(dataMap.get("updatetype"));
                String textvalue3 = Util.null2String(dataMap.get("textvalue3"));
                String createdate = Util.null2String(dataMap.get("createdate"));
                logger.error("createdate:{}",createdate);
                //插入数据
                sql="SELECT status FROM uf_CE_AutoUpdateList WHERE requestid = ? ";
                Object[] queryParam = new Object[]{requestid};
                Map<String,Object> dataMap2=cmDataQueryUtil.ebQueryOne(sql,queryParam);
                // Inserts or resets the tracking row so that each run starts from status 0,
                // whether or not the request was seen before.
                if(dataMap2==null ||dataMap2.isEmpty()) {
                    Map<String,String> insertDataMap = new HashMap<>();
                    insertDataMap.put("requestid",requestid);
                    insertDataMap.put("status","0");
                    cmRemoteSimpleDataService.insertRecord( simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), insertDataMap, "uf_CE_AutoUpdateList");
                }else{
                    //更新状态
                    sql="UPDATE uf_CE_AutoUpdateList SET status = 0 WHERE requestid = ?";
                    Object[] updateParams = new Object[]{requestid};
                    cmDataQueryUtil.ebExecute(sql,updateParams);
                }
                //2-查询系统设置
                sql="SELECT opensv,openfeibiao,packhrmid FROM uf_CE_BaseSetting";
                Map<String,Object>  dataMap3=cmDataQueryUtil.ebQueryOne(sql);
                // Without a settings row, the tracking row keeps status 0 and no error message is
                // written.
                if(dataMap3==null ||dataMap3.isEmpty()){
                    return "1";
                }
                //3-时间因子
                boolean  ispack=false;
                String errormsg="";
                // Update types 0 and 2 depend only on opensv being 1. Any other type, including an
                // empty one, needs a positive TimeUtil.dateInterval from the fixed cutoff to
                // createdate, and also needs openfeibiao to be 1.
                if(updatetype.equals("0") || updatetype.equals("2")) {
                    String opensv=Util.null2String(dataMap3.get("opensv"));
                    if(opensv.equals("1")){
                        ispack=true;
                    }else{
                        errormsg="未开启版本和KB自动打包";
                    }
                }else {
                    if(TimeUtil.dateInterval("2016-08-25", createdate)>0){
                        String openfeibiao = Util.null2String((String) dataMap3.get("openfeibiao"));
                        if (openfeibiao.equals("1")) {
                            ispack = true;
                        }else{
                            errormsg="未开启非标自动打包";
                        }
                    }else{
                        errormsg="2016-08-25之后创建的流程才能自动打非标";
                    }
                }
                //4-是否有负责人
                String packhrmid=Util.null2String(dataMap3.get("packhrmid"));
                // A missing packer cancels an otherwise eligible pack and replaces errormsg,
                // because the thread needs a packer id.
                if(ispack==true && packhrmid.equals("")){
                    errormsg="未设置自动打包人员";
                    ispack=false;
                }
                logger.info("devxyzispack:{}",ispack);

                // The thread is started but not joined, so execute returns before packing ends,
                // and packing errors never reach this method's catch.
                if(ispack){
                    AutoUpdateThread autoTread=new AutoUpdateThread(requestid,packhrmid,auto);//打包方法，要传 参数（流程id 负责人hrmid）
                    autoTread.start();
                }else{
                    // errormsg is written only on this branch; the status reset above leaves the
                    // column untouched.
                    String updateSQL="UPDATE uf_CE_AutoUpdateList SET errormsg = ? WHERE requestid = ? ";
                    Object[] updateParams = new Object[]{errormsg, requestid};
                    cmDataQueryUtil.ebExecute(updateSQL,updateParams);
                }
            }
            return "1";
        } catch (Exception e) {
            // Exceptions are logged and answered with the same "1" as success.
            logger.info("自动打包异常!{}",e);
            return "1";
        }

    }
}
