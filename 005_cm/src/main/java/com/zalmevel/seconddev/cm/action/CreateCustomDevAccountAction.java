/*
 * Handles an ESB RPC call that opens a custom development SVN account for one user. It resolves
 * the employee from the userid parameter and looks up that employee's login name through the
 * passport service. It then hands a one-element login list, a login-to-employee-id map, the group
 * id and the employee to UpdateSVNAccount. The reply map carries message "1" on success and "0"
 * when account creation throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.UpdateSVNAccount;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_createCustomDevAccountAction")
public class CreateCustomDevAccountAction implements EsbRpcRemoteInterface {

    @Autowired
    private UpdateSVNAccount updateSVNAccount;
    @Autowired  // 用户管理相关的包
    CMRemotePassportService cmRemotePassportService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    private static final Logger log = LoggerFactory.getLogger(CreateCustomDevAccountAction.class);


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        String zjbgroupId = (String) params.get("weaver-ebuilder-form-service");
        String userid = (String) params.get("userid");
        HashMap<String, Object> res = new HashMap<>();

        // These lookups run before the try block, so an exception here (for example a null
        // employee at user.getId()) reaches the caller instead of producing message "0".
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        String loginid = cmRemotePassportService.findLoginName(user);
        List<String> newAddLoginidList = new ArrayList<>();
        newAddLoginidList.add(loginid);
        Map<String, String> loginIdToHrmIdMap = new HashMap<>();
        loginIdToHrmIdMap.put(loginid, user.getId()+"");
        try {
            log.error("开通svn账号问题");
            updateSVNAccount.createCustomDevAccount(newAddLoginidList, loginIdToHrmIdMap, zjbgroupId, user);
        }catch (Exception e){
            log.error("==e:{}",e);
            res.put("message", "0");
            return res;
        }
        res.put("message", "1");
        return res;

    }
}
