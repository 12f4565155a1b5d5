/*
 * Copies upgrade-package details from an fto_49 workflow form onto related records, choosing its
 * path by the current node id. At the fixed node it computes the current date and an hh:mm-style
 * time and tokenizes the desc3 numbers, issuing no updates. At any other node it reads the package
 * number, type, staff and schedule fields. Then, for each space-separated number in desc3, it
 * updates the fto_83 rows whose integer2 equals that number. It also updates the fto_49 summary
 * form that mxtb_94_dt_0 links to that number. message is "1" on success and "0" on any exception.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 此接口自动填入修改单和升级包的信息
 */
@Service("esbRpcRemoteImpl_setUpdateInfo")
public class SetUpdateInfo implements EsbRpcRemoteInterface {
  @Autowired
  private RequestIdUtil requestIdUtil;
  @Autowired
  private CmDataQueryUtil cmDataQueryUtil;
  @Autowired
  private TodoTaskProcess todoTaskProcess;
  @Autowired
  private HrmCommonRpcUtil hrmCommonRpcUtil;
  @Autowired
  private CmDocRpcUtil cmDocRpcUtil;

  private final static Logger log = LoggerFactory.getLogger(SetUpdateInfo.class);


  @Override
  public Map<String, Object> execute(Map<String, Object> params){


    Map<String, Object> res = new HashMap<>();
    try {
      String requestid = Util.null2String(params.get("requestid"));
      /**
       *获取节点id，获取操作人相关信息
       */
      Long crrentnodeid = Util.getLongValue(params.get("crrentnodeid") + "");
      String useid = params.get("userid") + "";
      hrmCommonRpcUtil.getSimpleEmployee(useid);

      //获取流程的数据id信息
      String dataId = requestIdUtil.getDataId(requestid);

      long nodeid2 = 100004140000001009L;
      // crrentnodeid is a boxed Long, and comparing it with == against a long unboxes it, so this
      // is a value comparison.
      if (crrentnodeid == nodeid2){

        String sjsjrq = TimeUtil.getCurrentDateString();
        String sjsj = TimeUtil.getOnlyCurrentTimeString();
        // A value such as "14:35:20" is cut to "14:35". Strings of five characters or fewer are
        // kept as they are.
        if (!sjsj.equals("") && sjsj.length() > 5){
          sjsj = sjsj.substring(0, 5);
        }
        String qcnum = "";
        String sql = "select * from fto_49 where id = ? ";
        Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});

        if(rowMap!=null){
          qcnum = Util.null2String(rowMap.get("desc3"));
        }
        List<String> qcs = Util.TokenizerString(qcnum," ");
        String number = "";
        for (int k = 0; k< qcs.size(); k++){
          number = qcs.get(k).trim();
          if ("".equals(number)){
            continue;
          }
        }



      }else {
        //修改升级包信息
        String sql = "select date_n,Customer,document,uptype,duorenliziyuan2,date1,time1,sjsjrq,sjsjsj,sjxtlx,zxdz,mutiresource,resource1,desc3 from fto_49 where id = ?";
        Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
        if (rowMap!=null){
          String sjbh = Util.null2String(rowMap.get("document"));
          String uptype = Util.null2String(rowMap.get("uptype"));
          String dbry = Util.null2String(rowMap.get("resource1"));
          String sjry = Util.null2String(rowMap.get("duorenliziyuan2"));
          if (uptype.equals("0")){     //升级类型为0时获取多人力资源
            sjry = Util.null2String(rowMap.get("mutiresource"));
          }
          String sjrq = Util.null2String(rowMap.get("sjsjrq"));
          String sjsj = Util.null2String(rowMap.get("sjsjsj"));
          String qcnum = Util.null2String(rowMap.get("desc3"));

          // desc3 holds numbers separated by spaces. For example, "101 102" gives two passes, each
          // updating the fto_83 rows and the linked summary form for that number. Blank tokens are
          // skipped.
          List<String> qcs = Util.TokenizerString(qcnum," ");
          String number = "";
          for (int i = 0; i< qcs.size(); i++){
            number = Util.null2String(qcs.get(i)).trim();
            log.error("cmnumber:{}", number);
            if ("".equals(number)){
              continue;
            }
            // The same five values (package number, dbry, sjry, date and time) are written to
            // every matched fto_83 row and every summary row.
            String sql2 = "UPDATE  fto_83 t1 SET     t1.sjbh = ?, t1.dbry = ?, t1.sjry = ?, " +
                    "        t1.sjsjrq = ?, t1.sjsjsj = ? WHERE   t1.integer2 = ?";
            Object[] params2 = new Object[]{sjbh, dbry, sjry, sjrq, sjsj, number};
            log.error("cmsql:{}", sql2);
            cmDataQueryUtil.workflowExecute(sql2, params2);

            //同时修改汇总流程的信息
            String sqlQueryHuiZong = "select form_data_id from mxtb_94_dt_0 where kfqc = ? ";
            // Only a single summary row is taken per number, so only one summary form is updated
            // even if several detail rows share that kfqc.
            Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sqlQueryHuiZong, new Object[]{number});
            if (map1 != null){
              String form_data_id = Util.null2String(map1.get("form_data_id"));
              // The target is the fto_49 row whose id is the summary row's form_data_id, which can
              // differ from the form this request is running on.
              String sql3 = "update fto_49 t1 set t1.sjbh= ? ,t1.dbry= ? ,t1.sjry= ? ,t1.sjsjrq= ?,t1.sjsjsj= ? where t1.id = ?";
              log.error("cmsql:{}", sql3);
              cmDataQueryUtil.workflowExecute(sql3, new Object[]{sjbh, dbry, sjry, sjrq, sjsj, form_data_id});
            }
          }
        }

      }

    }catch (Exception e){
      // If an exception occurs part-way through the loop, updates already made for earlier numbers
      // stay in place and "0" is returned.
      log.error("===e:{}", e);
      res.put("message", "0");
      return res;
    }
    res.put("message", "1");

    return res;

  }

}
