/*
 * Reads, through the injected DatabaseUtils, the rows behind an employee text export, for one
 * tenant at a time. Each query follows the same three steps: build a parameter list whose order
 * matches the "?" placeholders, run it with executeForQuery under the "LOGIC" source type and a
 * service group, then turn the result into row maps with getDataSourceList. The uf_employee_imp
 * table supplies a latest date-time (dcrq plus dcsj) and a next per-day counter. The employee
 * queries join employee, department, position and two form tables, then add company columns and
 * sequence code and description from uf_xl to each row. Each method catches every exception, logs
 * it and returns an empty or partly filled default, so to the caller a failed query looks the same
 * as one with no data.
 */
package com.zalmevel.seconddev.prod.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.prod.util.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose only field is the injected DatabaseUtils, so calls share no mutable state
 * and may run in any order.
 */
@Component
public class EmployeeExportTxtDao {

    /**
     * Every log line here is at error level, including plain SQL text and row counts, not only
     * real failures.
     */
    private static final Logger log = LoggerFactory.getLogger(EmployeeExportTxtDao.class);

    /**
     * Every method hands its SQL to this helper in three calls: querySqlParamEntity, then
     * executeForQuery, then getDataSourceList.
     */
    @Autowired
    private DatabaseUtils databaseUtils;


    //查询最近一次生成txt时间
    public Map<String,Object> queryIncDate(String tenant_key,String form_data_id){

        //通用参数
        String groupId = "weaver-ebuilder-form-service";
        // The caller gets back only the first row's map, whose single column dcsj is dcrq and dcsj
        // joined by one space.
        String sourceType = "LOGIC";

        // Stays an empty map when no row matches or the query throws, so callers must handle a
        // missing "dcsj" key.
        Map<String,Object> recordMap = new HashMap<String,Object>();
        try{
            //查询主表数据
            String dataSql = " select concat(dcrq,' ',dcsj) as dcsj " +
                                    " from uf_employee_imp" +
                                    "  where dcr = ? and sfdccg = '0' \n"+
                                    " and tenant_key=?\n" +
                                    " and delete_type=0 \n" +
                                    " order by dcrq desc, dcsj desc \n";
            log.error("queryMainDataByFormDataId--dataSql:"+dataSql);
            List<String> paramList = new ArrayList<String>(100);
            // form_data_id binds to dcr, the first placeholder, and tenant_key binds to the
            // second; swapping the adds would filter on the wrong columns.
            paramList.add(form_data_id);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("queryMainDataByFormDataId-recordList:"+recordList.size());
            // Only the first row is kept; the query sorts by dcrq then dcsj, both descending, so
            // that row is the one with the greatest values.
            if(recordList.size()>0){
                recordMap = recordList.get(0);
            }

        }catch(Exception e){
            e.printStackTrace();
            log.error("queryMainDataByFormDataId-e:"+e);
        }
        return recordMap;
    }

