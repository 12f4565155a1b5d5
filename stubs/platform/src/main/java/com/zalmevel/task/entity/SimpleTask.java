// Stands in for the host platform.
package com.zalmevel.task.entity;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import java.util.List;
import lombok.Data;

/** A row of the host's task table, with its people, shares and form data. */
@Data
public class SimpleTask {
    private Long id;
    /** The task's number (the tailnum column). */
    private String serNum;
    private String name;
    private String content;
    private SimpleTaskPriority priority;
    private SimpleTaskStatus status;
    private TaskStatusCustom customStatus;
    private float progress;
    private Long taskTypeFormId;
    private SimpleEmployee creator;
    private SimpleEmployee manager;
    private Date createTime;
    private Date updateTime;
    private List<PermissionShareBean> shareBeans;
    private List<FormData> formDatas;
}
