/*
 * Routes an ESB call by its "operation" parameter. "confirmPrjDep" updates a project's version
 * dependencies through E10PrjVersionReleaseComponent, and "savePrjVersion" saves an all-in-one
 * project version through CmEbCommonComponent, both with the given data id and user id. Any other
 * operation does nothing and still reports success.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.AllInOnePrjComponent;
import com.zalmevel.seconddev.cm.component.CmEbCommonComponent;
import com.zalmevel.seconddev.cm.component.E10PrjVersionReleaseComponent;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_EBCommonAction")
public class EBCommonAction implements EsbRpcRemoteInterface{

    private static final Logger log = LoggerFactory.getLogger(EBCommonAction.class);

    @Autowired
    private E10PrjVersionReleaseComponent e10PrjVersionReleaseComponent;

    @Autowired
    private AllInOnePrjComponent allInOnePrjComponent;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CmEbCommonComponent cmEbCommonComponent;
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        HashMap<String, Object> res = new HashMap<>();
        // Status starts true and turns false only when one of the called components throws, in
        // which case the exception message is added.
        res.put("status", true);
        try {
            String sourceid = Util.null2String(params.get("sourceid"));
            String dataId = Util.null2String(params.get("dataid"));
            String operation = Util.null2String(params.get("operation"));
            String userid = Util.null2String(params.get("userid"));
            if(StringUtils.equals(operation, "confirmPrjDep")){  //更新项目版本依赖
                e10PrjVersionReleaseComponent.updatePrjVersionDep(dataId,userid);
            }else if (StringUtils.equals(operation, "savePrjVersion")) {
                cmEbCommonComponent.saveAllinOnePrjVersion(dataId,userid);
            }
            return res;
        } catch (Exception e) {
            log.error("===e:", e);
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }
    }
}
