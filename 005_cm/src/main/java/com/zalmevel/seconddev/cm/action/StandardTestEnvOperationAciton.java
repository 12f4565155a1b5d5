/*
 * Relays a test-environment operation request to a remote endpoint on a background thread. The
 * Chinese "type" value in the incoming params is translated into an operation code, and the rows
 * of uf_bzcshjcx named by "ids" are reduced to four columns each. Those rows are serialized as
 * JSON and sent, together with the operation, the user id and a target JSP URL, through
 * commonTransUtil.doHttp. The request runs as the employee looked up for "userid". The caller gets
 * its response map at once, without waiting for the HTTP result.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_standardTestEnvOperationAciton")
public class StandardTestEnvOperationAciton implements EsbRpcRemoteInterface {

    @Autowired
    private CommonTransUtil commonTransUtil ;

    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil ;

    @Autowired
    CmDataQueryUtil cmDataQueryUtil ;
    private static final Logger log = LoggerFactory.getLogger( StandardTestEnvOperationAciton.class ) ;

    /**
     * Entry point called through the ESB RPC interface. Note that it writes the derived
     * "operation" key back into the caller's params map.
     */
    @Override
    public Map< String , Object > execute( Map< String , Object > params ) {
        log.info( "接受的参数信息 => {}" , JSON.toJSONString( params )) ;
        final HashMap< String , Object > res = new HashMap<>() ;
        // Status starts as true, and neither path below sets it to false.
        res.put( "status" , true ) ;
        try {
            String type = Util.null2String(params.get("type" ));

            // The four power-on, power-off, start-service and stop-service labels map to startVM,
            // stopVM, startResin and stopResin. Any other value, including an empty or missing
            // type, falls through to getStartLog.
            switch ( type ){
                case "开机":
                    params.put("operation","startVM");
                    break;
                case "关机":
                    params.put("operation","stopVM");
                    break;
                case "启服务":
                    params.put("operation","startResin");
                    break;
                case "停服务":
                    params.put("operation","stopResin");
                    break;
                default:
                    params.put("operation","getStartLog");
                    break;

            }

            String result = null ;
            // A missing "ids" entry becomes the text "null", which fails the numeric pattern
            // below, so no rows are queried and the datas list stays empty.
            String ids = params.get("ids" ) +"";
            String userid = Util.null2String(params.get("userid" ));
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee( userid ) ;
            List<Object> list =  new ArrayList<>() ;
            // ids is spliced into the SQL, so only numeric id lists are accepted
            if (StringUtils.isNotBlank(ids) && ids.matches("[\\d,\\s]+")){
                String sql = "select * from uf_bzcshjcx where id in ("+ids+")" ;
                // An input such as "12, 15" passes the pattern and gives "... where id in (12,
                // 15)", returning up to one row per id.
                List< Map< String , Object > > mapList = cmDataQueryUtil.ebQueryList( sql ) ;
                if (CollectionUtils.isNotEmpty(mapList)){
                    for (Map< String, Object > map1 : mapList){
                        String yymc = Util.null2String( map1.get( "yymc" ));
                        String yyfwdz = Util.null2String( map1.get( "yyfwdz" ));
                        String emfwdz = Util.null2String( map1.get( "emfwdz" ));
                        String hjfl = Util.null2String( map1.get( "hjfl" ));
                        // Only the yymc, yyfwdz, emfwdz and hjfl columns are forwarded, each
                        // turned into a String by Util.null2String.
                        Map<String,String> map = new HashMap<>() ;
                        map.put("yymc",yymc) ;
                        map.put("yyfwdz",yyfwdz) ;
                        map.put("emfwdz",emfwdz) ;
                        map.put("hjfl",hjfl) ;
                        list.add(map) ;
                    }
                }
            }
            String operation = params.get("operation" ) + "";
            Map< String , Object > paramMap = new HashMap<>() ;
            paramMap.put( "operation" , operation ) ;
            // The datas entry is a JSON array string, for example "[{...},{...}]", and is "[]"
            // when nothing matched.
            paramMap.put( "datas", JSON.toJSONString( list ) ) ;
            paramMap.put( "userid" , userid ) ;
            String localurl = CmConstants.localpublicurl ;
            // The target URL is built from CmConstants.localpublicurl plus a fixed JSP path.
            String standardTestInterfaceUrl = localurl + "/apply/cs/StandardTestEnvOperation.jsp";
            paramMap.put( "url" , standardTestInterfaceUrl ) ;


            // paramMap, user and res are captured by the anonymous Runnable, so they must stay
            // effectively final. The thread's exceptions are caught and logged inside run and
            // never reach the caller.
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        log.error( "testuser:{}", JSON.toJSONString( paramMap ) );
                        String result = commonTransUtil.doHttp( paramMap , user );

                        log.error( "result:{}" , result );
                        res.put( "msg" , result );
                    } catch ( Exception e ) {
                        log.error( ":{}", e );
                    }

                }
            } ).start();
            // res is returned while the thread may still be running. A "msg" entry added by the
            // thread lands in this same map afterwards.
            return res ;
        }catch ( Exception e ){
            // Exceptions from the lookup or query steps are reported through a "message" entry
            // holding the exception text.
            log.error( "===e:{}" , e ) ;
            res.put( "status" , true ) ;
            res.put( "message", e.getMessage() ) ;
            return res ;
        }
    }
}
