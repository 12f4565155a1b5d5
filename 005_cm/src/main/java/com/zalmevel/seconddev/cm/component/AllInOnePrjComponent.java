package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The all-in-one project check (a Jenkins build that checks every project together): registers
 * the database versions that a check id applies to, and has the build server save the project
 * versions of the check (apply server page {@link #ALLINONE_API_URL}).
 */
@Component
public class AllInOnePrjComponent {
    public static final String ALLINONE_API_URL = "/apply/cs/AllInOnePrj.jsp";

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CommonTransUtil commonTransUtil;

    /** Registers the check id for each database version of the comma-separated list (once each). */
    public void saveDbAllinoneCheckId(String checkId, String dbTypes, SimpleEmployee user) {
        // Blank entries are skipped and each is trimmed: "a, b," registers a and b. dbTypes must
        // not be null.
        for (String dbType : dbTypes.split(",")) {
            if (StringUtils.isBlank(dbType)) {
                continue;
            }
            Object[] params = {checkId, dbType.trim()};
            // An existing row, deleted or not, is revived with is_delete = 0 instead of inserted
            // again, so repeated calls add no second row.
            if (cmDataQueryUtil.ebQueryOne("select 1 from uf_db_allinone_checkid where check_id = ? and db_type = ?", params) != null) {
                cmDataQueryUtil.ebExecute("update uf_db_allinone_checkid set is_delete = 0 where check_id = ? and db_type = ?", params);
            } else {
                cmDataQueryUtil.ebExecute("insert into uf_db_allinone_checkid (check_id, db_type, is_delete) values (?, ?, 0)", params);
            }
        }
    }

    /**
     * Asks the apply server to save the project versions of this check and returns the doHttp
     * result as it is.
     */
    public String saveAllinOnePrjVersion(String checkId, SimpleEmployee user) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", CmConstants.localpublicurl + ALLINONE_API_URL);
        map.put("operation", "saveAllinOnePrjVersion");
        map.put("allInOneCheckId", checkId);
        return commonTransUtil.doHttp(map, user);
    }
}