    //查询公司
    public Map<String,Object> queryCompanyData(String tenant_key){
        //通用参数
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Empty map if the tenant has no matching organisation or the query fails; callers merge
        // it as is, so rows then lack COMPANY and DESCR.
        Map<String,Object> recordMap = new HashMap<String,Object>();
        // Picks enabled, undeleted subcompanies that have no parent and aliases their code and
        // name as COMPANY and DESCR, the two columns merged into every employee row.
        try{
            //查询组织
            String dataSql = " select code as COMPANY,name as DESCR\n" +
                                " from eteams.department\n" +
                                " where parent is null\n" +
                                " and type='subcompany'\n" +
                                " and delete_type=0  and tenant_key= ?  and status = 1 ";
            log.error("queryDt1DataByFormDataId--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("recordList:" + recordList.size());
            // If several top-level subcompanies match, only the first is used, and the SQL has no
            // ORDER BY to decide which one that is.
            if(recordList.size()>0){
                recordMap = recordList.get(0);
            }
        }catch(Exception e){
            e.printStackTrace();
            log.error("e:"+e);
        }
        return recordMap;
    }

    /********************************************* 在职人员信息 *****************************************************/
    //type 1 增量， 0 全量
    public List<Map<String,Object>> queryEmployeeBaseList(String tenant_key,String type){

        //通用参数
        String groupId = "weaver-hr-service";
        // The employee query runs under the "weaver-hr-service" group, while the four lookups
        // below use their own groups inside their own methods.
        String sourceType = "LOGIC";


        // Starts empty so an early failure returns an empty list; a failure after the main query
        // has run returns the rows as far as they were enriched.
        List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
        try{


            // All four lookups run first and catch their own errors, so a failed lookup gives an
            // empty map or "" instead of stopping the export; lastExpDate is read in both modes.
            Map<String,String> sequenceCodeMap = this.queryHrmSequenceCode(tenant_key);
            Map<String,String> sequenceMarkMap = this.queryHrmSequenceReamrk(tenant_key);
            Map<String,Object> companyMap = this.queryCompanyData(tenant_key);
            String lastExpDate = this.queryMaxDateByExport(tenant_key);
            log.error("lastExpDate:"+lastExpDate);

            // Stays empty unless type is exactly "1", so "0", null or any other value gives a full
            // export.
            String where = "";

            //增量，需要时间范围等参数
            if ("1".equals(type)) {

                where =  " and k.id in( " +
                        "  select id from eteams.employee t1 where ( \n" +
                        "   (to_char(t1.update_time,'yyyy-mm-dd hh24:mi:ss') > ? and t1.update_time is not null )\n" +
                        "       or \n" +
                        "       t1.formdata in( select t3.form_data_id from eteams.ft_1104523695920578614 t3 where to_char(t3.update_time,'yyyy-mm-dd hh24:mi:ss') > ? and t3.update_time is not null )\n" +
                        "   ) \n" +
                        "   union all \n" +
                        "   select \"USER\" from hr_userinfo t4 where (\n" +
                        "   (to_char(t4.update_time,'yyyy-mm-dd hh24:mi:ss') > ? and t4.update_time is not null)\n" +
                        "       or\n" +
                        "       t4.form_data in(select t2.form_data_id from ft_1104525443890176000 t2 where to_char(t2.update_time,'yyyy-mm-dd hh24:mi:ss') > ? and t2.update_time is not null )\n" +
                        "   )  )";


                log.error("where:"+where);
            }


            //查询数据
            String dataSql = " select k.id as EMPLID,\n" +
                    "     '1' as EMPL_RCD,\n" +
                    "     k.job_num as DC_EMPL_NO,\n" +
                    "     k.personnel_status as DC_EMPL_STATUS,\n" +
                    "     '1' as DC_HR_STATUS,\n" +
                    "     p.code as POSITION_NBR,\n" +
                    "     p.name as DC_DESCR50,\n" +
                    "     d.code as DEPTID,\n" +
                    "     d.name as DC_DESCR50_2,\n" +
                    "     to_char(k.hiredate,'yyyy-mm-dd') as DC_CO_ENTRY_DT,\n" +
                    "     '' as TERMINATION_DT,\n" +
                    "     f.nwq as DC_BZGW_NWSERV,\n" +
                    "     ft.rzdqbmrq as DEPT_ENTRY_DT,\n" +
                    "     ft.rdqgwrq as POSITION_ENTRY_DT,\n" +
                    "     ft.yglx as EMPL_CLASS,\n" +
                    "     ft.ygzj as DC_GRADE_CD,\n" +
                    "     ft.xlms  as JOB_FUNCTION,\n" +
                    "     ft.zxms as DC_DISCRIPTION,\n" +
                    "     to_char(k.active_date,'yyyy-mm-dd') as EFFDT\n" +
                    "     from eteams.employee k\n" +
                    "     left join (select * from eteams.department where type='department' ) d on d.id = k.department\n" +
                    "     left join eteams.position p on p.id = k.position\n" +
                    "     left join eteams.ft_1104523695920578614 f on f.form_data_id = k.formdata\n" +
                    "     left join hr_userinfo h2 on h2.\"USER\" = k.id\n" +
                    "     left join ft_1104525443890176000 ft on ft.form_data_id = h2.form_data\n" +
                    "     where k.personnel_status = 3 \n" +
                    "     and k.delete_type=0 "+where+"" +
                    "     and k.tenant_key= ? ";

            log.error("queryEmployeeBaseList--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            // The four date values must come before tenant_key, because the fragment's four
            // placeholders appear in the SQL ahead of the tenant test; in full mode none are
            // added, since the fragment is absent.
            if ("1".equals(type)) {
                //增量条件中的四个时间参数
                for (int j = 0; j < 4; j++) {
                    paramList.add(lastExpDate);
                }
            }
            // The tenant placeholder is always the last one, in both modes.
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            recordList = this.databaseUtils.getDataSourceList(result);
            // Enriches each row in place: company columns are copied in first, then the sequence
            // fields are resolved.
            for(int i=0;i<recordList.size();i++){
                Map<String,Object> recordMap = recordList.get(i);
                // Copies COMPANY and DESCR into the row, replacing any existing entry with the
                // same key.
                recordMap.putAll(companyMap);

                // A missing or null value becomes the text "null", which passes isNotBlank, finds
                // no sequence key unless some uf_xl id is itself "null", and so gets descrshort
                // "".
                String jobFunction = String.valueOf(recordMap.get("job_function"));
                log.error("jobFunction:"+jobFunction);

                // job_function holds a uf_xl id. For example, with job_function "42" and a uf_xl
                // row whose id is 42, xl is "X" and xlms is "Y", the row gets descrshort "Y" and
                // job_function becomes "X". An id with no match keeps its raw value in
                // job_function.
                if(StringUtils.isNotBlank(jobFunction)){
                    //赋值简写
                    if(sequenceMarkMap.containsKey(jobFunction)){
                        String xlms = sequenceMarkMap.get(jobFunction);
                        log.error("xlms:"+xlms);
                        recordMap.put("descrshort",xlms);

                    }else{
                        recordMap.put("descrshort","");
                    }

                    //赋值编号
                    if(sequenceCodeMap.containsKey(jobFunction)){
                        String xl = sequenceCodeMap.get(jobFunction);
                        log.error("xl:"+xl);
                        recordMap.put("job_function",xl);
                    }

                }else{
                    // Blank job functions still get descrshort "", so every row returned carries
                    // that key.
                    recordMap.put("descrshort","");
                }

            }

        }catch(Exception e){
            e.printStackTrace();
            log.error("queryFromTableField:e:"+e);
        }
        return recordList;
    }

    //查询在职，通过人员附加数据表，主子表
    public List<Map<String,Object>> queryEmployeeExtraList(String tenant_key){

        //通用参数
        String groupId = "weaver-hr-service";
        String sourceType = "LOGIC";


        // Same failure rule as queryEmployeeBaseList: an empty list on early failure, partly
        // enriched rows on a late one.
        List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
        try{


            // These lookups match the ones in queryEmployeeBaseList; lastExpDate is only logged
            // here, since this query has no date filter.
            Map<String,String> sequenceCodeMap = this.queryHrmSequenceCode(tenant_key);
            Map<String,String> sequenceMarkMap = this.queryHrmSequenceReamrk(tenant_key);
            Map<String,Object> companyMap = this.queryCompanyData(tenant_key);
            String lastExpDate = this.queryMaxDateByExport(tenant_key);
            log.error("lastExpDate:"+lastExpDate);


            // Driven by hrm_extra_organization rows with status 1, inner-joined to undeleted
            // employees, so an employee appears once per active extra record. Position and
            // department come from that record, while job number, status and dates come from the
            // employee. No personnel_status filter is applied.
            String dataSql = " select k.id as EMPLID,\n" +
                    "       '1' as EMPL_RCD,\n" +
                    "       k2.job_num as DC_EMPL_NO,\n" +
                    "       k2.personnel_status as DC_EMPL_STATUS,\n" +
                    "       '1' as DC_HR_STATUS,\n" +
                    "       p.code as POSITION_NBR,\n" +
                    "       p.name as DC_DESCR50,\n" +
                    "       d.code as DEPTID,\n" +
                    "       d.name as DC_DESCR50_2,\n" +
                    "       to_char(k2.hiredate,'yyyy-mm-dd') as DC_CO_ENTRY_DT,\n" +
                    "       '' as TERMINATION_DT,\n" +
                    "       f.nwq as DC_BZGW_NWSERV,\n" +
                    "       ft.rzdqbmrq as DEPT_ENTRY_DT,\n" +
                    "       ft.rdqgwrq as POSITION_ENTRY_DT,\n" +
                    "       ft.yglx as EMPL_CLASS,\n" +
                    "       ft.ygzj as DC_GRADE_CD,\n" +
                    "       ft.xlms as JOB_FUNCTION,\n" +
                    "       ft.zxms as DC_DISCRIPTION,\n" +
                    "       to_char(k2.active_date,'yyyy-mm-dd') as EFFDT\n" +
                    " from eteams.hrm_extra_organization k \n" +
                    " left join (select * from eteams.department where type='department') d on d.id = k.department_id\n" +
                    " left join eteams.position p on p.id = k.position_id\n" +
                    " inner join eteams.employee k2 on k2.id = k.employee_id\n" +
                    " left join eteams.ft_1104523695920578614 f on f.form_data_id = k2.formdata\n" +
                    " left join hr_userinfo h2 on h2.\"USER\" = k2.id\n" +
                    " left join ft_1104525443890176000 ft on ft.form_data_id = h2.form_data\n" +
                    " where k.status = 1 \n" +
                    " and k.delete_type=0 \n" +
                    " and k2.delete_type=0  \n" +
                    " and k.delete_type=0  and k.tenant_key= ?  and k2.tenant_key= ?";

            log.error("queryEmployeeBaseList--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            // Two tenant placeholders, one for the extra record and one for the employee, both
            // bound to the same value.
            paramList.add(tenant_key);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            recordList = this.databaseUtils.getDataSourceList(result);
            // Same per-row enrichment as in queryEmployeeBaseList: company columns, then
            // descrshort and the job_function code.
            for(int i=0;i<recordList.size();i++){
                Map<String,Object> recordMap = recordList.get(i);
                recordMap.putAll(companyMap);

                String jobFunction = String.valueOf(recordMap.get("job_function"));
                log.error("jobFunction:"+jobFunction);

                if(StringUtils.isNotBlank(jobFunction)){
                    //赋值简写
                    if(sequenceMarkMap.containsKey(jobFunction)){
                        String xlms = sequenceMarkMap.get(jobFunction);
                        log.error("xlms:"+xlms);
                        recordMap.put("descrshort",xlms);

                    }else{
                        recordMap.put("descrshort","");
                    }

                    //赋值编号
                    if(sequenceCodeMap.containsKey(jobFunction)){
                        String xl = sequenceCodeMap.get(jobFunction);
                        log.error("xl:"+xl);
                        recordMap.put("job_function",xl);
                    }

                }else{
                    recordMap.put("descrshort","");
                }

            }

        }catch(Exception e){
            e.printStackTrace();
            log.error("queryFromTableField:e:"+e);
        }
        return recordList;
    }


    //查询表单字段键
    public Map<String,Object> queryFromTableField(String tenant_key,String formName,String dataKey){

        //通用参数
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Maps each matching data_key to its field id as a String; it stays empty on failure,
        // including a null dataKey, which throws inside splitDataKeys.
        Map<String,Object> fieldMap = new HashMap<String,Object>();
        try{
            // Builds one "?" per key. For example, "'a','b'" gives the keys a and b and the
            // placeholders "?,?". An empty dataKey still gives one key "" and one placeholder.
            List<String> dataKeyList = this.splitDataKeys(dataKey);
            StringBuilder placeholders = new StringBuilder();
            for (int k = 0; k < dataKeyList.size(); k++) {
                if (k > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
            }
            //查询表单字段
            String dataSql = " select id,form_id,title,data_key " +
                    " from form_field " +
                    " where form_id in(select form_id from form_table where table_name=? and delete_type=0 and tenant_key=?) \n" +
                    " and data_key in("+placeholders+")\n" +
                    " and sub_form_id is null  and tenant_key=? \n" +
                    " and delete_type=0";

            log.error("queryFromTableField--dataSql:"+dataSql);
            List<String> paramList = new ArrayList<String>(100);
            // The binding order is form name, tenant, every key, then tenant again, which matches
            // the placeholders from top to bottom.
            paramList.add(formName);
            paramList.add(tenant_key);
            paramList.addAll(dataKeyList);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("queryFromTableField:"+recordList.size());
            // Only main-form fields are returned (sub_form_id is null); if two fields share a
            // data_key, the later row overwrites the earlier one.
            for(Map<String,Object> recordMap:recordList){
                String data_key = String.valueOf(recordMap.get("data_key"));
                String id = String.valueOf(recordMap.get("id"));
                fieldMap.put(data_key,id);
            }


        }catch(Exception e){
            e.printStackTrace();
            log.error("queryFromTableField:e:"+e);
        }
        return fieldMap;
    }

    //拆分字段键列表，如 'a','b'
    private List<String> splitDataKeys(String dataKey){
        // Splits on every comma, trims each part, removes one pair of surrounding single quotes
        // and turns doubled quotes into single ones. For example, "'a', 'it''s'" gives a and it's.
        // A comma inside quotes still splits, and parts without quotes pass through trimmed.
        List<String> keys = new ArrayList<String>();
        for (String part : dataKey.split(",")) {
            String key = part.trim();
            // The length check keeps a lone "'" as is; without it, substring(1, 0) would throw.
            if (key.length() >= 2 && key.startsWith("'") && key.endsWith("'")) {
                key = key.substring(1, key.length() - 1).replace("''", "'");
            }
            keys.add(key);
        }
        return keys;
    }

    //查询表单id
    public String  queryTableFormId(String tenant_key,String formName){
        //通用参数
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // "" means no form row matched or the query failed.
        String form_id = "";
        try{

            //查询表单id
            String dataSql = " select id from ebdf_obj where table_name=? and delete_type=0 and tenant_key=?";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(formName);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("queryTableFormId:"+recordList.size());
            // Takes the first matching row; a null id comes back as the text "null", not "".
            if(recordList.size()>0){
                Map<String,Object> recordMap = recordList.get(0);
                form_id = String.valueOf(recordMap.get("id"));
            }

        }catch(Exception e){
            e.printStackTrace();
            log.error("queryTableFormId:e:"+e);
        }
        return form_id;
    }

    //查询当天导出次数
    public String queryExportTxtTimesByDay(String tenant_key){

        //通用参数
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        String times = "";

        // Today's date in the JVM's default time zone, matched as text against dcrq, so dcrq must
        // be stored in the same yyyy-MM-dd form.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = sdfDate.format(new Date());

        // Counts today's undeleted rows for the tenant and returns count+1 padded to two
        // characters: 0 rows give "01" and 9 give "10". lpad also cuts to two characters, so 99
        // rows give count+1 = 100, returned as "10".
        try{

            //查询当天导出次数
            String dataSql = " select lpad((count(1)+1),2,'0') as cou from uf_employee_imp where dcrq= ? and delete_type=0 and tenant_key=? ";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(nowDate);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("queryTableFormId:"+recordList.size());
            if(recordList.size()>0){
                Map<String,Object> recordMap = recordList.get(0);
                times = String.valueOf(recordMap.get("cou"));
            }

        }catch(Exception e){
            e.printStackTrace();
            log.error("queryTableFormId:e:"+e);
        }
        // "" when the query failed.
        return times;

    }

    //查询最大导出日期,用于增量最后一次导出时间
    public String queryMaxDateByExport(String tenant_key){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Remains "" when the table has no rows for the tenant or the query fails;
        // queryEmployeeBaseList binds that value unchanged.
        String dcsj = "";
        // Takes the greatest dcrq, space, dcsj string over all undeleted rows of the tenant, with
        // no dcr or sfdccg filter. Being a text maximum, it is the latest time only if both parts
        // are zero-padded with a fixed width.
        try{
            //查询最近导出日期时间
            String dataSql = " select max(dcrq||' '||dcsj) as dcsj from uf_employee_imp where delete_type=0 and tenant_key=? ";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("queryTableFormId:"+recordList.size());
            if(recordList.size()>0){
                Map<String,Object> recordMap = recordList.get(0);
                // An aggregate query returns one row even for an empty table, with a null value;
                // this check keeps "" instead of the text "null".
                if(recordMap.get("dcsj") != null){
                    dcsj = String.valueOf(recordMap.get("dcsj"));
                }
            }
            log.error("dcsj:"+dcsj);

        }catch(Exception e){
            e.printStackTrace();
            log.error("queryTableFormId:e:"+e);
        }
        return dcsj;

    }

    /**************************************** 序列查询 **********************************************/
    //序列查询编号
    public Map<String,String> queryHrmSequenceCode(String tenant_key){
        //通用参数
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";


        // Maps a uf_xl id to its xl code; both are turned into text with String.valueOf so they
        // can be compared with a job_function value read the same way.
        Map<String,String> dataMap = new HashMap<String,String>();
        try{

            String  dataSql = " select id,xl from uf_xl where delete_type=0 and tenant_key=? ";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("recordList:"+recordList.size());
            // A null xl is stored as the text "null", and a repeated id keeps the last row's
            // value.
            for(Map<String,Object> recordMap:recordList){
                String xl = String.valueOf(recordMap.get("xl"));
                String id = String.valueOf(recordMap.get("id"));
                dataMap.put(id,xl);
            }

        }catch(Exception e){
            e.printStackTrace();
            log.error("e:"+e);
        }
        return dataMap;
    }

    //序列查询备注
    public Map<String,String> queryHrmSequenceReamrk(String tenant_key){
        //通用参数
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";


        // Maps the same uf_xl ids to xlms, read in a separate query; the callers use it to fill
        // descrshort.
        Map<String,String> dataMap = new HashMap<String,String>();
        try{


            String  dataSql = " select id,xlms from uf_xl where delete_type=0 and tenant_key=? ";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("recordList:"+recordList.size());
            // As in queryHrmSequenceCode, null xlms becomes "null" and a repeated id keeps the
            // last value.
            for(Map<String,Object> recordMap:recordList){
                String id = String.valueOf(recordMap.get("id"));
                String xlms = String.valueOf(recordMap.get("xlms"));
                dataMap.put(id,xlms);
            }

        }catch(Exception e){
            e.printStackTrace();
            log.error("e:"+e);
        }
        return dataMap;
    }


    //查询用户信息
    public List<Map<String,Object>> queryUser(String tenant_key){
        //通用参数
        String groupId = "weaver-hr-service";
        String sourceType = "LOGIC";
        // Each row carries only the USER column, which is quoted in the SQL because USER is a
        // reserved word; the list is empty when the query fails.
        List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
        try{
            //查询数据
            String dataSql = " select \"USER\" from hr_userinfo where \"USER\" is not null and delete_type=0 and tenant_key=? ";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            recordList = this.databaseUtils.getDataSourceList(result);

        }catch (Exception e){
            e.printStackTrace();
            log.error("e:"+e);
        }
        return recordList;
    }


    /**
     * Same columns as queryEmployeeBaseList, for the tenant's active employees; its rows get no
     * company or sequence enrichment.
     */
    public List<Map<String,Object>> queryUserData(String tenant_key){
        //通用参数
        String groupId = "weaver-hr-service";
        String sourceType = "LOGIC";
        List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
        // Matches the full-mode form of queryEmployeeBaseList's SQL, so the tenant is the only
        // placeholder.
        try{
            //查询数据
            String dataSql = " select k.id as EMPLID,\n" +
                    "                                    '1' as EMPL_RCD,\n" +
                    "                                    k.job_num as DC_EMPL_NO,\n" +
                    "                                    k.personnel_status as DC_EMPL_STATUS,\n" +
                    "                                    '1' as DC_HR_STATUS,\n" +
                    "                                    p.code as POSITION_NBR,\n" +
                    "                                    p.name as DC_DESCR50,\n" +
                    "                                    d.code as DEPTID,\n" +
                    "                                    d.name as DC_DESCR50_2,\n" +
                    "                                    to_char(k.hiredate,'yyyy-mm-dd') as DC_CO_ENTRY_DT,\n" +
                    "                                    '' as TERMINATION_DT,\n" +
                    "                                    f.nwq as DC_BZGW_NWSERV,\n" +
                    "                                    ft.rzdqbmrq as DEPT_ENTRY_DT,\n" +
                    "                                    ft.rdqgwrq as POSITION_ENTRY_DT,\n" +
                    "                                    ft.yglx as EMPL_CLASS,\n" +
                    "                                    ft.ygzj as DC_GRADE_CD,\n" +
                    "                                    ft.xlms  as JOB_FUNCTION,\n" +
                    "                                    ft.zxms as DC_DISCRIPTION,\n" +
                    "                                    to_char(k.active_date,'yyyy-mm-dd') as EFFDT\n" +
                    "                             from eteams.employee k\n" +
                    "                             left join (select * from eteams.department where type='department' ) d on d.id = k.department\n" +
                    "                             left join eteams.position p on p.id = k.position\n" +
                    "                             left join eteams.ft_1104523695920578614 f on f.form_data_id = k.formdata\n" +
                    "                             left join hr_userinfo h2 on h2.\"USER\" = k.id\n" +
                    "                             left join ft_1104525443890176000 ft on ft.form_data_id = h2.form_data\n" +
                    "                             where k.personnel_status = 3 \n" +
                    "                             and k.delete_type=0 \n" +
                    "                             and k.tenant_key= ? ";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            // The rows are returned exactly as getDataSourceList builds them, with no further
            // processing.
            recordList = this.databaseUtils.getDataSourceList(result);

        }catch (Exception e){
            e.printStackTrace();
            log.error("e:"+e);
        }
        return recordList;
    }

}
