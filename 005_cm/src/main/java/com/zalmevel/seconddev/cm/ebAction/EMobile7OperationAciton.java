/*
 * Forwards an operation on EMobile7 server resources to a JSP on the local public URL and returns
 * that endpoint's reply as result. executeCmd collects the ip, name and login of each listed
 * uf_EM7Resource row and sends one command for all of them. Any other operation sends the login of
 * a single row by id, together with the vmName and vmIP from the caller. Both paths pass the
 * current user to CommonTransUtil.doHttp. The map returned has api_status and then either result
 * or api_errormsg.
 */
package com.zalmevel.seconddev.cm.ebAction;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * EMobile7 服务器资源操作
 */
@Service(value = "esbRpcRemoteImpl_eMobile7OperationAciton")
public class EMobile7OperationAciton implements EsbRpcRemoteInterface {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CommonTransUtil commonTransUtil;
    private final Logger logger = LoggerFactory.getLogger(EMobile7OperationAciton.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        logger.info("params:{}", JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<>();
        // The cast runs before the try block, so a current user that is not a SimpleEmployee
        // throws ClassCastException out of execute; a null user fails later, at getEmployeeId,
        // which is inside the try and so gives api_status false.
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        // api_status stays true unless the catch block runs; the reply text from doHttp is stored
        // without being inspected.
        apidatas.put("api_status", true);
        String result = null;
        try {
            String id = Util.null2String(params.get("id"));
            String operation = Util.null2String(params.get("operation"));
            String vmName = Util.null2String(params.get("vmName"));
            String vmIP = Util.null2String(params.get("vmIP"));
            String userid = user.getEmployeeId() + "";
            String localurl = CmConstants.localpublicurl;
            // Both branches post to this one URL and differ only in the fields they put in
            // dataMap.
            String EMobile7InterfaceUrl = localurl + "/apply/cs/EMobile7Operation.jsp";
            if (operation.equals("executeCmd")) {
                String ids = Util.null2String(params.get("ids"));
                String command = Util.null2String(params.get("command"));
                // ids is a comma separated id list that goes into the SQL text
                if (!ids.matches("[0-9,\\s]*")) {
                    // A bad ids value stops before any query and goes to the catch, giving
                    // api_status false and an api_errormsg that ends in "invalid ids".
                    throw new IllegalArgumentException("invalid ids");
                }
                List<Map<String, String>> serverList = new ArrayList<>();
                String sql = "select * from UF_EM7Resource where id in (" + ids + ")";
                List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
                // If no rows match, serverList stays empty and the command is still sent with that
                // empty list.
                if (CollectionUtils.isNotEmpty(mapList)) {
                    for (Map<String, Object> map : mapList) {
                        String username = Util.null2String(map.get("server_userName"));
                        String password = Util.null2String(map.get("server_password"));
                        String ip = Util.null2String(map.get("ip"));
                        String serverName = Util.null2String(map.get("serverName"));
                        Map<String, String> serverMap = new HashMap<>();
                        serverMap.put("vmIP", ip);
                        serverMap.put("vmName", serverName);
                        serverMap.put("username", username);
                        serverMap.put("password", password);
                        serverList.add(serverMap);
                    }
                }
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("userid", userid);
                dataMap.put("operation", operation);
                dataMap.put("command", command);
                // The list goes out in its toString form, like [{vmIP=…, vmName=…}] with keys in
                // HashMap order, not as JSON.
                dataMap.put("serverList", serverList.toString());
                dataMap.put("url", EMobile7InterfaceUrl);

                result = Util.null2String(commonTransUtil.doHttp(dataMap, user));
            } else {
                // Here the id is bound as a parameter; only the stored login comes from the row,
                // while vmName and vmIP come from the request.
                String sql = "select * from uf_EM7Resource where id= ?";
                String username="";
                String password="";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{id});
                // With no row, the login fields are sent as empty strings and the request still
                // goes out.
                if(map !=null){
                    username = Util.null2String(map.get("server_userName"));
                    password = Util.null2String(map.get("server_password"));
                }
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("operation", operation);
                dataMap.put("vmName", vmName);
                dataMap.put("vmIP", vmIP);
                dataMap.put("userid", userid);
                dataMap.put("username", username);
                dataMap.put("password", password);
                dataMap.put("url", EMobile7InterfaceUrl);
                result = Util.null2String(commonTransUtil.doHttp(dataMap, user));
            }
            apidatas.put("result", result);
            return apidatas;
        } catch (Exception e) {
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
            return apidatas;
        }
    }
}
