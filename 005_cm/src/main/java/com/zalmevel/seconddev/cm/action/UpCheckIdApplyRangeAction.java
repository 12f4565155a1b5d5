/*
 * Appends a form's database version name to the applyrange of the matching
 * uf_allinone_check_record row. The form row in formtable_main_4289 is located from the request
 * id. Work only happens when both its sfkfb and sfbzcshj flags are "1". After the update, a
 * background thread calls the two AllInOnePrjComponent save methods with the check id, acting as
 * the employee found for "userid". All exceptions are logged, and the caller always receives an
 * empty map.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.AllInOnePrjComponent;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 将数据库版本追加到allinonecheckId对应记录的适用范围
 */
@Service("esbRpcRemoteImpl_upCheckIdApplyRangeAction")
public class UpCheckIdApplyRangeAction implements EsbRpcRemoteInterface {

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil ;
    @Autowired
    private RequestIdUtil requestIdUtil ;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil ;

    @Autowired
    AllInOnePrjComponent allInOnePrjComponent ;

    private static final Logger log = LoggerFactory.getLogger( UpCheckIdApplyRangeAction.class ) ;

    @Override
    public Map< String , Object > execute( Map< String , Object > params ) {
        // Nothing is ever put into res, so the response carries no success or failure indicator.
        HashMap< String , Object > res = new HashMap<>() ;
        try {
            String requestid = (String) params.get( "requestid" );
            // A missing userid becomes the text "null".
            String userid = params.get( "userid" )+"";

            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee( userid ) ;
            String dataId = requestIdUtil.getDataId( requestid ) ;

            String sfkfb = "";
            String allInOneCheckId = "";
            String sfbzcshj = "";
            String sjkbb = "";

            String sql = "SELECT * from formtable_main_4289 where id =" + dataId ;
            Map< String , Object > rowMap = cmDataQueryUtil.workflowQueryOne( sql );
            // Without a form row, all four values stay empty, the flag check fails, and nothing is
            // updated.
            if (rowMap!=null){
                log.info( "rowMap:{}",JSON.toJSONString( rowMap ));
                sfkfb = (String) rowMap.get( "sfkfb" );
                allInOneCheckId = (String) rowMap.get( "allinonecheckid" );
                sfbzcshj = (String) rowMap.get( "sfbzcshj" );
                sjkbb = (String) rowMap.get( "sjkbb" ) ;
            }
            // Both flags must equal "1"; a null or any other value skips the update.
            if ("1".equals( sfkfb ) && "1".equals( sfbzcshj )){
                String dbName = "" ;
                String queryDbNameSql =  "select name1 name from uf_CE_DBVersion where id = ? " ;
                Object[] queryParams = {sjkbb} ;
                // sjkbb is the id of the uf_CE_DBVersion row whose name1 column supplies the
                // version name.
                Map< String , Object > map = cmDataQueryUtil.ebQueryOne( queryDbNameSql, queryParams );
                if( map!=null ) {
                    dbName = Util.null2String( map.get( "name" )+"" ) ;
                }
                // CONCAT appends to the existing value, for example applyrange "A" with dbName "B"
                // becomes "A,B". Running the action twice appends the name twice. If the lookup
                // found nothing, only "," is appended.
                String updateSql = "update uf_allinone_check_record set applyrange =CONCAT( applyrange , ? ) where jenkisBuildId = ? " ;
                Object[] updateParams = {"," + dbName, allInOneCheckId} ;
                cmDataQueryUtil.ebExecute(updateSql , updateParams ) ;
                // allInOneCheckId and sjkbb are reassigned above, so effectively final copies are
                // needed for use inside the lambda.
                String allInOneCheckIdF= allInOneCheckId ;
                String sjkbbF= sjkbb ;

                // The two saves run in this order on one thread. A failure in the first skips the
                // second, and either failure is only logged.
                new Thread(() -> {
                    try {
                        allInOnePrjComponent.saveDbAllinoneCheckId(allInOneCheckIdF,sjkbbF,user);
                        allInOnePrjComponent.saveAllinOnePrjVersion(allInOneCheckIdF,user);
                    } catch ( Exception e1 ) {
                        e1.printStackTrace();
                        log.error( "{}", e1 );
                    }
                }).start();
            }

        }catch ( Exception e ){
            // Errors are logged and swallowed, so the caller sees the same empty map as on
            // success.
            log.error( "===e:{}" , e ) ;
        }
        return res;
    }

}
