package com.zalmevel.teams.datamodelclient.datasearch;

import java.util.Map;

/**
 * Only signatures are declared here; the keys and values of the returned maps are left to each
 * implementation.
 */
public interface ExecuteSqlService {
    /**
     * 获取可用数据库 数据
     */
    Map<String, Object> getAllDatabases();

    /**
     * 执行业务查询sql的接口
     */
    Map<String, Object> executeSql(String sql);
}
