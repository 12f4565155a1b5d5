package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.E10ValTransBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 测试验证工作流 验证报告反馈 验证未通过 或验证中途撤回 将测试任务未提交改为待测试
 */
@Service("esbRpcRemoteImpl_TechnicalSendBackToApplyAction")
public class TechnicalSendBackToApplyAction implements EsbRpcRemoteInterface {

    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private TodoTaskProcess todoTaskProcess ;
    @Autowired
    private E10ValTransBiz e10ValTransBiz ;
    @Autowired
    private RequestIdUtil requestIdUtil ;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil ;

    private static final Logger log = LoggerFactory.getLogger( TechnicalSendBackToApplyAction.class ) ;

    /**
     * Hutool Base64 encoding of the raw SQL text, which ExecuteSqlEntity receives in this form.
     */
    public static String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * Builds the query request for dataSetService.executeSql. The SQL is stored encoded, and the
     * group id and source type select the data source.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    @Override
    public Map< String , Object > execute( Map< String , Object > params ) {
        Map<String, Object> res = new HashMap<>() ;
        try {
            // requestid, workflowid, currentnodeid and remark are cast straight to String, so a
            // non-String value here throws ClassCastException, which is caught below.
            String requestid = (String) params.get("requestid");
            long workflowid = Util.getLongValue(Util.null2String((String) params.get("workflowid")));
            long currentnodeid = Util.getLongValue(Util.null2String((String) params.get("currentnodeid")));
            String remark = Util.null2String((String) params.get("remark"));
            String userid = Util.null2String( params.get("userid" ));
            log.info("TechnicalSendBackToApplyAction-params:{}", JSON.toJSONString(params));

            // The workflow id mapped from 232 decides which node id counts as the
            // technical-handling node: the one mapped from 1027 for that workflow, and the one
            // mapped from 22963 for any other. Requests at any other node return "1" with nothing
            // changed.
            long workflowid_old = e10ValTransBiz.getE10WorkflowId( 232 );
            long technicalHandleNodeid = workflowid == workflowid_old ? e10ValTransBiz.getE10NodeId( 1027 ) : e10ValTransBiz.getE10NodeId( 22963 );
            if ( currentnodeid == technicalHandleNodeid ) {
                // qcid stays "0" when fto_83 returns no row.
                String qcid ="0" ;
                String dataId = requestIdUtil.getDataId( requestid ) ;
                String sql = "select integer2 from fto_83 where id = " + dataId ;
                // dataId is concatenated into the SQL, so it must be a plain numeric id.
                Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(sql,"weaver-workflow-report-serviceworkflowreport", SourceType.LOGIC));
                List records = ReturnUtil.getRecords( rs );
                if ( records.size() > 0 ) {
                    Map rowMap = ( Map ) records.get( 0 );
                    log.info( "testuser-rowMap:{}" ,JSON.toJSONString(  rowMap ));
                    qcid = Util.null2String( rowMap.get( "integer2" ) ) ;
                    // Strips any decimal part from the value, for example "4521.0" becomes "4521".
                    qcid = qcid.replaceAll("\\..*","");
                }
                // The default "0" is not blank, so updateTask is still called, with taskIds "0",
                // when no row was found.
                if ( StringUtils.isNotBlank( qcid ) ) {
                    /*
                     *  修改项目任务、项目缺陷任务状态为待测试
                     */
                    Map<String, Object> json = new HashMap<>();
                    json.put( "taskIds" , qcid ) ;
                    // The new status is sent as the E9 value of SUBMIT_TESTING converted to a
                    // string, with istesting set to "1".
                    json.put( "stts" , TaskSttsEnum. SUBMIT_TESTING.getE9Val() +"" ) ;
                    json.put( "istesting" , "1" ) ;
                    SimpleEmployee currentUser = hrmCommonRpcUtil.getSimpleEmployee( userid );
                    todoTaskProcess.updateTask( json , currentUser );
                    String signAdvice = "" ;
                    log.info("TechnicalSendBackToApplyAction-remark:{}", remark);
                    // A non-blank remark gets a send-back marker appended and is wrapped with the
                    // request id into info. That text is only written to the log.
                    if (StringUtils.isNotBlank( remark )) {
                        remark = remark + "</br><b>【流程已退回】</b>";
                        String info = "(自动)(requestid=" + requestid + "):</br>\n" + remark + "</br>\n";
                        log.info("TechnicalSendBackToApplyAction-info:{}", info);
                    }
                }
            }

        } catch ( Exception e ) {
            // Any failure in lookup, query or task update yields "0". The task may already have
            // been updated if the failure came later.
            res.put("message", "0");
            log.info("TechnicalSendBackToApplyAction-e:{}", e);
            return res;
        }
        // Reached both after a successful update and when the node check skipped all work.
        res.put("message", "1");
        return res;
    }
}
