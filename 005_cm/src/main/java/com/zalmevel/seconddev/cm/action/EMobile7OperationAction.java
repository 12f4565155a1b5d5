/*
 * Relays a power or service operation on a resource server to an HTTP endpoint made of
 * CmConstants.localpublicurl plus a fixed JSP path. execute turns the incoming "type" label into
 * an "operation" code and loads the account fields for the given resource id. It then passes a
 * request map and the current user to CommonTransUtil.doHttp on a new thread. The reply therefore
 * only reports whether setup threw: "status" stays true unless the catch block runs, and then
 * "message" carries the exception text.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.AutoPackService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_eMobile7OperationAction")
public class EMobile7OperationAction implements EsbRpcRemoteInterface {

    @Autowired
    AutoPackService autoPackService;

    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    CommonTransUtil commonTransUtil;

    private static final Logger log = LoggerFactory.getLogger(EMobile7OperationAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.error("接受的参数信息 => {}", JSON.toJSONString(params));
        HashMap<String, Object> res = new HashMap<>();
        // Status defaults to true, and only the catch block below sets it to false, so a true
        // status says nothing about the remote call itself.
        res.put("status", true);
        try {
            String type = Util.null2String(params.get("type"));
            // 设置不同的操作
            switch (type) {
                // Four fixed labels map to the codes startVM, stopVM, startServer and stopServer.
                // The chosen code overwrites any "operation" the caller sent, and it writes into
                // the caller's own params map.
                case "开机":
                    params.put("operation", "startVM");
                    break;
                case "关机":
                    params.put("operation", "stopVM");
                    break;
                case "启服务":
                    params.put("operation", "startServer");
                    break;
                case "停服务":
                    params.put("operation", "stopServer");
                    break;
                // Any other label, including an empty one, falls through to initEM7, so every call
                // ends up with some operation code.
                default:
                    params.put("operation", "initEM7");
            }
            Map<String, Object> apidatas = new HashMap<String, Object>();
            // If no current user is set, the cast succeeds on null but getEmployeeId below throws.
            // The catch block turns that into status false.
            SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
            apidatas.put("api_status", true);
            String result = null;
            String id = Util.null2String(params.get("id"));
            String operation = Util.null2String(params.get("operation"));
            String vmName = Util.null2String(params.get("vmName"));
            String vmIP = Util.null2String(params.get("vmIP"));
            String userid = user.getEmployeeId() + "";
            String localurl = CmConstants.localpublicurl;
            // Every operation goes to the same JSP endpoint, which tells the cases apart by the
            // "operation" field alone.
            String EMobile7InterfaceUrl = localurl + "/apply/cs/EMobile7Operation.jsp";
            if (operation.equals("executeCmd")) {
                String ids = Util.null2String(params.get("ids"));
                String command = Util.null2String(params.get("command"));
                List<Map<String, String>> serverList = new ArrayList<>();
                String idList = Arrays.stream(ids.split(","))
                        .map(String::trim)
                        .map(Long::parseLong)
                        .map(String::valueOf)
                        .collect(Collectors.joining(","));
                String sql = "select * from UF_EM7Resource where id in (" + idList + ")";
                List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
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
                dataMap.put("serverList", serverList.toString());
                dataMap.put("url", EMobile7InterfaceUrl);
                result = Util.null2String(commonTransUtil.doHttp(dataMap, user));
            } else {
                // The id is bound as a parameter, so the caller's value reaches the query
                // unchanged. The query reads one row of uf_EM7Resource.
                String sql = "select * from uf_EM7Resource where id = ? ";
                String username = "";
                String password = "";
                // With no matching row the map is null, and username and password are sent as
                // empty strings rather than failing the call.
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{id});
                if (map != null) {
                    username = Util.null2String(map.get("server_userName"));
                    password = Util.null2String(map.get("server_password"));
                }

                // vmName and vmIP come from the caller's params, not from the resource row. Only
                // the account name and password are read from the table.
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("operation", operation);
                dataMap.put("vmName", vmName);
                dataMap.put("vmIP", vmIP);
                dataMap.put("userid", userid);
                dataMap.put("username", username);
                dataMap.put("password", password);
                dataMap.put("url", EMobile7InterfaceUrl);

                // The request runs on a separate thread whose result is discarded. Anything thrown
                // there is outside this try block, so a failed HTTP call never sets status false
                // in the reply. dataMap and user are captured by the lambda.
                new Thread(() -> {
                    Util.null2String(commonTransUtil.doHttp(dataMap, user));
                }).start();


            }

        } catch (Exception e) {
            // The error is logged and then reported back through status and message instead of
            // propagating to the ESB caller.
            log.error("===e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
        }
        return res;
    }
}
