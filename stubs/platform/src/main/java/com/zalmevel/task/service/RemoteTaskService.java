// Stands in for the host platform.
package com.zalmevel.task.service;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.project.entity.share.ProjectShareEntry;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.task.entity.SimpleTaskPriority;
import com.zalmevel.task.entity.SimpleTaskStatus;
import com.zalmevel.task.entity.TaskStatusCustom;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

/**
 * Tasks, kept in the host's task table (their share beans and form data as JSON), their role
 * shares in share_entry and their comments in comment.
 */
@Service
public class RemoteTaskService {

    @Autowired
    private JdbcTemplate jdbc;

    /** Creates the task for the operator's tenant with the next task number; answers {"id": the new id}. */
    public Map<String, Object> createTaskWithFormData(SimpleTask task, List<FormDataDto> formDatas, SimpleEmployee operator) {
        Date now = new Date();
        Long tailnum = jdbc.queryForObject("select coalesce(max(tailnum), 0) + 1 from task where tenant_key = ?", Long.class,
                operator.getTenantKey());
        Map<String, Object> row = new HashMap<>();
        row.put("tailnum", tailnum);
        row.put("name", task.getName());
        row.put("content", task.getContent());
        row.put("priority", task.getPriority() == null ? null : task.getPriority().name());
        row.put("status", (task.getStatus() == null ? SimpleTaskStatus.todo : task.getStatus()).name());
        row.put("progress", task.getProgress());
        row.put("task_type", task.getTaskTypeFormId());
        row.put("creator", (task.getCreator() == null ? operator : task.getCreator()).getId());
        row.put("manager", task.getManager() == null ? null : task.getManager().getId());
        row.put("create_time", task.getCreateTime() == null ? now : task.getCreateTime());
        row.put("update_time", task.getUpdateTime() == null ? now : task.getUpdateTime());
        row.put("share_beans", JSON.toJSONString(task.getShareBeans() == null ? new ArrayList<>() : task.getShareBeans()));
        row.put("form_datas", JSON.toJSONString(formDatas == null ? new ArrayList<>() : formDatas));
        row.put("tenant_key", operator.getTenantKey());
        long id = new SimpleJdbcInsert(jdbc).withTableName("task").usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).longValue();
        Map<String, Object> result = new HashMap<>();
        result.put("id", id);
        return result;
    }

    /** The task with this id, or null when there is none. */
    public SimpleTask getById(Long id, SimpleEmployee operator) {
        List<Map<String, Object>> rows = jdbc.queryForList("select * from task where id = ? and delete_type = 0", id);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        SimpleTask task = new SimpleTask();
        task.setId(id);
        task.setSerNum(row.get("tailnum") == null ? null : String.valueOf(row.get("tailnum")));
        task.setName((String) row.get("name"));
        task.setContent((String) row.get("content"));
        task.setPriority(row.get("priority") == null ? null : SimpleTaskPriority.valueOf((String) row.get("priority")));
        task.setStatus(row.get("status") == null ? null : SimpleTaskStatus.valueOf((String) row.get("status")));
        if (row.get("status_id") != null) {
            TaskStatusCustom customStatus = new TaskStatusCustom();
            customStatus.setStatusId(((Number) row.get("status_id")).longValue());
            task.setCustomStatus(customStatus);
        }
        task.setProgress(row.get("progress") == null ? 0 : ((Number) row.get("progress")).floatValue());
        task.setTaskTypeFormId(row.get("task_type") == null ? null : ((Number) row.get("task_type")).longValue());
        task.setCreator(EmployeeTable.get(row.get("creator") == null ? null : ((Number) row.get("creator")).longValue()));
        task.setManager(EmployeeTable.get(row.get("manager") == null ? null : ((Number) row.get("manager")).longValue()));
        task.setCreateTime((Date) row.get("create_time"));
        task.setUpdateTime((Date) row.get("update_time"));
        task.setShareBeans(JSON.parseArray((String) row.get("share_beans"), PermissionShareBean.class));
        task.setFormDatas(formDatas(JSON.parseArray((String) row.get("form_datas"), FormDataDto.class)));
        return task;
    }

    /**
     * The task's stored form data as the platform answers it: each field's value as its content
     * and, split at commas, as its selected option ids.
     */
    private static List<FormData> formDatas(List<FormDataDto> dtos) {
        List<FormData> formDatas = new ArrayList<>();
        for (FormDataDto dto : dtos) {
            FormData formData = new FormData();
            formData.setId(dto.getDataId());
            formData.setFormId(dto.getFormId());
            for (FormDataDetailDto detailDto : dto.getDataDetails()) {
                FormDataDetail detail = new FormDataDetail();
                FormField field = new FormField(detailDto.getFieldId());
                field.setDataKey(detailDto.getDataKey());
                detail.setFormField(field);
                detail.setDataIndex(detailDto.getDataIndex());
                detail.setContent(detailDto.getContent());
                List<FormDataOption> options = new ArrayList<>();
                for (String optionId : (detailDto.getContent() == null ? "" : detailDto.getContent()).split(",")) {
                    if (!optionId.trim().isEmpty()) {
                        FormDataOption option = new FormDataOption();
                        option.setOptionId(optionId.trim());
                        options.add(option);
                    }
                }
                detail.setDataOptions(options);
                formData.getDataDetails().add(detail);
            }
            formDatas.add(formData);
        }
        return formDatas;
    }

    /**
     * Updates the task's name, content and custom status (the "status" entry) where the params
     * give them, the values of the form fields that "formDatas" gives (the others stay), and adds
     * the role shares of "shareEntrys". Other entries name nothing that the task table keeps.
     */
    @SuppressWarnings("unchecked")
    public WeaResult updateTaskById(Map<String, Object> params, Long id, SimpleEmployee operator) {
        if (jdbc.queryForObject("select count(*) from task where id = ? and delete_type = 0", Integer.class, id) == 0) {
            return WeaResult.fail("task " + id + " does not exist");
        }
        String[][] columns = {{"name", "name"}, {"content", "content"}, {"status", "status_id"}};
        for (String[] column : columns) {
            if (params.containsKey(column[0])) {
                jdbc.update("update task set " + column[1] + " = ? where id = ?", params.get(column[0]), id);
            }
        }
        List<FormDataDto> formDatas = (List<FormDataDto>) params.get("formDatas");
        if (formDatas != null && !formDatas.isEmpty()) {
            List<FormDataDto> stored = JSON.parseArray(jdbc.queryForObject("select form_datas from task where id = ?", String.class, id),
                    FormDataDto.class);
            for (FormDataDto given : formDatas) {
                FormDataDto form = stored.stream().filter(f -> String.valueOf(f.getFormId()).equals(String.valueOf(given.getFormId())))
                        .findFirst().orElse(null);
                if (form == null) {
                    stored.add(given);
                    continue;
                }
                for (FormDataDetailDto detail : given.getDataDetails()) {
                    form.getDataDetails().removeIf(d -> String.valueOf(d.getFieldId()).equals(String.valueOf(detail.getFieldId())));
                    form.getDataDetails().add(detail);
                }
            }
            jdbc.update("update task set form_datas = ? where id = ?", JSON.toJSONString(stored), id);
        }
        List<ProjectShareEntry> shareEntries = (List<ProjectShareEntry>) params.get("shareEntrys");
        if (shareEntries != null) {
            for (ProjectShareEntry entry : shareEntries) {
                jdbc.update("insert into share_entry (module, entity_id, entry_type, sid, share_type, role_id, creator, tenant_key)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?)", entry.getModule().name(), entry.getEntityId(), entry.getEntryType().name(),
                        entry.getSid(), entry.getShareType().name(), entry.getRoleId(), operator.getId(), operator.getTenantKey());
            }
        }
        jdbc.update("update task set update_time = ? where id = ?", new Date(), id);
        return WeaResult.success(id);
    }

    /** The task's comments of the given type (all types when blank), oldest first, leaving out the excluder's. */
    public List<Comment> getComments(Long taskId, String commentType, SimpleEmployee operator, SimpleEmployee excluder) {
        List<Comment> comments = new ArrayList<>();
        for (Map<String, Object> row : jdbc.queryForList("select * from comment where module = ? and target_id = ?"
                + " and (delete_type is null or delete_type = 0) order by add_time, id", EntityType.task.name(), taskId)) {
            Long commentor = row.get("commentor") == null ? null : ((Number) row.get("commentor")).longValue();
            if (excluder != null && excluder.getId().equals(commentor)
                    || commentType != null && !commentType.isEmpty() && !commentType.equals(row.get("comment_type"))) {
                continue;
            }
            Comment comment = new Comment();
            comment.setId(((Number) row.get("id")).longValue());
            comment.setTargetId(taskId);
            comment.setModule(EntityType.task);
            comment.setCommentor(EmployeeTable.get(commentor));
            comment.setContent((String) row.get("content"));
            comment.setOriginContent((String) row.get("origin_content"));
            comment.setCommentType((String) row.get("comment_type"));
            comment.setClient((String) row.get("client"));
            comment.setAddTime((Date) row.get("add_time"));
            comments.add(comment);
        }
        return comments;
    }
}
