/*
 * Copies schedule data from a workflow form into a customer update record and writes a matching
 * log row. execute resolves the request to a form row in fto_49, derives an elapsed-days figure, a
 * status and an update type, then either updates the existing record for the same base record,
 * customer and document or inserts a new one. In both branches a row goes into
 * uf_CE_CustomerUpdateRecordLog through the remote data service, under the caller's employee id
 * and tenant key. Nothing is written when the form row or the active base record is missing, or
 * when the workflow is at one specific node with a nonzero zxdz value.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean name is the key under which Spring registers this RPC implementation.
 */
@Service("esbRpcRemoteImpl_createUpdateRecord")
public class CreateUpdateRecord implements EsbRpcRemoteInterface {

    /**
     * Used once, after an existing record is updated, to call getCustomerInfoname with the record
     * id; any exception from it is ignored.
     */
    @Autowired
    CustomerInfoComInfo cci;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    /**
     * Only used to round the computed day count to two decimals.
     */
    @Autowired
    private CommonTransUtil commonTransUtil;

    private static final Logger log = LoggerFactory.getLogger(CreateUpdateRecord.class);
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // 流程引擎传过来的参数，约定请求ID为requestid，userid为发起人
        // 例 params.get("requestid");  params.get("userid");
        try{
            // The requestid value must be a String or null, otherwise the cast throws and the
            // outer catch returns the failure map.
            String requestid = Util.null2String((String) params.get("requestid"));
            // Concatenation turns a missing userid into the text "null" rather than an empty
            // string.
            String userid = params.get("userid")+"";
            // 登录用户信息
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
            //租户ID
            String tenantkey = user.getTenantKey4Im();
            //登录用户ID
            Long currentEmplid = user.getEmployeeId();
            String mainId ="";
            // The data id found here is used twice, as the fto_49 row id and as the
            // wfc_currentnode id.
            mainId = requestIdUtil.getDataId(requestid);
            String sql = "select date_n,Customer,document,uptype,duorenliziyuan2,date1,time1,sjsjrq,sjsjsj,sjxtlx,zxdz,mutiresource,resource1,desc3 from fto_49 where id = ?";
            Map<String, Object> formmain = cmDataQueryUtil.workflowQueryOne(sql,new Object[]{mainId});
            String time = "";
            // With no form row the method falls through to return null, the same result as a
            // successful write.
            if(formmain != null){
                String customer = Util.null2String(formmain.get("Customer"));
                String docId = Util.null2String(formmain.get("document"));
                String supplyDate = TimeUtil.getCurrentDateString();
                String supplyTime = TimeUtil.getOnlyCurrentTimeString();
                // uptype is turned into an integer string, with 0 as the fallback given to
                // getIntValue; a result of 0 is then replaced by 2, so 0 is never stored.
                String updateType = Util.getIntValue(Util.null2String(formmain.get("uptype"))+"",0)+"";
                if(updateType.equals("0")){
                    updateType = "2";
                }
                // operatorId and updaterid read the same column; updaterid goes into the record,
                // operatorId into the log row.
                String operatorId = Util.null2String(formmain.get("duorenliziyuan2"));
                String updaterid = Util.null2String(formmain.get("duorenliziyuan2"));//更新人

                String expectDate = Util.null2String(formmain.get("date1"));
                String expectTime = Util.null2String(formmain.get("time1"));
                String updateDate = Util.null2String(formmain.get("sjsjrq"));
                String updateTime = Util.null2String(formmain.get("sjsjsj"));

                String days = "0.00";
                // If any of the four date or time parts is empty, days stays "0.00" and no
                // interval is computed.
                if(expectDate.equals("")||expectTime.equals("")||updateDate.equals("")||updateTime.equals("")){
                    days = "0.00";
                }else{
                    // Appending ":00" turns an hour-and-minute time into a full time of day; the
                    // result is divided by 3600 and then by 8, so 57600 becomes 16 hours and then
                    // 2.0 working days.
                    double timediff = TimeUtil.timeInterval(expectDate+" "+expectTime+":00",updateDate+" "+updateTime+":00");
                    // 以8小时为一天折算
                    double daysdiff = timediff/3600/8.0;
                    // A negative or zero interval, meaning the actual time is not after the
                    // expected time, is recorded as "0.00" rather than as a negative figure.
                    if(daysdiff>0){
                        days =commonTransUtil.myRound(daysdiff+"",2);
                    }else{
                        days = "0.00";
                    }
                }
                //更新状态
                String status =Util.null2String(formmain.get("sjxtlx"));
                // Maps sjxtlx to the stored status: "0" becomes "1", "1" becomes "4", empty
                // becomes "2" and "2" becomes "3"; any other value is kept unchanged.
                if(status.equals("0")){
                    status = "1";
                }else if (status.equals("1")) {
                    status = "4";
                } else if (status.equals("")) {
                    status = "2";
                } else if (status.equals("2")) {
                    status = "3";
                }

                //转为正常
                int zxdzInt = Util.getIntValue((String) formmain.get("zxdz"),0);

                String Nodeid = "";

                // Nodeid stays empty when the node row is missing, and an empty Nodeid passes the
                // check below.
                sql = "SELECT   NODEID  FROM   wfc_currentnode where id= ?";
                Map<String, Object>  maps = cmDataQueryUtil.workflowQueryOne(sql,new Object[]{mainId});
                if(maps != null){
                    Nodeid = Util.null2String((String) maps.get("NODEID"));
                }

                //更新到客户基础表和更新到客户维护信息表
                if (!Nodeid.equals("100004140000001144") || Nodeid.equals("100004140000001144") && zxdzInt == 0) {
                    // Only a base row that is not marked deleted under either flag counts; without
                    // one, no record or log row is written.
                    sql = "select id from uf_CE_CustomerSystemRecord where (deleted1=0 or deleted1 is null) and is_delete= 0 and customerId1 = ? ";
                    Map<String, Object> temp = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customer});
                    if (temp != null) {
                        String baseId = Util.null2String(temp.get("id"));
                        // Every value in the log maps has this separator appended, while the map
                        // for the record insert has plain values.
                        char separator= Util.getSeparator() ;

                        StringBuffer sqlStr = new StringBuffer();
                        String id = "";
                        // A record is identified by the triple of base id, customer and document,
                        // so a second form for the same document updates rather than inserts.
                        sql = "select id,expectDate, expectTime,updateDate,updateTime,days,status,updateType from uf_CE_CustomerUpdateRecord where (deleted=0 or deleted is null) and baseId= ? and customerId = ? and docId= ?";
                        Map<String, Object> rds = cmDataQueryUtil.ebQueryOne(sql, new Object[]{baseId, customer, docId});
                        if(rds != null){
                            id = Util.null2String(rds.get("id"));
                            // requestId and updaterid are overwritten with the current request's
                            // values, and supplyDate keeps the value from the first insert.
                            sql = "update uf_CE_CustomerUpdateRecord set requestId=?,expectDate= ?,expectTime=?,updateDate= ?,updateTime= ?,days= ?,status= ?,updateType= ?,updaterid=? where id= ?";
                            Object[] updateParams = new Object[]{requestid,expectDate,expectTime,updateDate,updateTime,days,status,updateType,updaterid,id};
                            cmDataQueryUtil.ebExecute(sql,updateParams);

                            //更新到客户维护系统记录表日志
                            Map<String, String> stringMap = new HashMap<>();
                            String tableName = "uf_CE_CustomerUpdateRecordLog";
                            // rds was read before the update, so this log row holds the record's
                            // previous values for the date, time, days, status and update type
                            // fields, not the ones just written.
                            stringMap.put("baseId",baseId+separator);
                            stringMap.put("customerId",customer+separator);
                            stringMap.put("supplyDate",supplyDate+separator);
                            stringMap.put("docId",docId+separator) ;
                            stringMap.put("expectDate",Util.null2String(rds.get("expectDate"))+separator) ;
                            stringMap.put("expectTime",Util.null2String(rds.get("expectTime"))+separator) ;
                            stringMap.put("updateDate",Util.null2String(rds.get("updateDate"))+separator) ;
                            stringMap.put("updateTime",Util.null2String(rds.get("updateTime"))+separator) ;
                            stringMap.put("days",Util.null2String(rds.get("days"))+separator) ;
                            // status goes through getIntegerPart before it is written, while the
                            // other previous values from rds are written as read.
                            stringMap.put("status",Util.null2String(Util.getIntegerPart(rds.get("status")))+separator) ;
                            stringMap.put("updateType",Util.null2String(rds.get("updateType"))+separator) ;
                            stringMap.put("operatorId",operatorId+separator) ;
                            stringMap.put("operatorIp",""+separator) ;
                            stringMap.put("operateDate",TimeUtil.getCurrentDateString()+separator) ;
                            stringMap.put("operateTime",TimeUtil.getOnlyCurrentTimeString()+separator) ;
                            // operateType "2" marks a log row written for an update of an
                            // existing record. "1" marks one written after an insert.
                            stringMap.put("operateType","2"+separator) ;
                            stringMap.put("recordId",id+separator) ;

                            cmRemoteSimpleDataService.insertRecord(currentEmplid,tenantkey,stringMap,tableName);
                            // A failure here does not undo the update or the log row already
                            // written; it is caught and dropped.
                            try {
                                cci.getCustomerInfoname(id);
                            }catch (Exception e){
                            }

                        }else{
                            //更新到客户维护系统基础表
                            Map<String, String> stringMap = new HashMap<>();
                            // Unlike the log rows, this insert carries supplyTime and requestid.
                            String tableName = "uf_CE_CustomerUpdateRecord";
                            stringMap.put("baseId",baseId);
                            stringMap.put("customerId",customer);
                            stringMap.put("supplyDate",supplyDate);
                            stringMap.put("supplyTime",supplyTime);
                            stringMap.put("docId",docId) ;
                            stringMap.put("expectDate",expectDate) ;
                            stringMap.put("expectTime",expectTime) ;
                            stringMap.put("updateDate",updateDate) ;
                            stringMap.put("updateTime",updateTime);
                            stringMap.put("days",days) ;
                            stringMap.put("status",status);
                            stringMap.put("updateType",updateType);
                            stringMap.put("requestid",requestid);
                            stringMap.put("updaterid",updaterid) ;

                            cmRemoteSimpleDataService.insertRecord(currentEmplid,tenantkey,stringMap,tableName);
                            //更新到客户维护系统记录表日志
                            sql = "select max(id) from uf_CE_CustomerUpdateRecord";
                            Map<String, Object> temp2 = cmDataQueryUtil.ebQueryOne(sql);
                            if(temp2 != null){
                                Map<String, String> stringMap1 = new HashMap<>();
                                String tableName1 = "uf_CE_CustomerUpdateRecordLog";
                                stringMap1.put("baseId",baseId+separator);
                                stringMap1.put("customerId",customer+separator);
                                stringMap1.put("supplyDate",supplyDate+separator);
                                stringMap1.put("docId",docId+separator) ;
                                stringMap1.put("expectDate",expectDate+separator) ;
                                stringMap1.put("expectTime",expectTime+separator) ;
                                stringMap1.put("updateDate",updateDate+separator) ;
                                stringMap1.put("updateTime",updateTime+separator) ;
                                stringMap1.put("days",days+separator) ;
                                stringMap1.put("status",status+separator) ;
                                stringMap1.put("updateType",updateType+separator) ;
                                // Like the other entries in this map, these values have the
                                // separator appended.
                                stringMap1.put("operatorId",operatorId+separator);
                                stringMap1.put("operatorIp",""+separator) ;
                                stringMap1.put("operateDate",TimeUtil.getCurrentDateString()+separator) ;
                                stringMap1.put("operateTime",TimeUtil.getOnlyCurrentTimeString()+separator) ;
                                stringMap1.put("operateType","1"+separator) ;
                                // The id is read under the key "max(id)", so the log row's
                                // recordId depends on the column label the query returns for the
                                // aggregate.
                                stringMap1.put("recordId",Util.null2String(temp2.get("max(id)"))+separator) ;

                                cmRemoteSimpleDataService.insertRecord(currentEmplid,tenantkey,stringMap1,tableName1);
                            }
                        }

                    }
                }

            }

        }catch (Exception e){
            // Any exception, including a null employee from the lookup or a failed cast, is logged
            // and reported as status false with the exception message.
            log.error("==e:{}",e);
            Map<String, Object> res = new HashMap<>();
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }

        // Success has no result map; callers receive null, which is also the result when the form
        // row, the base record or the node check stops the writes.
        return null;
    }
}
