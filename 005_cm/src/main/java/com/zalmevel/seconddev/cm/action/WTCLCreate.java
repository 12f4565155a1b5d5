/*
 * For a workflow request, this looks up a linked fto_94 row and, when its textvalue3 list contains
 * 174, creates a new request in workflow 232 on behalf of the current user. execute maps the
 * request id to a data id through RequestIdUtil, reads the row through CmDataQueryUtil, builds
 * fixed form fields and submits them with WfcRequestOperateRest.createFlow. It returns message "1"
 * when nothing is needed or creation succeeds. It returns status false with an error message when
 * any step throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.entity.Property;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_wTCLCreate")
public class WTCLCreate implements EsbRpcRemoteInterface {

        @RpcReference(group = "workflow_engine")
        private WfcRequestOperateRest wfcRequestOperateRest;
        @Autowired
        private RequestIdUtil requestIdUtil;
        @Autowired
        private CmDataQueryUtil cmDataQueryUtil;

        private static final Logger log = LoggerFactory.getLogger(WTCLCreate.class);
        @Override
        public Map<String, Object> execute(Map<String, Object> params) {
            Map<String, Object> res = new HashMap<>();

            try {
                // The cast expects the context user to be a SimpleEmployee. A null user or another
                // type throws here, and the catch block reports status false.
                SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
                String createrid = currentUser.getId() + "";
                String requestid = (String) params.get("requestid");
                String Customer = "";
                String fbids = "";
                // The request id is mapped to a form data id and parsed to a long, so the query
                // below embeds only a number.
                String dataId = requestIdUtil.getDataId(requestid);

                long dataIdValue = Util.getLongValue(dataId);
                String sql = "SELECT   t.Customer , t.textvalue3, t.updatetype FROM   fto_94 t  WHERE t.updatetype = 1 AND  t.id =  "+dataIdValue;
                Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql);
                // When no row matches, because of a wrong id or an updatetype other than 1,
                // Customer and fbids stay empty. The membership check then fails and nothing is
                // created.
                if(rowMap!=null){
                    Customer = (String)rowMap.get("Customer");
                    fbids = Util.null2String(rowMap.get("textvalue3"));
                }
                int em5UpgradePackage = 174;
                // Wrapping both sides in commas matches whole list items only. For example, fbids
                // "12,174,300" becomes ",12,174,300,", which contains ",174,", while "1745" would
                // not match.
                boolean hasEM5UpgradePackage = ("," + fbids + ",").indexOf("," + em5UpgradePackage + ",") > -1;

                // A row without the package returns the same message "1" as a successful creation,
                // with no status key.
                if (!hasEM5UpgradePackage) {
                    res.put("message", "1");
                    return res;
                }
                int newworkflowid = 232;
                String newrequestiname ="EMobile5升级问题";
                // The raw list holds Property name/value pairs that the loop below casts back and
                // copies into FormDataDetailDto entries. All values are fixed except Customer,
                // which comes from the queried row, and mutiresource1, which is the current user's
                // id.
                List fields = new ArrayList();
                Property field = null;
                field = new Property();
                field.setName("Customer");
                field.setValue(Customer);
                fields.add(field);
                field = new Property();
                field.setName("wtxz");
                field.setValue("1");
                fields.add(field);
                field = new Property();
                field.setName("wtfxtj");
                field.setValue("1");
                fields.add(field);
                field = new Property();
                field.setName("bdbb");
                field.setValue("1");
                fields.add(field);
                field = new Property();
                field.setName("textvalue1");
                field.setValue("EMobile5 025升级问题");
                fields.add(field);
                field = new Property();
                field.setName("zcmc");
                field.setValue("EMobile5升级");
                fields.add(field);
                field = new Property();
                field.setName("mutiresource1");
                field.setValue(createrid);
                fields.add(field);
                field = new Property();
                field.setName("ssxmonly");
                field.setValue("35");
                fields.add(field);


                FormDataDto formDataDto = new FormDataDto();
                formDataDto.setModule("workflow");
                List<FormDataDetailDto> dataDetails = new ArrayList<>();
                for (Object o : fields) {
                    Property property = (Property) o;
                    FormDataDetailDto formDataDetailDto = new FormDataDetailDto();
                    formDataDetailDto.setDataKey(property.getName());
                    formDataDetailDto.setContent(property.getValue());
                    dataDetails.add(formDataDetailDto);
                }
                formDataDto.setDataDetails(dataDetails);

                WfcRequestOperateParamDataEntity entity = new WfcRequestOperateParamDataEntity();
                // The workflow id passes through a string so Util.getLongValue can parse it,
                // turning 232 into 232L.
                entity.setWorkflowId(Util.getLongValue(newworkflowid + ""));
                entity.setRequestName(newrequestiname);
                entity.setSrc("submit");
                entity.setCreate(true);

                // If createFlow returns null data or a null request id, the next lines throw and
                // the catch block reports the error.
                WeaResult<WfcRequestOperationResultDto> result = wfcRequestOperateRest.createFlow(entity, currentUser, formDataDto);
                WfcRequestOperationResultDto res1 = result.getData();
                String newrequestid = res1.getRequestId().toString();
                // A negative request id is turned into an exception so that it reaches the same
                // catch block and comes back as status false.
                if (Util.getLongValue(newrequestid) < 0) {
                    String msg = "创建问题处理流程失败---newrequestid：" + newrequestid;
                    throw new RuntimeException(msg);
                }
            } catch (Exception e) {
                // Every failure, including the one thrown above, is logged at info level and
                // returned with a fixed prefix followed by the exception message.
                log.info("===e:{}", e);
                String msg = "创建问题流程出现异常！" + e.getMessage();
                res.put("status", false);
                res.put("message", msg);
                return res;
            }
            res.put("message", "1");
            return res;
        }
}
