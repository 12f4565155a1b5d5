package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.cm.constants.tool.E10SqlFileTypeConstant;
import com.zalmevel.seconddev.cm.entity.Sql;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.DateGroupUtil;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {

    private final Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class);

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    HrmCommonUtil hrmCommonUtil;

    /**
     * 转义SQL字符串常量中的特殊字符
     */
    private static String sqlValue(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are doubled before quotes are doubled, so a backslash placed in front of a
        // quote cannot escape the quote added after it. For example, a\'b becomes a\\''b. A null
        // value becomes the empty string, which matches any row in a like '%...%' filter.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 将逗号分隔的值转为带引号的SQL值列表
     */
    private static String sqlValueList(String values) {
        StringBuilder sb = new StringBuilder();
        // The input must not be null. A value without a comma yields one quoted element. Empty
        // pieces such as "a,,b" yield '' entries.
        for (String v : values.split(",")) {
            String t = v.trim();
            // One pair of surrounding single quotes is stripped first, so input that is already
            // quoted is not quoted twice. For example, 'x', y becomes 'x','y'.
            if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
                t = t.substring(1, t.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(sqlValue(t)).append("'");
        }
        return sb.toString();
    }

    /**
     * 转换E10SQL日志列表数据：id转为字符串，创建人转为姓名
     */
    private List<Map<String, Object>> convertDatas_E10SqlLogList(List<Map<String,Object>> datas){
        List<Map<String, Object>> rstdatas = new ArrayList<>();
        for(Map<String,Object> m:datas){
            Map<String,Object> tmpdata = new HashMap<>();
            for(String key:m.keySet()){
                if("id".equalsIgnoreCase(key)){
                    Object idp = m.get(key);
                    // Only a non-null value that is not empty as a string is rewritten. Anything
                    // else is copied as it is.
                    if(idp!=null && !"".equals(String.valueOf(idp))){
                        try {
                            // Turns the id into a string, likely so large numeric ids survive the
                            // trip to the client. If this fails, the raw value is kept and logged.
                            tmpdata.put(key, Util.null2String(idp));
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("id:"+m.get(key)+" "+e.getMessage(),e);
                        }
                    }else{
                        tmpdata.put(key,m.get(key));
                    }
                }else if("creater".equals(key)){
                    Object emp = m.get(key);
                    if(emp!=null && !"".equals(String.valueOf(emp))){
                        try {
                            // The part before the first dot is parsed, so a value such as "123.0"
                            // gives employee id 123. A non-numeric value, or a lookup that fails
                            // or finds no employee, falls back to the raw value.
                            Long empid = Long.parseLong(String.valueOf(emp).split("\\.")[0]);
                            String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
                            tmpdata.put(key,name);
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("creater:"+m.get(key)+" "+e.getMessage(),e);
                        }
                    }else{
                        tmpdata.put(key,m.get(key));
                    }
                }else{
                    tmpdata.put(key,m.get(key));
                }
            }
            rstdatas.add(tmpdata);
        }
        return rstdatas;
    }

    private List<Map<String, Object>> convertDatas_E10SqlListData(List<Map<String,Object>> datas){
        List<Map<String, Object>> rstdatas = new ArrayList<>();
        for(Map<String,Object> m:datas){
            Map<String,Object> tmpdata = new HashMap<>();
            for(String key:m.keySet()){
                // Only the exact lowercase key "filetype" is matched, while "id" is matched
                // without regard to case.
                if("filetype".equals(key)){ //文件类型
                    Object type_tmp = m.get(key);
                    if(type_tmp!=null){
                        tmpdata.put(key,String.valueOf(type_tmp));
                        String name= E10SqlFileTypeConstant.getName(String.valueOf(type_tmp));
                        if(name!=null && !"".equals(name) && name.length()>0){
                            // Assumes the constant name has a space-separated form and keeps the
                            // second word. A name with no space throws
                            // ArrayIndexOutOfBoundsException here, outside any try.
                            name = name.split(" ")[1];
                        }else{
                            // When no display name is found, filetypeText falls back to the raw
                            // type code.
                            name = Util.null2String(type_tmp);
                        }
                        // Adds an extra key alongside filetype, so an output row can hold more
                        // keys than the input row.
                        tmpdata.put("filetypeText",name);
                    }else{
                        tmpdata.put(key,m.get(key));
                    }
                }else if("id".equalsIgnoreCase(key)){
                    Object idp = m.get(key);
                    if(idp!=null && !"".equals(String.valueOf(idp))){
                        try {
                            tmpdata.put(key, Util.null2String(idp));
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("creater:"+m.get(key)+" "+e.getMessage(),e);
                        }
                    }else{
                        tmpdata.put(key,m.get(key));
                    }

                }else if("creater".equals(key)){
                    Object emp = m.get(key);
                    if(emp!=null && !"".equals(String.valueOf(emp))){
                        try {
                            Long empid = Long.parseLong(String.valueOf(emp).split("\\.")[0]);
                            String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
                            tmpdata.put(key,name);
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("creater:"+m.get(key)+" "+e.getMessage(),e);
                        }
                    }else{
                        tmpdata.put(key,m.get(key));
                    }
                }else{
                    tmpdata.put(key,m.get(key));
                }
            }
            rstdatas.add(tmpdata);
        }
        return rstdatas;
    }
    /**
     * 获取E10SQL执行列表页面的数据
     */
    @Override
    public Page<Map<String, Object>> getE10SqlListDataKey(Page page, Map<String, Object> params) throws Exception {
        long current = page.getCurrent();
        long pageSize = page.getSize();
        // Pages count from 1. For current=3 and size=20 the offset is 40. Current=1 gives 0 and
        // uses the plain-limit form below.
        long offset = (current-1) * pageSize;
        logger.info("current:{},pageSize:{},offset:{}",current,pageSize,offset);

        String filename = Util.null2String(params.get("filename"));
        String dbtype = Util.null2String(params.get("dbtype"));
        String aboutqc = Util.null2String(params.get("aboutqc"));
        String creater = Util.null2String(params.get("creater"));
        logger.error("=="+"getE10SqlListDataKey" + "=="+creater);
        String filetype = Util.null2String(params.get("filetype"));
        String createdate = Util.null2String(params.get("createdate"));
        String systemid = Util.null2String(params.get("systemid"));
        String note = Util.null2String(params.get("note"));
        String isSearchAdvance = Util.null2String(params.get("isSearchAdvance")).trim();

        int isET = Util.getIntValue(Util.null2String(params.get("isET")),0);

        //默认为当前登录人查询条件
        if((creater==null || "".equals(creater))
                &&"".equals(filename)&&"".equals(dbtype)&&"".equals(aboutqc)
                &&"".equals(filetype)&&"".equals(createdate)&&"".equals(systemid)
                &&"".equals(note)&&isET==0&&!"1".equals(isSearchAdvance) ){
            creater = Util.null2String(TenantRpcContext.getEmployeeIdLong());
        }

        String backFields = "CONVERT(id, CHAR) id,filename,filetype,aboutqc,creater,systemid,note,dbType";

        String sqlWhere = "";
        if(isET==0){
            //为0或者null都专为EB使用的SQL
            sqlWhere = " status = '0' and (isET = "+isET+" or isET is null)";
        }else{
            //为1代表是ET使用的SQL脚本
            sqlWhere = " status = '0' and isET = "+isET;
        }
        if(StringUtil.isNotNullAndEmpty(filename)){
            sqlWhere += " and filename like '%"+sqlValue(filename)+"%' ";
        }
        if(StringUtil.isNotNullAndEmpty(dbtype)){
            sqlWhere += " and dbtype like '%"+sqlValue(dbtype)+"%' ";
        }
        if(StringUtil.isNotNullAndEmpty(aboutqc)){
            sqlWhere += " and aboutqc like '%"+sqlValue(aboutqc)+"%' ";
        }
        if(StringUtil.isNotNullAndEmpty(creater)){
            // indexOf(",")>0 means a value that starts with a comma takes the single-value branch
            // and is compared as one string.
            if(creater.indexOf(",")>0){
                sqlWhere += " and  creater in ("+sqlValueList(creater)+") ";
            }else {
                sqlWhere += " and  creater = '" + sqlValue(creater) + "' ";
            }
        }
        if(StringUtil.isNotNullAndEmpty(filetype)){
            sqlWhere += " and filetype = '"+sqlValue(filetype)+"' ";
        }
        if(StringUtil.isNotNullAndEmpty(systemid)){
            sqlWhere += " and systemid like '%"+sqlValue(systemid)+"%' ";
        }
        if(StringUtil.isNotNullAndEmpty(note)){
            sqlWhere += " and note like '%" + sqlValue(note) + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(createdate)){
            // The date value is wrapped in brackets to form the array text DateGroupUtil expects.
            // It returns a [start, end) pair, and either bound may be empty.
            String createdataarr = "[" + createdate + "]";
            String[] vv = DateGroupUtil.getDateGroupScope(createdataarr);
            if (StringUtil.isNotNullAndEmpty(vv[0])) {
                // Style 120 parses createdate as yyyy-mm-dd hh:mi:ss. The lower bound is inclusive
                // and the upper bound is exclusive.
                sqlWhere += " and convert(datetime,createdate,120) >=  '" + sqlValue(vv[0]) + "' ";
            }
            if (StringUtil.isNotNullAndEmpty(vv[1])) {
                sqlWhere += " and convert(datetime,createdate,120) <  '" + sqlValue(vv[1]) + "' ";
            }
        }
        Sql sql = new Sql(backFields, sqlWhere, "uf_TODO_TOOL_E10Sql_Record",
                "id","id","desc","true"
        );
        String sql1 = sql.getSql();
        // The unpaged SQL is kept so the count query below wraps the same filter without the
        // limit.
        String sql0 = sql1;
        if(offset>0){
            // This is MySQL-style "limit offset,count". For example, offset 40 and size 20 gives
            // rows 41 to 60.
            sql1 +=" limit "+offset+","+pageSize;
        }else{
            sql1 +=" limit "+pageSize;
        }
        logger.info("sql1:{}",sql1);
        List<Map<String,Object>> maps=cmDataQueryUtil.ebQueryList(sql1);

        page.setRecords(convertDatas_E10SqlListData(maps));

        // The total is counted over the full filtered set, independent of the page. A missing or
        // empty result gives 0.
        sql1 = "select count(*) total  from ("+sql0+") t";
        Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql1);
        if(map!=null && map.size()>0){
            page.setTotal(Util.getLongValue(Util.null2String(map.get("total")),0));
        }else{
            page.setTotal(0);
        }
        return page;
    }


    /**
     * 获取SQL操作表列表页面的数据
     */
    @Override
    public Page<Map<String, Object>> getSqlManageLogListDataKey(Page page, Map<String, Object> params) {
        long current = page.getCurrent();
        long pageSize = page.getSize();
        long offset = (current-1) * pageSize;
        logger.info("current:{},pageSize:{},offset:{}",current,pageSize,offset);

        // A null param becomes the text "null", which is not empty, so the filter then matches
        // rel_filename = 'null'.
        String filename = params.get("filename") + "";

        String sqlWhere = " 1=1 ";

        if(StringUtil.isNotNullAndEmpty(filename)){
            sqlWhere += " and rel_filename = '"+sqlValue(filename)+"' ";
        }

        String backFields = "id,userid,createdate," +
                "operatetype,filename,filetype," +
                "aboutqc,systemname,dbtype";
        Sql sql = new Sql(backFields, sqlWhere,
                "uf_TODO_TOOL_SqlManage_Log",
                "id","id","desc","true"
        );
        String sql1 = sql.getSql();
        String sql0 = sql1;
        if(offset>0){
            sql1 +=" limit "+offset+","+pageSize;
        }else{
            sql1 +=" limit "+pageSize;
        }
        logger.info("sql1:{}",sql1);
        List<Map<String,Object>> maps=cmDataQueryUtil.ebQueryList(sql1);
        page.setRecords(convertDatas_id(maps));

        sql1 = "select count(*) total  from ("+sql0+") t";
        Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql1);
        if(map!=null && map.size()>0){
            page.setTotal(Util.getLongValue(Util.null2String(map.get("total")),0));
        }else{
            page.setTotal(0);
        }
        return page;
    }

    /**
     * 获取客户SQL日志列表页面的数据
     */
    @Override
    public Page<Map<String, Object>> getCustomerSqlLogListDataKey(Page page, Map<String, Object> params) {
        long current = page.getCurrent();
        long pageSize = page.getSize();
        long offset = (current-1) * pageSize;
        logger.info("current:{},pageSize:{},offset:{}",current,pageSize,offset);

        String filename = params.get("filename") + "";
        String backfields = " *";


        String sqlWhere = " 1=1 ";

        if(StringUtil.isNotNullAndEmpty(filename)){
            sqlWhere += " and rel_filename = '"+sqlValue(filename)+"' ";
        }

        // Selects every column, so each row holds whatever columns the table has. convertDatas_id
        // renames the person fields to names.
        Sql sql = new Sql("*", sqlWhere,
                "uf_CustomerSql_Log ",
                "id","id","desc","true"
        );
        String sql1 = sql.getSql();
        String sql0 = sql1;
        if(offset>0){
            sql1 +=" limit "+offset+","+pageSize;
        }else{
            sql1 +=" limit "+pageSize;
        }
        logger.info("sql1:{}",sql1);
        List<Map<String,Object>> maps=cmDataQueryUtil.ebQueryList(sql1);
        page.setRecords(convertDatas_id(maps));
        sql1 = "select count(*) total  from ("+sql0+") t ";
        Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql1);
        if(map!=null && map.size()>0){
            page.setTotal(Util.getLongValue(Util.null2String(map.get("total")),0));
        }else{
            page.setTotal(0);
        }
        return page;
    }

    /**
     * 转换列表数据：id转为字符串，人员字段转为姓名
     * @param datas
     * @return
     */
    private List<Map<String, Object>> convertDatas_id(List<Map<String,Object>> datas){
        List<Map<String, Object>> rstdatas = new ArrayList<>();
        for(Map<String,Object> m:datas){
            Map<String,Object> tmpdata = new HashMap<>();
            for(String key:m.keySet()){
                if("id".equalsIgnoreCase(key)){
                    Object idp = m.get(key);
                    if(idp!=null && !"".equals(String.valueOf(idp))){
                        try {
                            tmpdata.put(key, Util.null2String(idp));
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("id:"+m.get(key)+" "+e.getMessage(),e);
                        }
                    }else{
                        tmpdata.put(key,m.get(key));
                    }

                }else if("creater".equalsIgnoreCase(key) || "userid".equalsIgnoreCase(key) || "creator".equalsIgnoreCase(key)){
                    Object emp = m.get(key);
                    if(emp!=null && !"".equals(String.valueOf(emp))){
                        try {
                            Long empid = Long.parseLong(String.valueOf(emp).split("\\.")[0]);
                            String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
                            tmpdata.put(key,name);
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("creater:"+m.get(key)+" "+e.getMessage(),e);
                        }
                    }else{
                        tmpdata.put(key,m.get(key));
                    }
                }else{
                    tmpdata.put(key,m.get(key));
                }
            }
            rstdatas.add(tmpdata);
        }
        return rstdatas;
    }

    @Override
    public Page<Map<String, Object>> getE10TableListDataKey(Page page, Map<String, Object> params) {
        long current = page.getCurrent();
        // The paging here works as in getE10SqlListDataKey: 1-based pages with the offset computed
        // as (current-1)*size.
        long pageSize = page.getSize();
        long offset = (current-1) * pageSize;
        logger.info("current:{},pageSize:{},offset:{}",current,pageSize,offset);
        String name = Util.null2String(params.get("name"));
        String sys_module = Util.null2String(params.get("sys_module"));
        String micro_server = Util.null2String(params.get("micro_server"));
        String release_version = Util.null2String(params.get("release_version"));
        String creator = Util.null2String(params.get("creator"));
        String cname = Util.null2String(params.get("cname"));
        String db_name = Util.null2String(params.get("db_name"));
        String tableType = Util.null2String(params.get("tableType"));
        String isCommonConfig = Util.null2String(params.get("isCommonConfig"));
        String charger = Util.null2String(params.get("charger"));

        String backfields = " convert(id,CHAR) id,form_data_id,data_index,create_time,update_time," +
                "tenant_key,is_delete,name,creator,updater,is_flow,flow_id,data_status,current_step," +
                "flow_status,is_top,classification,classification_expire,dn_first,multi_path_id," +
                "multi_task_id,flow_system_number,uuid,cname,version,primary_key,description,sys_module," +
                "micro_server,release_versi,fieldinfo,operator,operate_date,status,db_name,dbindexinfo," +
                        "charger,tabletype,iscommonconfig,name1 ";

        String orderBy = "id";
        String sqlsortway = "desc";

        // Only rows with status 0 are listed.
        String sqlWhere = " 1 = 1 and status = 0 ";
        if(StringUtil.isNotNullAndEmpty(name)){
            // The name filter searches column name1, not name.
            sqlWhere += " and name1 like '%"+sqlValue(name)+"%' ";
        }
        if(StringUtil.isNotNullAndEmpty(cname)){
            sqlWhere += " and cname like '%"+sqlValue(cname)+"%' ";
        }
        if (StringUtil.isNotNullAndEmpty(sys_module)) {
            // Unlike creater, any comma including a leading one selects the IN form here.
            if (sys_module.indexOf(",") > -1) {
                sqlWhere += " and sys_module IN (" + sqlValueList(sys_module) + ")";
            }else{
                sqlWhere += " and sys_module = '" + sqlValue(sys_module) + "'";
            }
        }
        if (StringUtil.isNotNullAndEmpty(micro_server)) {
            if (micro_server.indexOf(",") > -1) {
                sqlWhere += " and micro_server IN (" + sqlValueList(micro_server) + ")";
            }else{
                sqlWhere += " and micro_server = '" + sqlValue(micro_server) + "'";
            }
        }
        if (StringUtil.isNotNullAndEmpty(creator)) {
            if(creator.indexOf(",")>0){
                // The creator filter matches either creator or charger, so a person finds the
                // tables they own as well as the ones they created.
                sqlWhere += " and ( creator in (" + sqlValueList(creator) + ") or charger in "+
                        " (" + sqlValueList(creator) + "))";
            }else{
                sqlWhere += " and ( creator = '" + sqlValue(creator) + "'"+
                        "  or charger = '" + sqlValue(creator) + "') ";
            }
        }
        if (StringUtil.isNotNullAndEmpty(charger)) {
            // charger always uses IN, even for a single value. sqlValueList handles one element.
            sqlWhere += " and charger IN (" + sqlValueList(charger) + ")";
        }
        if (StringUtil.isNotNullAndEmpty(isCommonConfig)) {
            sqlWhere += " and isCommonConfig = '" + sqlValue(isCommonConfig) + "'";
        }
        if (StringUtil.isNotNullAndEmpty(tableType)) {
            sqlWhere += " and tableType = '" + sqlValue(tableType) + "'";
        }
        if (StringUtil.isNotNullAndEmpty(db_name)) {
            if (db_name.indexOf(",") > -1) {
                // The IN list and the OR chain filter on the same values. Their results agree
                // unless a value has surrounding spaces or quotes, because only sqlValueList trims
                // and unquotes.
                sqlWhere += " and db_name IN (" + sqlValueList(db_name) + ")";
                String temSql = "";
                for (String dname : db_name.split(",")) {
                    temSql += " db_name = '" + sqlValue(dname) + "' or";
                }
                // Removes the trailing "or" left by the loop. The loop always leaves a trailing
                // "or" for non-empty input.
                temSql = temSql.endsWith("or") ? temSql.substring(0, temSql.length() - 2) : temSql;
                if(StringUtils.isNotBlank(temSql)){
                    sqlWhere += " and (" + temSql + ")";
                }
            }else{
                sqlWhere += " and db_name = '" + sqlValue(db_name) + "'";
            }
        }
        if (StringUtil.isNotNullAndEmpty(release_version)) {
            String temSql = "";
            // Several versions may be given separated by commas, and any of them matches. Values
            // are not trimmed, so "a, b" looks for " b".
            for (String tempVersion : release_version.split(",")) {
                temSql += " release_versi = '" + sqlValue(tempVersion) + "' or";
            }
            temSql = temSql.endsWith("or") ? temSql.substring(0, temSql.length() - 2) : temSql;
            if(StringUtils.isNotBlank(temSql)){
                sqlWhere += " and (" + temSql + ")";
            }
        }

        Sql sql = new Sql(backfields, sqlWhere, "uf_todo_tool_e10_table", orderBy, "id", sqlsortway,"true");
        logger.info("sql:{}",sql);
        String sql1 = sql.getSql();
        String sql0 = sql1;

        if(offset>0){
            sql1 +=" limit "+offset+","+pageSize;
        }else{
            sql1 +=" limit "+pageSize;
        }
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql1);
        // The rows are passed through convertDatas. Its behaviour depends on code outside this
        // class.
        page.setRecords(convertDatas(mapList));
        sql1 = "select count(*) total from ("+sql0+") t";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql1);
        if(map!=null && map.size()>0){
            page.setTotal(Util.getLongValue(Util.null2String(map.get("total")),0));
        }else{
            page.setTotal(0);
        }
        return page;
    }

}
