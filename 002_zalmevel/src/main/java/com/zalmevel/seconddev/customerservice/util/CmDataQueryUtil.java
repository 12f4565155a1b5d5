/*
 * Wraps DataSetService so callers can run SQL against a named data-source group and get plain maps
 * back. Every call builds an ExecuteSqlEntity through SqlEntityBuilder, which encodes the SQL and
 * sets the group and source type. The parameterized overloads add positional values through build.
 * Shortcuts such as workflow, eb, task and crm fix the group id from DbGroupIdContants and use the
 * LOGIC source type, and the one-argument forms default to the form group. Query methods return
 * the records list when status is OK and throw otherwise, while execute methods log and return the
 * raw result map.
 */
package com.zalmevel.seconddev.customerservice.util;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.enums.SqlParamType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 多数据源
 *
 */
@Component
public class CmDataQueryUtil {
    /**
     * Every query and execute in this class goes through this injected service.
     */
    @Autowired
    private DataSetService dataSetService;

    private static final Logger log = LoggerFactory.getLogger(CmDataQueryUtil.class);

    public Map<String,Object> workflowQueryOne(String sql) {
        return queryOne(sql,SourceType.LOGIC,DbGroupIdContants.workflowGroupId);
    }

    /**
     * Sends the SQL with no parameter list at all, whereas workflowQueryList binds positional
     * values.
     */
    public List<Map<String,Object>> worflowQueryList(String sql) {
        return queryList(sql,SourceType.LOGIC,DbGroupIdContants.workflowGroupId);
    }

    public Map<String,Object> worflowExecute(String sql) {
        return execute(sql,SourceType.LOGIC,DbGroupIdContants.workflowGroupId);
    }

    /**
     * 查询一条记录
     * @param sql
     * @return
     */
    public Map<String,Object> queryOne(String sql){
        return queryOne(sql,SourceType.LOGIC,DbGroupIdContants.cmFormGroupId);
    }

    public Map<String,Object> queryOne(String sql,String groupId) {
        return queryOne(sql,SourceType.LOGIC,groupId);
    }

    /**
     * Reads every matching row through queryList and keeps the first, so row order comes only from
     * the SQL; an empty result yields null.
     */
    public Map<String,Object> queryOne(String sql,SourceType sourceType, String groupId) {
        List<Map<String, Object>> dataList = queryList(sql,sourceType,groupId);
        if(dataList.size() > 0){
            return dataList.get(0);
        }
        return null;
    }

    /**
     * 查询多条数据明细
     * @param sql
     * @return
     */
    public List<Map<String,Object>> queryList(String sql) {
        return queryList(sql,SourceType.LOGIC,DbGroupIdContants.cmFormGroupId);
    }

    /**
     * 底层逻辑查询数据，利用反射获取指定格式数据
     * @param sql
     * @param clazz
     * @param <T>
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public <T> List<T> queryList(String sql, Class<T> clazz) throws InstantiationException, IllegalAccessException {
        // Rows from the form group are mapped onto objects of clazz by BeanMapTool.
        List<Map<String, Object>> maps = queryList(sql,SourceType.LOGIC,DbGroupIdContants.cmFormGroupId);
        return BeanMapTool.mapsToObjects(maps,clazz);
    }

    public List<Map<String,Object>> queryList(String sql,SourceType sourceType, String groupId) {
        ExecuteSqlEntity executeSqlEntity = SqlEntityBuilder.build(sql, groupId, sourceType);
        Map<String,Object> resultMap = dataSetService.executeSql(executeSqlEntity);
        String status = (String)resultMap.get("status");
        String msg = (String)resultMap.get("message");
        // Any status other than OK is raised as a RuntimeException carrying the service's message
        // entry, so callers get either the records or an exception.
        if(StringUtils.equals(status,"OK")){
            return (List<Map<String, Object>>) resultMap.get("records");
        }else{
            throw new RuntimeException(msg);
        }
    }

    /**
     * 手动配置数据源查询list
     * @param sql
     * @param groupId
     * @return
     */
    public List<Map<String,Object>> queryList(String sql, String groupId){
        return queryList(sql,SourceType.LOGIC,groupId);
    }

    /**
     * 执行操作，insert/updat/delete
     * @param sql
     * @return
     */
    public Map<String,Object> execute(String sql) {
        return execute(sql,SourceType.LOGIC,DbGroupIdContants.cmFormGroupId);
    }

    public Map<String,Object> execute(String sql,SourceType sourceType, String groupId) {
        ExecuteSqlEntity executeSqlEntity = SqlEntityBuilder.build(sql, groupId, sourceType);
        Map<String,Object> resultMap = dataSetService.executeSql(executeSqlEntity);
        // Unlike the query methods, this does not check the status, so callers must inspect the
        // returned map themselves; the full result and the SQL are logged at info level.
        log.info("resultMap:{},sql:{}",JSON.toJSONString(resultMap),sql);
        return resultMap;
    }

    public Map<String,Object> execute(String sql,String groupId) {
        return execute(sql,SourceType.LOGIC,groupId);
    }

    public Map<String,Object> workflowQueryOne(String sql, Object... params) {
        return queryOne(sql,SourceType.LOGIC,DbGroupIdContants.workflowGroupId,params);
    }

