/*
 * Adds the document attached to a document-approval request to the new-function-description field
 * of every to-do task named in the request title. execute resolves the request to its form data,
 * reads the request title and the jsdoc value, and pulls the QC numbers out of the title. For each
 * number it loads the task, merges the document id into the task's existing list with
 * generatorNewDocids, and updates the task as the calling user. Success returns message SUCCESS;
 * any exception returns status false with a prefixed message.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文档审批流程中的相关文档更新到eto-do任务中
 *
 */
@Service("esbRpcRemoteImpl_newFunctionDescriptionAction")
public class NewFunctionDescriptionAction implements EsbRpcRemoteInterface {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info(this.getClass().getName() + "接受的参数信息 => {}", JSON.toJSONString(params));
        //返回值
        HashMap<String, Object> res = new HashMap<>();

        try {
            String lcgroupId = (String) params.get("lcgroupId");

            String userid = (String) params.get("userid");

            // This action reads the request id from the key "requestId", with a capital I.
            String requestid = (String) params.get("requestId");

            String dataId = requestIdUtil.getDataId(requestid);

            String sql = "";

            String qcNums = "";
            String docId = "";

            // The form row is joined to wfc_form_data on its data id and then to wfc_requestbase,
            // to fetch the request title that carries the QC numbers.
            sql = " SELECT " +
                    "   a.id, " +
                    "   b.requestname, " +
                    "   b.requestlevel, " +
                    "   a.sqr, " +
                    "   a.rq, " +
                    "   a.jsdoc " +
                    " FROM " +
                    "   formtable_main_29 a " +
                    "   left join wfc_form_data c on c.dataid = a.id " +
                    "    JOIN wfc_requestbase b on  b.requestid = c.requestid" +
                    " WHERE a.id = " + dataId;

            Map<String, Object> row = cmDataQueryUtil.workflowQueryOne(sql);
            if (row != null) {
                // 流程标题中提取出【】内的数据
                String name = row.get("requestname") + "";
                // Only the first 【 and the first 】 are used, and 、 separators become commas.
                // Example: title "修复【123、456】" yields qcNums "123,456"; a title without both
                // brackets leaves qcNums empty, and no task is touched.
                int start = name.indexOf("【");
                int end = name.indexOf("】");
                if (start != -1 && end != -1) {
                    qcNums = name.substring(start + 1, end);
                    qcNums = qcNums.replace("、", ",");
                }

                docId = row.get("jsdoc") + "";
            }

            log.info("qcNums:{},docId:{}", qcNums, docId);
            if (StringUtils.isNotBlank(qcNums) && StringUtils.isNotBlank(docId)) {
                SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
                log.info("user:{}", JSON.toJSONString(user));

                String[] arr = qcNums.split(",");

                // Tasks are updated one after another; an exception on one stops the loop, and the
                // earlier tasks stay updated.
                for (String taskId : arr) {
                    // ETO-DO中任务
                    SimpleTask simpleTask = todoTaskProcess.getByQcNum(Util.getLongValue(taskId), user);
                    String new_function_description_doc = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.new_function_description_doc, false) + "";

                    String newDocids = generatorNewDocids(docId, new_function_description_doc);
                    // 更新ETO-DO任务
                    Map<String, Object> json = new HashMap<>();
                    json.put("taskId", taskId);
                    json.put("new_function_description_doc", newDocids);

                    todoTaskProcess.updateTask(json, user);
                }
            }

        } catch (Exception e) {
            log.error("==e:{}", e);
            String message = "文档审批流程中的相关文档更新到eto-do出现异常！" + e.getMessage();
            log.info(this.getClass().getName() + message);
            res.put("status", false);
            res.put("message", message);
            return res;
        }
        res.put("message", "SUCCESS");
        return res;
    }

    /**
     * 获得新的变更文档
     *
     * @param docId
     * @param new_function_description_doc
     * @return
     */
    private String generatorNewDocids(String docId, String new_function_description_doc) {

        // Existing ids keep their first-seen order with duplicates dropped, and docId is appended
        // only if it is absent. Example: existing "5,7,5" with docId "9" gives "5,7,9"; with docId
        // "7" it gives "5,7".
        List<String> new_function_description_docList = new ArrayList<>();
        // A blank existing value starts from an empty list, so the result is just docId.
        if (StringUtils.isNotBlank(new_function_description_doc)) {
            String[] arr = new_function_description_doc.split(",");
            for (String oldDocid : arr) {
                if (!new_function_description_docList.contains(oldDocid)) {
                    new_function_description_docList.add(oldDocid);
                }
            }
        }
        if (!new_function_description_docList.contains(docId)) {
            new_function_description_docList.add(docId);
        }

        return StringUtils.join(new_function_description_docList, ",");
    }
}
