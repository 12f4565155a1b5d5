/*
 * Carries task data between legacy E9-style parameter maps and the remote task service, in both
 * directions. On writes, each incoming key takes one of three routes. A custom form field becomes
 * a FormDataDetailDto, grouped by form id through addToFormDataDtos. A role field becomes a share
 * entry or permission bean that names one user for that role. Any other key becomes a base task
 * attribute. A task is addressed by its snowflake id, which TaskQueryBiz resolves from a QC number
 * when the caller does not pass it directly. On reads, getFieldValue flattens a SimpleTask's form
 * data and share beans into one map keyed by field name and role name. Comments are read through
 * remoteTaskService and created through remoteProjectCommentService, with the task as target.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.project.entity.share.ProjectEntryType;
import com.zalmevel.project.entity.share.ProjectShareEntry;
import com.zalmevel.project.entity.share.ProjectShareType;
import com.zalmevel.project.service.RemoteProjectCommentService;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.cm.constants.TaskRoleFieldEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.datatrans.TaskDataTrans;
import com.zalmevel.seconddev.cm.task.TaskModfityNoteTypeEnum;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.util.WebUtils;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.task.entity.SimpleTaskPriority;
import com.zalmevel.task.entity.SimpleTaskStatus;
import com.zalmevel.task.entity.TaskStatusCustom;
import com.zalmevel.task.service.RemoteTaskService;
import com.zalmevel.teams.client.Client;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class TodoTaskProcess {
    /**
     * Used only to create comments; reading comments goes through remoteTaskService instead.
     */
    @RpcReference
    private RemoteProjectCommentService remoteProjectCommentService;
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    private DataSetService dataSetService;

    @Autowired
    private TaskQueryBiz taskQueryBiz;

    @RpcReference
    private RemoteTaskService remoteTaskService;

    private static final Logger log = LoggerFactory.getLogger(TodoTaskProcess.class);
    /**
     * Delegates straight to the task service for the task with this snowflake id, passing an empty
     * string as the second argument and operator and excluder unchanged.
     */
    public List<Comment> getComments(Long snowflakeId, SimpleEmployee operator, SimpleEmployee excluder){
        log.info("taskId:{},excluder:{}",snowflakeId,excluder);
        return remoteTaskService.getComments(snowflakeId, "", operator, excluder);
    }

    /**
     * @param taskParaMap:  评论参数
     */
    public Comment addComment(HttpServletRequest request,Map<String, Object> taskParaMap, SimpleEmployee currentUser){
        Util.null2String(taskParaMap.get("id"));
        // The snowflake id is taken from the map first. Only a negative parsed value makes the
        // code resolve the task through its taskId and the tenant's QC mapping, so a value of zero
        // is used as it is.
        long snowflakeId = Util .getLongValue(Util.null2String(taskParaMap.get("snowflakeId")));
        if (snowflakeId <0){
            Long taskId = Util .getLongValue(Util.null2String(taskParaMap.get("taskId")));
            snowflakeId =  taskQueryBiz.getSnowflakeIdByQc(currentUser.getTenantKey4Im(),taskId);
        }
        String info = Util.null2String(taskParaMap.get("info"));
        String addType = Util.null2String(taskParaMap.get("addType"));
        // An addType that does not parse falls back to 0. If the resulting E9 code has no enum
        // match, the Optional gives an empty comment type instead of throwing.
        int intValue = Util.getIntValue(addType, 0);

        TaskModfityNoteTypeEnum taskModfityNoteTypeEnum = TaskModfityNoteTypeEnum.getByE9Code(intValue);
        String e10Mark = Optional.ofNullable(taskModfityNoteTypeEnum).map(TaskModfityNoteTypeEnum::getE10Mark).orElse("");

        Comment commment = new Comment();
        commment.setTargetId(snowflakeId);
        commment.setModule(EntityType.task);
        commment.setAddTime(new Date());
        commment.setCommentor(currentUser);
        commment.setContent(info);
        commment.setCommentType(e10Mark);
        // The client tag is set only when there is an HTTP request, so callers with no web context
        // may pass null here.
        if (request !=null){
            Client client = WebUtils.getClient(request);
            commment.setClient(client.toString());
        }
        return remoteProjectCommentService.createComment(commment, currentUser);
    }

    /***
     * 更新任务
     * @param taskParaMap  E9 更新参数
     * @param currentUser
     */
    public WeaResult updateTask(Map<String, Object> taskParaMap, SimpleEmployee currentUser) {
        Long taskId = Util .getLongValue(Util.null2String(taskParaMap.get("taskId")));
        String taskIds = Util.null2String(taskParaMap.get("taskIds"));
        if (StringUtils.isNotBlank(taskIds)){
            WeaResult weaResult = null;
            for (String tmp:taskIds.split(",")){
               Long snowflakeIdByQc =  taskQueryBiz.getSnowflakeIdByQc(currentUser.getTenantKey4Im(),Util .getLongValue(tmp) );
               weaResult = updateTask(taskParaMap, currentUser, snowflakeIdByQc);
            }
            return weaResult;
        }else {
            String snowflakeID = Util.null2String(taskParaMap.get("snowflakeID"));
            Long snowflakeIdByQc;
            if (StringUtils.isNotBlank(snowflakeID)){
                snowflakeIdByQc = Util .getLongValue(snowflakeID);
            }else {
                snowflakeIdByQc =  taskQueryBiz.getSnowflakeIdByQc(currentUser.getTenantKey4Im(),taskId);
            }

            return updateTask(taskParaMap, currentUser, snowflakeIdByQc);
        }
    }

    /**
     * Builds the parameter map for updateTaskById: base fields under their translated keys, custom
     * form values under formDatas, role assignments under shareEntrys, and the status. snowFlakeId
     * must already be resolved, because every share entry is bound to it.
     */
    private  WeaResult updateTask(Map<String, Object> map, SimpleEmployee currentUser, Long snowFlakeId) {
        Map<String, Object> params = new HashMap<>();
        //自定义的old表单字段
        List<FormDataDto> formDataDtos = new ArrayList<>();
        List<ProjectShareEntry> projectShareEntryList = new ArrayList<>();
        // The taskId and taskIds keys only select the target, so they are skipped. Form field
        // values are always converted by TaskDataTrans here, unlike on creation. A role value is
        // read as one user id, which is attached to this task with the role's source origin id.
        // Any other key may be renamed by transToE10Entry before it is stored.
        map.forEach((e9Key,e9Value)->{
            if (e9Key.equals("taskId")|| e9Key.equals("taskIds")){
                return;
            }
            if (TaskCustomFieldEnum.isFormFields(e9Key)){
                TaskCustomFieldEnum tmpFormField = TaskCustomFieldEnum.getByName(e9Key);
                String e10Val = TaskDataTrans.transToE10Val(tmpFormField,e9Value);
                FormDataDetailDto formDataDetailDto = new FormDataDetailDto();
                formDataDetailDto.setFieldId(tmpFormField.getFieldId());
                formDataDetailDto.setContent(e10Val);
                addToFormDataDtos(formDataDtos, tmpFormField, formDataDetailDto);
            }else if(TaskRoleFieldEnum.isRoleField(e9Key)){
                TaskRoleFieldEnum tmpRoleField = TaskRoleFieldEnum.getByName(e9Key);
                ProjectShareEntry projectShareEntry = new ProjectShareEntry();
                projectShareEntry.setEntityId(snowFlakeId);
                projectShareEntry.setSid(Util .getLongValue(Util.null2String(e9Value)));
                projectShareEntry.setEntryType(ProjectEntryType.user);
                projectShareEntry.setModule(EntityType.task);
                projectShareEntry.setShareType(ProjectShareType.custom);
                projectShareEntry.setRoleId(tmpRoleField.getSourceOriginId());
                projectShareEntryList.add(projectShareEntry);
            }else { //基础信息
                Map.Entry<String, Object> newEntry = TaskDataTrans.transToE10Entry(e9Key, e9Value);
                params.put(newEntry.getKey(),newEntry.getValue());
            }
        });

        // formDatas is always sent, even as an empty list when no custom field keys were present.
        params.put("formDatas",formDataDtos);

        //状态处理：
        if (map.containsKey("stts")){
            Long stts = TaskSttsEnum.getE10Val(Util .getIntValue(Util.null2String(map.get("stts"))));
            params.put("status",stts);
        }else if (map.containsKey("status")){
            params.put("status",Util .getLongValue(Util.null2String(map.get("status"))));
        }
        // shareEntrys is added only when at least one role key was present, so an update with no
        // role keys leaves the key out entirely.
        if (CollectionUtils.isNotEmpty(projectShareEntryList)){
            params.put("shareEntrys",projectShareEntryList);
        }
        log.error("remoteTaskService.updateTaskById params:{},snowFlakeId:{}",JSON.toJSONString(params),snowFlakeId);
        return this.remoteTaskService.updateTaskById(params,snowFlakeId, currentUser);
    }

    /**
     * Maps the task's custom status id back to the E9 status enum, and returns null when the task
     * carries no custom status.
     */
    public TaskSttsEnum getTaskStts(SimpleTask simpleTask) {
        TaskStatusCustom customStatus = simpleTask.getCustomStatus();
        if (ObjectUtils.isEmpty(customStatus)) {
            return null;
        }

        return TaskSttsEnum.getByE10Val(customStatus.getStatusId());
    }

    /**
     * @param taskParaMap:  前端传入的任务参数Map
     * @param currentUser: 创建人
     */
    public Long insertTask(Map<String, Object> taskParaMap, SimpleEmployee currentUser){
        // Only the E10 task number that insertTask2 stores under tasknumid is returned. The cast
        // requires that value to be a Long.
        Map<String, Object> reaultMap = insertTask2(taskParaMap, currentUser);
        return (Long) reaultMap.get("tasknumid");
    }

    /**
     * 新建instertTask
     * @param taskParaMap
     * @param createUser
     * @return
     */
    public Map<String, Object> insertTask2(Map<String, Object> taskParaMap,SimpleEmployee createUser){
        // Creates a task along with its form data. fillSimpleTask fills in the task, its share
        // beans and formDatas first. The manager is then set to the creating user, and the task
        // type form id is set to the same fixed constant for every task. After creation, the
        // returned snowflake id is turned into the E10 task number, which is added to the
        // service's result map under tasknumid.
        SimpleTask simpleTask =new SimpleTask();
        String tenantKey =  createUser.getTenantKey4Im();

        List<FormDataDto> formDataDtos = new ArrayList<>();

        fillSimpleTask(taskParaMap, simpleTask,formDataDtos,tenantKey);
        //manager 处理一下
        simpleTask.setManager(createUser);

        simpleTask.setTaskTypeFormId(4527902727916272235L);

        log.info("simpleTask:{},formDataDtos:{},currentUser:{}",
                JSON.toJSONString(simpleTask),
                JSON.toJSONString(formDataDtos),
                JSON.toJSONString(createUser)
                );

        // The share beans are captured before the remote call so the log shows exactly what was
        // sent.
        List<PermissionShareBean> shareBeans = simpleTask.getShareBeans();
        Map<String, Object> resultMap = remoteTaskService.createTaskWithFormData(simpleTask, formDataDtos,createUser);
        log.error("shareBeans:{}",JSON.toJSONString(shareBeans));
        log.error("resultMap:{}",JSON.toJSONString(resultMap));

        // This cast assumes the service reports the new task's id as a Long under the key id.
        Long snowflakeID = (Long) resultMap.get("id");
        Long e10TaskNumById = taskQueryBiz.getE10TaskNumBySnowflakeId(createUser.getTenantKey4Im(),
                snowflakeID);
        log.info("snowflakeID:{},serNum:{}",snowflakeID,e10TaskNumById);
        resultMap.put("tasknumid",e10TaskNumById);
        return resultMap;
    }

    /**
     * Fills the task from the map in a single pass. Only the five option-type form fields go
     * through TaskDataTrans; every other form field is stored as its raw string value. Each role
     * key adds one PermissionShareBean for this tenant, using fixed permission and target type
     * codes and the value as the user id. The collected beans are set on the task once the loop
     * ends.
     */
    private void fillSimpleTask(Map<String, Object> taskParaMap, SimpleTask simpleTask, List<FormDataDto> formDataDtos,String tenantKey) {
        List<PermissionShareBean>  shareBeans = new ArrayList<>();
        taskParaMap.forEach((k,v)->{

            if (TaskCustomFieldEnum.isFormFields(k)){

                // null2String means a form field whose value is missing is stored as that helper's
                // string for null, and is not skipped.
                String e10Val = Util.null2String(v);
                TaskCustomFieldEnum tmpFormField = TaskCustomFieldEnum.getByName(k);
                //属于options的字段，进行数据值 转换
                if (tmpFormField == TaskCustomFieldEnum.discover_type ||
                        tmpFormField == TaskCustomFieldEnum.dev_property ||
                        tmpFormField == TaskCustomFieldEnum.rel_version ||
                        tmpFormField == TaskCustomFieldEnum.sys_module ||
                        tmpFormField == TaskCustomFieldEnum.istesting
                ){
                    e10Val  = TaskDataTrans.transToE10Val(tmpFormField,v);
                    if (tmpFormField == TaskCustomFieldEnum.rel_version){
                        log.error("rel_version before:{},after:{}",v,e10Val);
                    }
                }

                FormDataDetailDto formDataDetailDto = new FormDataDetailDto();
                formDataDetailDto.setFieldId(tmpFormField.getFieldId());
                formDataDetailDto.setContent(e10Val);
                addToFormDataDtos(formDataDtos, tmpFormField, formDataDetailDto);
            }else if(TaskRoleFieldEnum.isRoleField(k)){
                TaskRoleFieldEnum taskRoleFieldEnum = TaskRoleFieldEnum.getByName(k);

                // Each role key carries a single user id, so every role assigned at creation names
                // exactly one user.
                String tmpUserId = Util.null2String(v);
                PermissionShareBean permissionShareBean = new PermissionShareBean();
                permissionShareBean.setTenantKey(tenantKey);
                permissionShareBean.setPermissionType(2);
                permissionShareBean.setSourceOriginId(taskRoleFieldEnum.getSourceOriginId());
                permissionShareBean.setTargetType(1);
                permissionShareBean.setTargetId(Util.getLongValue(tmpUserId));

                shareBeans.add(permissionShareBean);
            }else{
                switch (k){
                    case "title":simpleTask.setName((String) v); break;
                    case "description":simpleTask.setContent((String) v); break;
                    // The E9 priority codes map as follows: 1 is normal, 2 to 4 are high, and 5 is
                    // urgency. Any other value leaves the priority null. Because the value goes
                    // through v+"", an Integer 3 and a String "3" both map to high.
                    case "priority": //优先级处理
                        SimpleTaskPriority simpleTaskPriority = null;
                        switch (v+""){
                            case "1": simpleTaskPriority =SimpleTaskPriority.normal;break;
                            case "2": simpleTaskPriority =SimpleTaskPriority.high;break;
                            case "3": simpleTaskPriority =SimpleTaskPriority.high;break;
                            case "4": simpleTaskPriority =SimpleTaskPriority.high;break;
                            case "5": simpleTaskPriority =SimpleTaskPriority.urgency;break;
                        }
                        simpleTask.setPriority(simpleTaskPriority);
                        break;
                    // Any value whose toString is not numeric throws NumberFormatException, which
                    // aborts the whole fill and therefore the task creation.
                    case "complete_percent": simpleTask.setProgress(Float.parseFloat(v.toString()));break;
                    case "last_modify_time": simpleTask.setUpdateTime(DateUtil.parseToDateTime(v+""));break;
                    case "create_time": simpleTask.setCreateTime(DateUtil.parseToDateTime(v+""));break;
                    case "create_userid":
                        log.info("simpleTask.CreatorId:{}",v);
                        SimpleEmployee simpleEmployee = hrmCommonUtil.getSimpleEmployee(Util .getLongValue(Util.null2String(v)));
                        log.info("simpleTask.CreatorEmployee:{}",simpleEmployee);
                        simpleTask.setCreator(simpleEmployee);
                        break;
                    case "stts":
                        simpleTask.setStatus(SimpleTaskStatus.todo);
                        break;
                    // Keys that match no case are only logged and then dropped from the created
                    // task.
                    default:log.error("ignor field:{}",k);
                }
            }

        });
        simpleTask.setShareBeans(shareBeans);
    }

    /**
     * Adds the detail to the FormDataDto whose form id matches the field's form, creating that
     * group with its module name on first use. For example, two fields from the same form end up
     * as two details inside a single dto. Form ids are compared as strings, so equal ids match
     * even when they are separate boxed Long instances.
     */
    private void addToFormDataDtos(List<FormDataDto> formDataDtos, TaskCustomFieldEnum tmpFormField, FormDataDetailDto formDataDetailDto) {
        Optional<FormDataDto> optional = formDataDtos.stream()
                .filter(item -> (item.getFormId() + "").equals(tmpFormField.getFormId() + ""))
                .findFirst();
        if (optional.isPresent()){
            FormDataDto formDataDto = optional.get();
            formDataDto.getDataDetails().add(formDataDetailDto);
        }else {
            FormDataDto formDataDto = new FormDataDto();
            formDataDto.setFormId(tmpFormField.getFormId());
            formDataDto.setModule(tmpFormField.getModuleName());
            List<FormDataDetailDto> dataDetails = new ArrayList<>();
            dataDetails.add(formDataDetailDto);
            formDataDto.setDataDetails(dataDetails);
            formDataDtos.add(formDataDto);
        }
    }

    /***
     * 通过质控ID 获取任务
     * @param qcNum
     * @param simpleEmployee
     * @return
     */
    public SimpleTask getByQcNum(Long qcNum,SimpleEmployee simpleEmployee){
        // Resolves the QC number to a snowflake id within the employee's tenant, then fetches the
        // task as that employee.
        Long snowflakeIdByQc = taskQueryBiz.getSnowflakeIdByQc(simpleEmployee.getTenantKey4Im(), qcNum);
        log.info("snowflakeIdByQc:{}",snowflakeIdByQc);
        return remoteTaskService.getById(snowflakeIdByQc,simpleEmployee);
    }

    public SimpleTask getBySnowflakeId(Long snowflakeId,SimpleEmployee simpleEmployee){
        return remoteTaskService.getById(snowflakeId,simpleEmployee);
    }

    /**
     * Collects the user ids of every share bean whose source origin id matches the role. A role
     * held by several users yields several ids, and the task's share bean list must not be null.
     */
    public List<Long> getRoleFieldValue(SimpleTask simpleTask,TaskRoleFieldEnum taskRoleFieldEnum){
        Long sourceOriginId = taskRoleFieldEnum.getSourceOriginId();
        List<PermissionShareBean> shareBeans = simpleTask.getShareBeans();
        List<Long> targetIds = shareBeans.stream()
                .filter(item -> item.getSourceOriginId().equals(sourceOriginId))
                .map(item -> item.getTargetId())
                .collect(Collectors.toList());
        return targetIds;
    }

    /**
     * Produces one entry per TaskRoleFieldEnum constant, keyed by the constant's name, with the
     * matching user ids joined by commas.
     */
    public Map<String, Object> getRoleFieldValue(SimpleTask simpleTask){
        simpleTask.getShareBeans();
        Map<String, Object> paramps = new HashMap<>();
        for (TaskRoleFieldEnum taskRoleFieldEnum : TaskRoleFieldEnum.values()) {
            List<Long> roleFieldValue = getRoleFieldValue(simpleTask, taskRoleFieldEnum);
            paramps.put(taskRoleFieldEnum.name(),StringUtils.join(roleFieldValue,","));
        }
        return paramps;
    }

    public  Map<String, Object>  getFormFieldValue(SimpleTask task){

        Map<String, Object> paramps = new HashMap<>();

        // dev_estimate_hours is the only field whose display content is returned; every other
        // field yields its comma-joined option ids or null.
        for (TaskCustomFieldEnum taskCustomFieldEnum : TaskCustomFieldEnum.values()) {
            boolean showName = false;
            if (taskCustomFieldEnum == TaskCustomFieldEnum.dev_estimate_hours){
                showName = true;
            }

            Object formFieldValue1 = getFormFieldValue(task, taskCustomFieldEnum ,showName);
            paramps.put(taskCustomFieldEnum.getFieldName(),formFieldValue1);
        }

        return paramps;
    }

    /**
     * Form values go in first and role values second, so if a role name equals a form field name,
     * the role value wins.
     */
    public Map<String, Object> getFieldValue(SimpleTask task){
        Map<String, Object> fieldValMap = new HashMap<>();
        Map<String, Object> formFieldValue = getFormFieldValue(task);
        Map<String, Object> roleFieldValue = getRoleFieldValue(task);
        fieldValMap.putAll(formFieldValue);
        fieldValMap.putAll(roleFieldValue);
        return fieldValMap;
    }

    /**
     * Prefers the attached text content over the detail's plain content. A null detail gives an
     * empty string, and a null plain content with no text is also treated as empty.
     */
    public String getDetailContent(FormDataDetail dataDetail) {
        StringBuilder cotent = new StringBuilder();
        if (dataDetail !=null){
            cotent = new StringBuilder(dataDetail.getContent() == null ? "" : dataDetail.getContent());
            FormDataText formDataText = dataDetail.getDataText();
            if(formDataText!=null){
                cotent = new StringBuilder(formDataText.getContent());
            }
        }
        return cotent.toString();
    }

    /**
     * @param isReturnShowName: 需要显示名称
     */
    public Object getFormFieldValue(SimpleTask simpleTask,TaskCustomFieldEnum taskCustomFieldEnum,boolean isReturnShowName) {

        Long formFieldId = taskCustomFieldEnum.getFieldId();

        List<FormData> formDatas = simpleTask.getFormDatas();

        if (CollectionUtils.isEmpty(formDatas)){
            return null;
        }

        for (FormData formData : formDatas) {

            if (formData == null){
                continue;
            }

            List<FormDataDetail> dataDetails = formData.getDataDetails();
            if (CollectionUtils.isEmpty(dataDetails)){
                continue;
            }

            for (FormDataDetail detail : dataDetails) {
                FormField formField = detail.getFormField();
                if (formField != null && formField.getId() !=null
                        && formField.getId().equals(formFieldId)){

                    if (isReturnShowName){
                        return getDetailContent(detail);
                    }

                    List<FormDataOption> dataOptions = detail.getDataOptions();
                    if (CollectionUtils.isNotEmpty(dataOptions)){
                        List<String> optionIds = dataOptions.stream().map(FormDataOption::getOptionId).collect(Collectors.toList());
                        return StringUtils.join(optionIds,",");
                    }
                }
            }
        }

        return null;

    }
}
