/*
 * Checks and prepares database index definitions that are edited as a JSON array on a table record
 * (DbTable.dbIndexInfo, whose entries have index_name and index_columns). The two
 * checkDbIndexNameExists overloads look in uf_todo_e10_dbindex for a clashing index name: any
 * table when creating, another table when updating. Both then reject a name equal to a known
 * relTableName. wrapperIndexName adds a random suffix to index names that are not yet in the saved
 * record in uf_todo_tool_e10_table, so it only tells new names from old ones before the edited
 * JSON is saved. checkDbIndexColumn gathers readable error messages instead of throwing.
 */
package com.zalmevel.seconddev.cm.biz.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.entity.tool.DbIndex;
import com.zalmevel.seconddev.cm.entity.tool.DbTable;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class E10DbIndexBiz {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private TodoOrmService todoOrmService;

    /**
     * 新建数据库索引,检查库文索引名是否已存在
     */
    public void checkDbIndexNameExists(String index_name) throws Exception {
        // A non-null row means the name is already used by some index; the exception names its id
        // and table so the user can find the clash.
        String indexQuerySql = "select id,reltablename from uf_todo_e10_dbindex where indexname= ?";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(indexQuerySql, index_name);
        if (map != null) {
            String indexId = map.get("id") + "";
            String relTableName = map.get("reltablename") + "";
            throw new RuntimeException("索引名：" + index_name + "(id=" + indexId + ") 在表" + relTableName + "中已存在！不允许新建,请修改索引名后再保存");
        }
        // The name must also not equal a table name that is already registered, which is checked
        // after the index clash.
        checkSameNameTable(index_name);
    }


    /**
     * 给新增的索引名追加随机后缀,已保存过的索引名保持不变
     */
    public void wrapperIndexName(DbTable newDbTable) throws Exception {
        Long tableId = newDbTable.getId();
        String dbIndexInfo = newDbTable.getDbIndexInfo();
        if (StringUtils.isNotBlank(dbIndexInfo)) {
            List<String> oldIndexNameList = new ArrayList<>();
            // The parsed DbIndex objects are renamed in place and serialized back at the end, so
            // the order and other fields of the entries are kept.
            List<DbIndex> lastDbIndexList = com.alibaba.fastjson.JSON.parseArray(dbIndexInfo, DbIndex.class);
            // An id above zero marks a record that was saved before; only then are its stored
            // index names loaded so they stay unchanged.
            if (tableId > 0) {
                String sql = "select dbindexinfo from uf_todo_tool_e10_table where id = ?";
                Map<String, Object> data = cmDataQueryUtil.ebQueryOne(sql, tableId);
                if (data != null && data.size() > 0) {
                    String oldDbIndex = Util.null2String(data.get("dbindexinfo"));
                    List<DbIndex> oldDbIndexList = new ArrayList<>();
                    if (StringUtils.isNotBlank(oldDbIndex)) {
                        oldDbIndexList = com.alibaba.fastjson.JSON.parseArray(oldDbIndex, DbIndex.class);
                    }
                    oldDbIndexList.forEach(item -> oldIndexNameList.add(item.getIndex_name()));
                }

            }
            if (lastDbIndexList != null) {
                for (DbIndex dbIndex : lastDbIndexList) {
                    String oriDbIndexName = dbIndex.getIndex_name();
                    if (oldIndexNameList.contains(oriDbIndexName)) {//已存在的旧索引名保持不变,新索引名追加随机后缀
                        continue;
                    }
                    String newIndexName = wrapperIndexName(oriDbIndexName);
                    dbIndex.setIndex_name(newIndexName);
                }
            }
            // The JSON is always rewritten, even when no name changed.
            newDbTable.setDbIndexInfo(com.alibaba.fastjson.JSON.toJSONString(lastDbIndexList));
        }
    }

    /**
     * Names of 1 to 20 characters get "_" plus the first 8 hex characters of a random UUID, e.g.
     * "idx_user" becomes something like "idx_user_3f9a1c0b" (29 characters at most). Null, empty
     * or longer names come back unchanged.
     */
    private static String wrapperIndexName(String oriDbIndexName) {
        int length = StringUtils.length(oriDbIndexName);
        if (length > 0 && length <= 20) {
            return oriDbIndexName + "_" + (UUID.randomUUID().toString().replace("-", "").toLowerCase().substring(0, 8));
        }
        return oriDbIndexName;
    }


    /**
     * 更新数据库索引,检查库文索引名是否已存在
     */
    public void checkDbIndexNameExists(String index_name, String tableName) throws Exception {
        // Rows that belong to the same table are excluded, so an update does not clash with the
        // table's own indexes.
        String indexQuerySql = "select id,reltablename from uf_todo_e10_dbindex where indexname= ? and reltablename <> ? ";

        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(indexQuerySql, index_name, tableName);
        if (map != null) {
            String indexId = map.get("id") + "";
            String relTableName = map.get("reltablename") + "";
            throw new RuntimeException("索引名：" + index_name + "(id=" + indexId + ") 在表" + relTableName + "中已存在！不允许新建,请修改索引名后再保存");
        }

        checkSameNameTable(index_name);

    }

    /**
     * 检查索引列是否存在,以及必需的索引是否缺失或被删除
     */
    public List<String> checkDbIndexColumn(DbTable dbTable, boolean isNewCreate) {
        String fieldInfo = dbTable.getFieldInfo();
        String dbIndexInfo = dbTable.getDbIndexInfo();
        int isCommonConfig_INT = dbTable.getIsCommonConfig();
        // Only the value 1 marks a common config, and common configs skip the tenant_key and
        // update_time,delete_type rules below.
        boolean isCommonConfig = isCommonConfig_INT == 1;
        String name = dbTable.getName();
        String db_name = dbTable.getDb_name();

        //是否存在
        Map<String, Integer> columnCountMap = E10TableCheckBiz.getColumnCountMap(fieldInfo);
        //结果
        List<String> errorMsgList = new ArrayList<>();
        //不存在的索引列
        Set<String> nonExistsColumnNameSet = new HashSet<>();
        // With blank index info nothing is checked, not even the required indexes, and an empty
        // list is returned.
        if (StringUtils.isNotBlank(dbIndexInfo)) {
            // The set holds each index's column string as written, e.g. "tenant_key,user_id";
            // identical column lists collapse into one entry.
            Set<String> newDbIndexColomnSet = getDbIndexColumnSet(dbIndexInfo);
            for (String indexColumnNames : newDbIndexColomnSet) {
                // Each column is trimmed and must match a field name from fieldInfo exactly, so
                // "tenant_key, user_id" passes but a misspelt column is reported.
                for (String indexColumnName : indexColumnNames.split(",")) {
                    String indexColumnNameTrim = StringUtils.trim(indexColumnName);
                    if (!columnCountMap.containsKey(indexColumnNameTrim)) {
                        nonExistsColumnNameSet.add(indexColumnNameTrim);
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(nonExistsColumnNameSet)) {
                errorMsgList.add("不存在的索引列：" + StringUtils.join(nonExistsColumnNameSet, ","));
            }

            if (!isCommonConfig) {
                //检查是否包含tenant_key
                if (isNewCreate) {
                    // This is a prefix match on the whole column string, so "tenant_key,user_id"
                    // counts as a tenant_key-first index but "user_id,tenant_key" does not.
                    Optional<String> first = newDbIndexColomnSet.stream().filter(item -> item.startsWith("tenant_key")).findFirst();
                    if (!first.isPresent()) {
                        String errorMsg = "必须给【tenant_key】添加索引,且索引位置为第1位.";
                        errorMsgList.add(errorMsg);
                    }

                    // This is an exact string comparison, so "update_time, delete_type" with a
                    // space or "delete_type,update_time" does not count.
                    Optional<String> second = newDbIndexColomnSet.stream().filter(item -> StringUtils.equals(item, "update_time,delete_type")).findFirst();
                    if (!second.isPresent()) {
                        String errorMsg = "必须给【update_time,delete_type】添加索引.";
                        errorMsgList.add(errorMsg);
                    }

                } else {
                    /*不允许删除update_time,delete_type索引*/
                    try {
                        // The previously saved index JSON of this record is compared with the
                        // edited one to find indexes that were removed.
                        String sql = "select dbindexinfo from uf_todo_tool_e10_table where id = " + dbTable.getId();
                        String dbindexinfo_tmp = "";
                        Map<String, Object> data = cmDataQueryUtil.ebQueryOne(sql);
                        if (data != null && data.size() > 0) {
                            dbindexinfo_tmp = Util.null2String(data.get("dbindexinfo"));
                        }

                        String oldDbIndexInfo = dbindexinfo_tmp;
                        Set<String> oldDbIndexColomnSet = getDbIndexColumnSet(oldDbIndexInfo);
                        // subtract holds the old column strings that are missing from the new set;
                        // e.g. old {"tenant_key", "update_time,delete_type"} and new
                        // {"tenant_key"} gives {"update_time,delete_type"}.
                        Collection<String> subtract = CollectionUtils.subtract(oldDbIndexColomnSet, newDbIndexColomnSet);
                        if (subtract != null && !subtract.isEmpty()) {
                            //检查是否包含tenant_key
                            boolean isTenantKeyPresent = newDbIndexColomnSet.stream().filter(item -> item.startsWith("tenant_key")).findFirst().isPresent();

                            // Removing the update_time,delete_type index is always reported.
                            // Removing a tenant_key-first index is reported only when no other
                            // tenant_key-first index remains.
                            List<String> illegalDeleteList = subtract.stream()
                                    .filter(item -> item.equals("update_time,delete_type") ||
                                            item.startsWith("tenant_key") && !isTenantKeyPresent).collect(Collectors.toList());

                            if (illegalDeleteList != null && !illegalDeleteList.isEmpty()) {
                                illegalDeleteList.forEach(item -> errorMsgList.add("不允许删除索引列为【" + item + "】的索引"));
                            }

                        }

                    } catch (Exception e) {
                        // Any failure while loading or comparing the old definition is only
                        // printed, so the deletion check is skipped and the messages found so far
                        // are still returned.
                        e.printStackTrace();
                    }
                }
            }

        }

        return errorMsgList;
    }

    /**
     * Every array element is expected to carry index_columns as a string; the cast fails for any
     * other type.
     */
    private static Set<String> getDbIndexColumnSet(String dbIndexInfo) {
        JSONArray jsonArray = JSON.parseArray(dbIndexInfo);
        Set<String> newDbIndexColomnSet = new HashSet<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String columns = (String) jsonObject.get("index_columns");
            newDbIndexColomnSet.add(columns);
        }
        return newDbIndexColomnSet;
    }


    /**
     * 不支持同名表
     */
    private void checkSameNameTable(String index_name) {
        // The index name is compared with relTableName values, so an index cannot be named after a
        // table that indexes are already registered for.
        String tableNameQuerySql = "select id,relTableId,relTableName from uf_todo_e10_dbindex where relTableName= ?";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(tableNameQuerySql, index_name);
        if (map != null) {
            throw new RuntimeException("已存在名为：" + index_name + " 的表！不允许新建同名索引,请修改索引名后再保存");

        }
    }

}
