/*
 * Looks up the build id of an all-in-one check record and has AllInOnePrjComponent post it to the
 * apply server under the saveAllinOnePrjVersion operation, as the given user.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Operations of the e-builder forms of configuration management (EBCommonAction).
 */
@Component
public class CmEbCommonComponent {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private AllInOnePrjComponent allInOnePrjComponent;

    /** Saves the project versions of the all-in-one check that the record names. */
    public void saveAllinOnePrjVersion(String dataId, String userid) {
        Map<String, Object> rs = cmDataQueryUtil.ebQueryOne("select jenkisbuildid from uf_allinone_check_record where id = ?", dataId);
        // An unknown record id fails with an exception instead of posting an empty check id.
        if (rs == null) {
            throw new RuntimeException("all-in-one check record " + dataId + " not found");
        }
        // The apply server's reply is not used.
        allInOnePrjComponent.saveAllinOnePrjVersion(Util.null2String(rs.get("jenkisbuildid")), hrmCommonRpcUtil.getSimpleEmployee(userid));
    }
}
