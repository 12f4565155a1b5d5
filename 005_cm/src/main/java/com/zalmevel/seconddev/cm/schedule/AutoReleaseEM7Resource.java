/*
 * Releases expired machine reservations when called through the ESB. execute loads employee 1,
 * clears one expired row of uf_em7resource and then one of uf_esearchresource; each cleared row
 * gets usestatus 0 and blank holder fields. For each EM7 row it clears, it also sends an initEM7
 * request through CommonTransUtil. That request carries the row's server name and credentials and
 * points at a local JSP address. releaseEM7ResourceByIdlist goes through the same private method
 * for ids a caller supplies. Exceptions in execute are passed to recordExcepiton, and execute
 * returns null.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * CMD__开发升级检测平台_自动释放EM7
 */
@Service("cm_AutoReleaseEM7Resource")
public class AutoReleaseEM7Resource implements EsbRpcRemoteInterface {
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CommonTransUtil commonTransUtil;

    private static final Logger log = LoggerFactory
            .getLogger(AutoReleaseEM7Resource.class);

    /**
     * This type keeps the planenddate query in the private releaseEM7Resource, while
     * em7_release_type_byId switches it to a query by id.
     */
    private static String em7_release_type_expired = "em7expired";//em7资源释放类型:到期自动释放
    private static String em7_release_type_byId = "em7Id";// 手动释放
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        try {
            // The employee loaded here is passed to doHttp and supplies the userid field of the
            // initEM7 payload.
            long SysadminEmployId = 1;
            //获取系统管理员信息
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(Long.valueOf(SysadminEmployId));
            // The list stays empty because the expired release type never reads idList.
            List<String> idList = new ArrayList<>();
            //释放EM7资源
            releaseEM7Resource(user, em7_release_type_expired, idList);
            //释放eSearch机资源
            releaseESearchResource(user);
        } catch (Exception e) {
            // An exception thrown in the EM7 step also skips the ES release for this run, because
            // both calls share one try block.
            recordExcepiton(e,"AutoReleaseEM7Resource");
        }
        return null;
    }

    /**
     * @param user  系统管理员
     * @Description 释放ES机资源
     * @return void
     */
    private void releaseESearchResource(SimpleEmployee user) {
        String id = "";
        // This query compares against CURDATE(), while the EM7 query compares against NOW(). Only
        // the one row ebQueryOne returns is cleared per call.
        String querySql = "select id from uf_esearchresource where planenddate <= CURDATE()";
        Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(querySql);
        if (!ObjectUtils.isEmpty(rs)) {
            id = Util.null2String(rs.get("id"));// 到期的ES机资源id
            Map<String, Object> params= new HashMap<>();
            params.put("id",id);
            // 释放该ES机资源
            releaseESearchResource(params);
        }

    }

    /**
     * @param params 资源ID
     * @Description 释放ES机资源
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    private Map<String, Object> releaseESearchResource(Map<String, Object> params) {
        // 获取ES机资源的id
        String id = (String) params.get("id");
        // 清空ES机资源的使用信息  状态：可用
        String updateSQL = "update uf_esearchresource set relcustomer='',customername='',lastuser='',usestatus=0,applydate=null,planenddate=null where id = ? ";
        // Blanks the customer and user fields, nulls both dates and sets usestatus to 0. The map
        // from ebExecute is returned as is.
        return cmDataQueryUtil.ebExecute(updateSQL, new Object[]{id});
    }

    /**
     * Releases the given EM7 ids whatever their planenddate, acting as the employee loaded below.
     * A null or empty list does nothing.
     */
    public void releaseEM7ResourceByIdlist(List<String> idList,int userid){
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(Long.valueOf(6491435405281069364L));
        //释放EM7资源
        releaseEM7Resource(user, em7_release_type_byId, idList);
    }
    /**
     * 释放 EM7资源信息
     * @param params 资源ID
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    public Map<String, Object> releaseEM7Resource(Map<String, Object> params) {
        // 获取EM7资源的id
        String eM7ResourceIds = Util.null2String(params.get("id"));

        // Beyond the fields also cleared for ES machines, this update blanks hjlx, hjmc and hjid.
        String updateSQL = "update uf_em7resource set hjlx='',hjmc='',hjid='',relcustomer='',relcustomername='',lastuser='',usestatus=0,applyDate=null,planenddate=null where id = ?";
        return cmDataQueryUtil.ebExecute(updateSQL, new Object[]{eM7ResourceIds});
    }


    // 释放到期或指定id的EM7资源，并通知EM7接口初始化
    private void releaseEM7Resource(SimpleEmployee user,String type, List<String> idList) {
        String localurl = CmConstants.localpublicurl;
        String EMobile7InterfaceUrl = localurl + "/apply/cs/EMobile7Operation.jsp";//将em7接口暴露到本地地址
        String id="";
        String vmName = "";
        String vmIP = "";
        String username = "";
        String password = "";
        // 查询出到期的数据的id
        String querySql = "select id,serverName,server_userName,server_password from uf_em7resource where planenddate <=  (SELECT NOW())";
        Object[] queryParams = null;
        // In manual mode, a list of two or more ids recurses once per id with a singleton list.
        // Past this block, idList therefore holds exactly one id.
        if (StringUtils.equals(type,em7_release_type_byId)){
            if (CollectionUtils.isEmpty(idList)){
                return;
            }
            if (idList.size() > 1) {
                for (String oneId : idList) {
                    releaseEM7Resource(user, type, Collections.singletonList(oneId));
                }
                return;
            }
            // Builds one placeholder per id. For example, a single id gives "?" and the query
            // "where id in (?)", bound from queryParams.
            String ids=StringUtils.join(Collections.nCopies(idList.size(), "?"),",");
            querySql = "select id,serverName,server_userName,server_password  from uf_em7resource where id in ("+ids+")";
            queryParams = idList.toArray();
        }

        // Only one row is fetched per query, so a single scheduled execution releases at most one
        // expired EM7 resource even when several match; listed ids are released one id at a time.
        Map<String, Object> rs = queryParams == null ? cmDataQueryUtil.ebQueryOne(querySql)
                : cmDataQueryUtil.ebQueryOne(querySql, queryParams);
        // When no row matches (no expired row, or an unknown id), no update and no HTTP request
        // happen.
        if (!ObjectUtils.isEmpty(rs)) {
            id = Util.null2String(rs.get("id"));// 需要释放的EM7资源id
            // Each toString throws a NullPointerException if that column is null, which stops the
            // call before the row is cleared.
            vmName = rs.get("serverName").toString();
            vmIP = rs.get("serverName").toString();
            username = rs.get("server_userName").toString();
            password = rs.get("server_password").toString();
            Map<String, Object> params= new HashMap<>();
            params.put("id",id);
            // 释放该EM7资源
            releaseEM7Resource(params);
            Map<String, Object> dataMap = new HashMap<>();
            // The payload sets operation to initEM7 and gives url as the endpoint address built at
            // the top of this method.
            dataMap.put("operation", "initEM7");

            dataMap.put("vmName",vmName);
            dataMap.put("vmIP",vmIP);
            dataMap.put("userid", user.getEmployeeId());
            dataMap.put("username",username);
            dataMap.put("password",password);
            dataMap.put("url", EMobile7InterfaceUrl);
            commonTransUtil.doHttp(dataMap,user);
        }

    }
    /**
     * Logs at info level, with the exception as a placeholder argument. The try/catch keeps a
     * logging failure from reaching the caller.
     */
    public static void recordExcepiton(Throwable exception, String type){
        try{
            log.info("exception:{}，type:{}", exception,type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
