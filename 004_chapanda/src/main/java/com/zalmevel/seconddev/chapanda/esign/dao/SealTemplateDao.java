/*
 * Reads electronic-sign template settings: the template record id, the template's field rows, and
 * a single value from a SQL string the caller supplies. The parameterized methods bind their
 * arguments and the tenant key through querySqlParamEntity, executeForQuery and getDataSourceList.
 * queryValueByConfig passes its SQL unchanged to execute, with no parameters. splitInValues turns
 * a comma-separated type string into separate bind values, so queryTemplateFieldByType can emit
 * one placeholder per type. Failures are logged and swallowed, leaving an empty string or an empty
 * list.
 */
package com.zalmevel.seconddev.chapanda.esign.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SealTemplateDao {
    private static final Logger log = LoggerFactory.getLogger(SealTemplateDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    /**
     * 根据模板编号获取模板表数据
     * @param templateId
     * @return
     */
    public String queryTemplateDataByTemplateId(String templateId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType="LOGIC";
        String dataid = "";
        try{
            // The table name comes from Constants.templateTable and is joined into the text; only
            // mbid and the tenant key are bound.
            String dataSql = " select id from "+ Constants.templateTable+" where mbid=? and tenant_key=? \n" +
                    " and delete_type=0" ;
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(templateId);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            // Returns the first row's id, or an empty string when there is no row or that row has
            // no id key. A null id becomes the text "null".
            if(recordList.size() > 0 && recordList.get(0).containsKey("id")){
                dataid = String.valueOf(recordList.get(0).get("id"));
            }
        } catch (Exception e){
            log.error("getDepartmentCodeById:e:" + e);
        }
        return dataid;
    }

    /**
     * 根据模板编号获取模板字段表数据
     * @param templateId
     * @return
     */
    public List<Map<String, Object>> queryTemplateFieldByTemplateId(String templateId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType="LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try{
            // Field rows are matched to the template through the shared form_data_id. Both tables
            // are limited to the tenant and to non-deleted rows, so three arguments are bound:
            // template id and two tenant keys.
            String dataSql = " select k.zdm ,k.zdlx ,k.zdlx_obj ,k.zdz ,k.zdmc \n" +
                    " from uf_dzqmbgl t\n" +
                    " inner join uf_dzqmbgl_zdb k on k.form_data_id = t.form_data_id \n" +
                    " where t.mbid=? and t.tenant_key=? and t.delete_type=0 and k.tenant_key=? and k.delete_type=0 ";

            log.error("dataSql:{}",dataSql);

            List<String> paramList = new ArrayList<>(100);
            paramList.add(templateId);
            paramList.add(Constants.TENANT_KEY);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            recordList = databaseUtils.getDataSourceList(result);

            log.error("recordList:{}",recordList.size());
        } catch (Exception e){
            log.error("getDepartmentCodeById:e:" + e);
        }
        return recordList;
    }

    /**
     * 根据条件获取对应的值
     * @param dataSql
     * @return
     */
    public String queryValueByConfig(String dataSql) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType="LOGIC";
        String dataid = "";
        try{
            // dataSql runs exactly as passed, with no bound parameters, so its whole content comes
            // from the caller.
            Map<String, Object> result = databaseUtils.execute(sourceType, groupId, dataSql);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            if(recordList.size() > 0){
                Map<String, Object> recordMap = recordList.get(0);
                // Takes the first value in the row map's iteration order; for a one-column select,
                // that is the only column. An empty row map gives the text "null". A null first
                // value makes findFirst throw NullPointerException, and the catch then returns an
                // empty string.
                dataid = String.valueOf(recordMap.values().stream().findFirst().orElse(null));
            }

        } catch (Exception e){
            log.error("getDepartmentCodeById:e:" + e);
        }
        return dataid;
    }


    /**
     * 根据模板编号和类型获取模板字段表数据
     * @param templateId
     * @param type
     * @return
     */
    public List<Map<String, Object>> queryTemplateFieldByType(String templateId,String type) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType="LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try{
            List<String> typeList = splitInValues(type);
            // One placeholder per parsed type. Example: type 'A','B' splits to [A, B], giving ?,?
            // and the arguments [templateId, tenant key, A, B, tenant key]. The addAll must sit
            // between the two tenant keys to match that order.
            String typePlaceholders = typeList.stream().map(v -> "?").collect(Collectors.joining(","));
            // zdz is selected twice, the second time under the alias rc.
            String dataSql = " select k.zdm ,k.zdlx ,k.zdlx_obj ,k.zdz ,k.zdmc,k.zdz as rc \n" +
                    " from uf_dzqmbgl t\n" +
                    " inner join uf_dzqmbgl_zdb k on k.form_data_id = t.form_data_id \n" +
                    " where t.mbid=? and t.tenant_key=? and k.zdlx in("+typePlaceholders+")  and t.delete_type=0 and k.tenant_key=? and k.delete_type=0 ";

            log.error("dataSql:{}",dataSql);

            List<String> paramList = new ArrayList<>(100);
            paramList.add(templateId);
            paramList.add(Constants.TENANT_KEY);
            paramList.addAll(typeList);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            recordList = databaseUtils.getDataSourceList(result);

            log.error("recordList:{}",recordList.size());
        } catch (Exception e){
            log.error("getDepartmentCodeById:e:" + e);
        }
        return recordList;
    }

    /**
     * 将逗号分隔的类型值拆分为in条件的参数
     * @param values
     * @return
     */
    private List<String> splitInValues(String values) {
        List<String> list = new ArrayList<>();
        // A null input becomes the text "null", and an empty string yields one empty value, so the
        // IN list always has at least one placeholder.
        for (String item : String.valueOf(values).split(",")) {
            String v = item.trim();
            // Strips one pair of surrounding single quotes and turns doubled quotes back into
            // single ones. Example: " 'a''b' , c" gives [a'b, c]. A lone ' is kept as is because
            // it is shorter than two characters.
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1).replace("''", "'");
            }
            list.add(v);
        }
        return list;
    }
}