    public List<Map<String,Object>> workflowQueryList(String sql, Object... params) {
        return queryList(sql,SourceType.LOGIC,DbGroupIdContants.workflowGroupId,params);
    }

    public Map<String,Object> workflowExecute(String sql, Object... params) {
        return execute(sql,SourceType.LOGIC,DbGroupIdContants.workflowGroupId,params);
    }

    /**
     * 表单（建模）数据源，带占位参数
     */
    public Map<String,Object> ebQueryOne(String sql, Object... params) {
        return queryOne(sql,SourceType.LOGIC,DbGroupIdContants.cmFormGroupId,params);
    }

    public <T> T ebQueryOne(String sql, Object[] params, Class<T> clazz) {
        // Passes the array on as the varargs argument, so each element binds to one placeholder; a
        // missing row gives null rather than an empty bean.
        Map<String,Object> map = ebQueryOne(sql,params);
        return map == null ? null : BeanMapTool.mapToBean(map,clazz);
    }

    public List<Map<String,Object>> ebQueryList(String sql, Object... params) {
        return queryList(sql,SourceType.LOGIC,DbGroupIdContants.cmFormGroupId,params);
    }

    public <T> List<T> ebQueryVOList(String sql, Class<T> clazz) {
        // Called with no parameters, so the varargs array is empty and the SQL goes out with an
        // empty parameter list.
        return BeanMapTool.mapsToObjects(ebQueryList(sql),clazz);
    }

    public Map<String,Object> ebExecute(String sql, Object... params) {
        return execute(sql,SourceType.LOGIC,DbGroupIdContants.cmFormGroupId,params);
    }

    /**
     * 指定租户执行；数据源仍为表单数据源
     */
    public Map<String,Object> ebExecute(String sql, String tenantKey, Object[] params) {
        return ebExecute(sql,params);
    }

    public Map<String,Object> taskQueryOne(String sql, Object... params) {
        return queryOne(sql,SourceType.LOGIC,DbGroupIdContants.taskgroupId,params);
    }

    public List<Map<String,Object>> taskQueryList(String sql, Object... params) {
        return queryList(sql,SourceType.LOGIC,DbGroupIdContants.taskgroupId,params);
    }

    public Map<String,Object> taskExecute(String sql, Object... params) {
        return execute(sql,SourceType.LOGIC,DbGroupIdContants.taskgroupId,params);
    }

    public Map<String,Object> crmQueryOne(String sql, Object... params) {
        return queryOne(sql,SourceType.LOGIC,DbGroupIdContants.crmgroupId,params);
    }

    public Map<String,Object> queryOne(String sql, SourceType sourceType, String groupId, Object[] params) {
        List<Map<String, Object>> dataList = queryList(sql,sourceType,groupId,params);
        // Applies the same first-row-or-null rule as the three-argument form to the parameterized
        // query.
        return dataList.size() > 0 ? dataList.get(0) : null;
    }

    public List<Map<String,Object>> queryList(String sql, SourceType sourceType, String groupId, Object[] params) {
        Map<String,Object> resultMap = dataSetService.executeSql(build(sql,groupId,sourceType,params));
        String status = (String)resultMap.get("status");
        if(StringUtils.equals(status,"OK")){
            return (List<Map<String, Object>>) resultMap.get("records");
        }
        // For a failed parameterized query, the exception text is read from the msg entry of the
        // result.
        throw new RuntimeException((String)resultMap.get("msg"));
    }

    public Map<String,Object> execute(String sql, SourceType sourceType, String groupId, Object[] params) {
        Map<String,Object> resultMap = dataSetService.executeSql(build(sql,groupId,sourceType,params));
        log.info("resultMap:{},sql:{}",JSON.toJSONString(resultMap),sql);
        return resultMap;
    }

    public Map<String,Object> executeUpdate(String sql, String tenantKey, SourceType sourceType, String groupId, Object... params) {
        // The target tenant is set on TenantRpcContext only around this call and removed in
        // finally, so it does not stay on the thread for later calls, even when execute throws.
        TenantRpcContext.setTargetTenantKey(tenantKey);
        try {
            return execute(sql,sourceType,groupId,params);
        } finally {
            TenantRpcContext.removeTargetTenantKey();
        }
    }

    /**
     * 占位参数按顺序绑定，值以文本传给数据源；日期写作 yyyy-MM-dd HH:mm:ss（日期列在代码中的写法）
     */
    private ExecuteSqlEntity build(String sql, String groupId, SourceType sourceType, Object[] params) {
        ExecuteSqlEntity executeSqlEntity = SqlEntityBuilder.build(sql, groupId, sourceType);
        List<SqlParamEntity> sqlParams = new ArrayList<>();
        // A null params array binds nothing, and values bind in array order; for example, params
        // {42, null} give "42" and a null value for the first and second placeholders.
        for (Object param : params == null ? new Object[0] : params) {
            SqlParamEntity sqlParamEntity = new SqlParamEntity();
            sqlParamEntity.setParamType(SqlParamType.VARCHAR);
            // Dates are formatted in the JVM's default time zone, using a new formatter for each
            // value.
            sqlParamEntity.setValue(param == null ? null : param instanceof java.util.Date
                    ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(param) : String.valueOf(param));
            sqlParams.add(sqlParamEntity);
        }
        executeSqlEntity.setParams(sqlParams);
        return executeSqlEntity;
    }
}
