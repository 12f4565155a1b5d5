package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates the GP (upgrade package) entries of a user's undone list on the apply server's page
 * {@link #GP_API_URL}; answers the server's reply text.
 */
@Component
public class CreateGPUtil {
    public static final String GP_API_URL = "/apply/cs/createGP/CreateGP.jsp";

    @Autowired
    private CommonTransUtil commonTransUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * The userid is sent as a form field. It is also used to look up the employee whose key signs
     * the request.
     */
    public String createGPinUndoList(String userid) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("url", CmConstants.localpublicurl + GP_API_URL);
        map.put("operation", "createGPinUndoList");
        map.put("userid", userid);
        // The reply text is passed back as it is, and the server decides what it means.
        return commonTransUtil.doHttp(map, hrmCommonRpcUtil.getSimpleEmployee(userid));
    }
}
