package com.zalmevel.teams.datamodelclient.datasearch.dto;

import java.io.Serializable;
import lombok.Data;

@Data
public class ExecuteSqlDto implements Serializable {
    /**
     * 需要检查的查询字符串
     */
    private String sql;

    /**
     * 链接数据库id
     */
    private Long connId;
}
