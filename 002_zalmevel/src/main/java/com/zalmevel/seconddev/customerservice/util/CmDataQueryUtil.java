package com.zalmevel.seconddev.customerservice.util;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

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
    @Autowired
    private DataSetService dataSetService;

    private static final Logger log = LoggerFactory.getLogger(CmDataQueryUtil.class);

    public Map<String,Object> workflowQueryOne(String sql) {
        return queryOne(sql,SourceType.LOGIC,DbGroupIdContants.workflowGroupId);
    }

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
     * Returns only the first row, or null when there are none; extra rows are ignored without
     * error.
     */
    public Map<String,Object> queryOne(String sql,SourceType sourceType, String groupId) {
        List<Map<String, Object>> dataList = queryList(sql,sourceType,groupId);
        if(dataList.size() > 0){
            Map<String, Object> recordMap = dataList.get(0);
            return recordMap;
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
        List<Map<String, Object>> maps = queryList(sql,SourceType.LOGIC,DbGroupIdContants.cmFormGroupId);
        List<T> list = BeanMapTool.mapsToObjects(maps,clazz);
        return list;
    }

    /**
     * A status other than "OK" becomes a RuntimeException carrying the service's message, so
     * callers see failures as exceptions, not empty lists.
     */
    public List<Map<String,Object>> queryList(String sql,SourceType sourceType, String groupId) {
        ExecuteSqlEntity executeSqlEntity = SqlEntityBuilder.build(sql, groupId, sourceType);
        Map<String,Object> resultMap = dataSetService.executeSql(executeSqlEntity);
        String status = (String)resultMap.get("status");
        String msg = (String)resultMap.get("message");
        if(StringUtils.equals(status,"OK")){
            // The "records" entry is returned as is and may be null even on success, in which case
            // queryOne would throw on size().
            List<Map<String,Object>> dataList = (List<Map<String, Object>>) resultMap.get("records");
            return dataList;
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

    /**
     * Unlike queryList, the status is not checked here; callers must inspect the returned map
     * themselves.
     */
    public Map<String,Object> execute(String sql,SourceType sourceType, String groupId) {
        ExecuteSqlEntity executeSqlEntity = SqlEntityBuilder.build(sql, groupId, sourceType);
        Map<String,Object> resultMap = dataSetService.executeSql(executeSqlEntity);
        // Every statement and its full result is logged at info level.
        log.info("resultMap:{},sql:{}",JSON.toJSONString(resultMap),sql);
        return resultMap;
    }

    public Map<String,Object> execute(String sql,String groupId) {
        return execute(sql,SourceType.LOGIC,groupId);
    }
}
