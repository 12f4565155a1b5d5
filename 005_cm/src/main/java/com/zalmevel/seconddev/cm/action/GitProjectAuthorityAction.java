/*
 * Grants the applicant membership in one or more GitLab projects at an access level chosen by the
 * qxlx code. The applicant's login name is first checked against uf_GitAccount_1, and the grant is
 * refused if no account row exists. Each selected project id is then resolved to project names,
 * and the applicant is added to them. Any exception ends the run with status false and message
 * "0"; otherwise status stays true and message is "1".
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_gitProjectAuthorityAction")
public class GitProjectAuthorityAction implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(GitProjectAuthorityAction.class);

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private GitLabUtil gitLabUtil;
    @Autowired
    private CMRemotePassportService cmRemotePassportService;

    @Override
    public HashMap<String, Object> execute(Map<String, Object> params) {
        HashMap<String, Object> res = new HashMap<>();
        // Status starts as true, and only the catch sets it to false.
        res.put("status", true);

        try {
            String xgxm = Util.null2String(params.get("xgxm"));
            List<String> list = Util.getList(xgxm);
            String qxlx = Util.null2String(params.get("qxlx"));
            String sqr = Util.null2String(params.get("sqr"));
            SimpleEmployee sqrUser = hrmCommonRpcUtil.getSimpleEmployee(sqr);

            // The login name is used only for the account check below; the member grant uses the
            // raw sqr id.
            String loginid = cmRemotePassportService.findLoginName(sqrUser);

            String querySql = "select password1 from uf_GitAccount_1 where loginid = ?";
            log.error("querySql:{}", querySql);
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{loginid});
            if (map == null) {
                throw new RuntimeException("申请人:" + sqrUser.getName() + " 没有GitLab帐号，请先开通帐号！");
            }

            // Codes 0 to 3 map to 20, 30, 40 and 50. Any other qxlx, including an empty one, keeps
            // the default of 10.
            int accessLevel = 10;
            if (StringUtils.equals(qxlx, "0")) {
                accessLevel = 20;
            } else if (StringUtils.equals(qxlx, "1")) {
                accessLevel = 30;
            } else if (StringUtils.equals(qxlx, "2")) {
                accessLevel = 40;
            } else if (StringUtils.equals(qxlx, "3")) {
                accessLevel = 50;
            }

            // Projects are handled in order with no rollback: if one grant throws, earlier grants
            // remain and later projects are skipped.
            for (String xgxmid : list) {
                String projectNames = gitLabUtil.getProjectNames(xgxmid);
                log.info("projectNames:{},sqr:{},accessLevel:{}", projectNames, sqr, accessLevel);
                gitLabUtil.addProjectMember(projectNames, sqr, accessLevel);
            }

        } catch (Exception e) {
            log.error("==e:{}", e);
            res.put("status", false);
            res.put("message", "0");
            return res;
        }

        res.put("message", "1");
        return res;
    }
}
