/*
 * Deploys an uploaded third-party jar for a workflow request. The form row in formtable_main_3745
 * supplies the file id and the groupId, artifactId and version coordinates. The file's download
 * URL and name come from cmFileRpcUtil. The row's clzt is set to 0 before a background thread
 * calls e10ProjectPubUtil.deployThirdPartyJar. That thread then writes the final clzt and err_msg
 * to the same row from the returned JSON.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmFileRpcUtil;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 第三方jar包部署
 */
@Service("cm_thirdJarDeployAction")
public class ThirdJarDeployAction implements EsbRpcRemoteInterface {


    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CmFileRpcUtil cmFileRpcUtil ;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    E10ProjectPubUtil e10ProjectPubUtil ;

    /**
     * Result code that deployThirdPartyJar returns for a successful deployment.
     */
    public static final int ok_code = 0 ;
    public static final int error_code = 500 ;

    private static final Logger log = LoggerFactory.getLogger(ThirdJarDeployAction.class);
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        res.put("status", true);
        try {

           // The request id is resolved to the form's data row id, which every later read and
           // update uses.
           String requestId = Util.null2String(params.get("requestid"));
           String dataId = requestIdUtil.getDataId( requestId ) ;
            String fileids = "";
            String groupId = "" ;
            String artifactId = "" ;
            String version = "" ;

            // dataId is concatenated into the SQL, so it must be a plain numeric id.
            String sql = "select t1.qscjarb,t1.groupid,t1.artifactid,t1.version from formtable_main_3745 t1 where t1.id =   "+ dataId ;
            Map<String, Object> dataMap = cmDataQueryUtil.workflowQueryOne( sql );
            log.info( "{}",dataMap) ;
            if(MapUtils.isNotEmpty( dataMap )){
                // String concatenation turns a null column into the text "null", not an empty
                // string.
                fileids =dataMap.get( "qscjarb" ) + "" ;
                groupId = dataMap.get( "groupid" ) + "" ;
                artifactId = dataMap.get( "artifactid" ) + "" ;
                version = dataMap.get( "version" ) + "" ;
            }
            // The deployment only runs when qscjarb holds a single file id. Values containing a
            // comma skip all work and still return status true.
            if(fileids.indexOf( "," )==-1){
                String tokenKey = "" ;
                String  urlString  = "" ;
                String  imagefilename = "" ;
                String[] parts = fileids.split( "\\," );
                // With no comma present, split yields one element, so this is the whole fileids
                // value.
                String fileid = parts[parts.length-1];
                log.error( "fileid:{}" , fileid ) ;

                FileData fileData = cmFileRpcUtil.getFileData( fileid );
                urlString = fileData.getLoadUrl() ;
                log.error( "downloadUrl:{}" ,urlString ) ;
                imagefilename = fileData.getFileObj().getName() ;

                String updateSql = "update formtable_main_3745 set clzt = ?,err_msg = ? where id = ? " ;
                //部署中
                cmDataQueryUtil.workflowExecute( updateSql, new Object[]{ 0,"",dataId } );

                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("groupId", groupId) ;
                paramMap.put("artifactId", artifactId) ;
                paramMap.put("version",version) ;
                // tokenKey is always sent as an empty string.
                paramMap.put( "tokenKey", tokenKey ) ;
                paramMap.put( "fileName", imagefilename ) ;
                paramMap.put( "downLoadUrl", urlString ) ;


                // Returns at once, so the caller's success status covers only the preparation
                // steps, not the deployment result.
                deployJar( dataId, paramMap ) ;

            }
        } catch (Exception e) {
            // A failure before the thread starts, for example in the file lookup, returns status
            // false and message "0".
            res.put("message", "0");
            res.put("status", false);
            return res;
        }
        return res;
    }

    private void deployJar(String dataid, Map<String, Object> paramMap ) {
        // Runs detached from the request. An exception here, such as a non-JSON deployResult, is
        // not caught and leaves clzt at 0.
        new Thread(()-> {
            log.error( "paramMap:{}", JSON.toJSONString( paramMap ) );
            String deployResult = e10ProjectPubUtil.deployThirdPartyJar( paramMap );
            log.error( "deployResult:{}", deployResult );
            JSONObject jsonObject = JSON.parseObject( deployResult );
            int code = jsonObject.getIntValue( "code" );
            String msg = Util.null2String( jsonObject.getString( "msg" ) );

            // A code of 0 gives clzt 2; any other code, such as 500, gives clzt 1. The msg text is
            // stored in err_msg in both cases.
            int status = ( code == ok_code ) ? 2 : 1;
            String updateSql = "update formtable_main_3745 set clzt = ?,err_msg = ? where id = ?" ;
            cmDataQueryUtil.workflowExecute( updateSql , new Object[]{status,msg,dataid } );
        }).start();
    }
}
