/*
 * Starts an automated test run for an environment by posting a triggerAutoTest operation through
 * e10UpPackageUtil. The call is made as the employee looked up for "userid". The response
 * "message" is "1" when the post completes without an exception and "0" otherwise.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.E10UpPackageUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_triggerAutoTestAction")
public class TriggerAutoTestAction implements EsbRpcRemoteInterface {

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil ;

    @Autowired
    private E10UpPackageUtil e10UpPackageUtil ;
    private static final Logger log = LoggerFactory.getLogger( TriggerAutoTestAction.class ) ;

    @Override
    public Map< String , Object > execute( Map< String , Object > params ) {
        Map<String, Object> res = new HashMap<>() ;
        // Both values are cast to String, and the user lookup runs outside the try, so errors from
        // these steps propagate to the caller rather than producing "0".
        String userid = (String) params.get( "userid" );
        String hjbs = (String) params.get( "hjbs" );
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee( userid ) ;
        try {
            // The returned response text is discarded; only whether an exception occurred decides
            // the message.
            triggerAutoTest( hjbs, user ) ;
        }catch ( Exception e ){
            res.put("message","0");
            return res ;
        }
        res.put("message","1");
        return res;
    }

    /**
     * Builds the body {operation: "triggerAutoTest", data: {envId: hjbs, isFromE10Server: "1"}}
     * and returns whatever postJson returns.
     */
    private String triggerAutoTest( String hjbs, SimpleEmployee user ) throws Exception {
        Map<String, Object> params = new HashMap<>() ;
        Map<String, Object> dataMap = new HashMap<>() ;
        dataMap.put( "envId" , hjbs ) ;
        dataMap.put( "isFromE10Server" , "1" ) ;
        params.put( "operation" , "triggerAutoTest" ) ;
        params.put( "data" , dataMap ) ;

        log.info( "params:{}", JSON.toJSONString( params ));
        return e10UpPackageUtil.postJson( params , user );
    }

}
