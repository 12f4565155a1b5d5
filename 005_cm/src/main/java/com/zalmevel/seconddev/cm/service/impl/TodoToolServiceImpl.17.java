package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontEnvOperateEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubModifyTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubStatusEnum;
import com.zalmevel.seconddev.cm.entity.Sql;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.DateGroupUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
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
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private String setDefaultValue(String dbLineSeparator, DbTypeEnum dbTypeEnum, String newTableName,
                                    String columnName, String dbfield_type, int data_type, String length,
                                   String default_value, boolean is_not_null, String tempSql) {
        //默认值的字符串转换。
        String defaultValStr = SqlManageBiz.transDefaultValStr(dbTypeEnum, columnName, data_type, default_value);

        // Each database gets its own ALTER syntax, and the clause is appended to tempSql rather
        // than replacing it. SQL Server needs a named constraint, while the other databases set
        // the default on the column itself.
        if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
            String constraintName = geneConstraintName(columnName, "default");
            tempSql = tempSql + "alter table " + newTableName + " add constraint " + constraintName
                    + " default " + defaultValStr + " for " + columnName;
        } else if (dbTypeEnum == DbTypeEnum.MYSQL) {
            // The MySQL MODIFY COLUMN form restates the full column type, so the type and length
            // must be written before the default. Leaving them out would redefine the column.
            tempSql = tempSql + "alter table " + newTableName + " modify column " + columnName + " " + dbfield_type;
            tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
            tempSql = tempSql + " default " + defaultValStr;
        } else if (dbTypeEnum == DbTypeEnum.PG) {
            tempSql = tempSql + "alter table " + newTableName + " alter column " + columnName + " set default " + defaultValStr;
        } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
            tempSql = tempSql + "alter table " + newTableName + " modify " + columnName + " default " + defaultValStr;
        } else {
            tempSql = tempSql + "alter table " + newTableName + " modify " + columnName + " default " + defaultValStr;
        }

        return tempSql;
    }

    /**
     * 生成约束名称。
     *
     * @param type 约束类型，默认、非空等
     */
    private String geneConstraintName(String columnName, String type) {
        // The suffix is the first 8 hex characters of a random UUID with the dashes removed. Each
        // call therefore returns a different name, even for the same column.
        String suffix = UUID.randomUUID().toString().replace("-", "").toLowerCase().substring(0, 8);
        String prefix = "df_";
        if (StringUtils.equals(type, "default")) {
            prefix = "df_";
        }

        String constraintName = prefix + columnName + "_" + suffix;
        //限定长度，防止超出字段最大的限定。
        constraintName = constraintName.length() > 30 ? prefix + suffix : constraintName;

        return constraintName;
    }

    /**
     * Parses each comma-separated part as a long and rejoins them, so the IN list holds only
     * numbers. For example, " 7, 8 ,9" becomes "7,8,9". A non-numeric or empty part, such as the
     * one from a trailing comma, throws NumberFormatException.
     */
    private static String toIdList(String value) {
        StringBuilder sb = new StringBuilder();
        for (String part : value.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(part.trim()));
        }
        return sb.toString();
    }

    /**
     * Underscores are dropped and the next character is upper-cased; every other character is
     * lower-cased. For example, "USER_NAME" becomes "userName". Null or blank input returns "".
     */
    public static String underlineToCamel(String param) {
        if (param != null && !"".equals(param.trim())) {
            int len = param.length();
            StringBuilder sb = new StringBuilder(len);
            Boolean flag = false;
            for (int i = 0; i < len; i++) {
                char c = param.charAt(i);
                if (c == '_') {
                    flag = true;
                } else {
                    if (flag) {
                        sb.append(Character.toUpperCase(param.charAt(i)));
                        flag = false;
                    } else {
                        sb.append(Character.toLowerCase(param.charAt(i)));
                    }
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * 前端发布日志分页查询。
     */
    @Override
    public Page<Map<String, Object>> getFrontEndPubLogListDataKey(Page page, Map<String, Object> params) {
        //分页参数 - 当前页
        long current = page.getCurrent();
        //分页参数 - 页记录数
        long pageSize = page.getSize();
        // Page numbers are 1-based, so page 1 gives offset 0. For example, page 3 with size 20
        // gives offset 40.
        long offset = (current - 1) * pageSize;
        logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

        String projectId = Util.null2String(params.get("project_id"));
        String projectName = Util.null2String(params.get("project_name"));
        String dependency = Util.null2String(params.get("dependency"));
        String createUserId = Util.null2String(params.get("create_userid"));
        String createTime = Util.null2String(params.get("create_time"));
        String branchId = Util.null2String(params.get("branch_id"));
        String rel_customer = Util.null2String(params.get("rel_customer"));
        // A missing key becomes the text "null" here and is left to Util.getIntValue to convert.
        // modify_type is filtered only when the result is >= 0, while operate_type is filtered
        // only when it is > 0.
        int modify_type = Util.getIntValue(params.get("modify_type") + "");
        int operateType = Util.getIntValue(params.get("operate_type") + "");
        //数据库表名。
        String tableName = "uf_todo_front_pub_log";
        String backfields = "id,project_name,branch_name,modify_type,dependency_name,jar_version,weaparent_hash,operate_type,create_time,creator,status,build_log_url";
        //排序字段与排序方式
        String orderBy = "id";
        String sqlsortway = "desc";
        String sqlWhere = " 1 = 1 ";
        if (StringUtil.isNotNull(projectId)) {
            // Id filters are parsed as long before being concatenated, so a non-numeric value
            // throws instead of entering the WHERE clause.
            sqlWhere += " and project_id = " + Long.parseLong(projectId.trim());
        }
        if (StringUtil.isNotNull(createUserId)) {
            sqlWhere += " and create_userid = " + Long.parseLong(createUserId.trim());
        }
        if (operateType > 0) {
            sqlWhere += " and operate_type = " + operateType;
        }
        if (StringUtil.isNotNull(branchId)) {
            // String filters are embedded with each single quote doubled, so they stay inside a
            // single SQL string literal.
            sqlWhere += " and branch_id = '" + branchId.replace("'", "''") + "'";
        }
        if (StringUtil.isNotNull(dependency)) {
            sqlWhere += " and dependency = '" + dependency.replace("'", "''") + "'";
        }
        if (StringUtil.isNotNull(rel_customer)) {
            sqlWhere += " and rel_customer = '" + rel_customer.replace("'", "''") + "'";
        }
        if (StringUtil.isNotNull(projectName)) {
            sqlWhere += " and project_name = '" + projectName.replace("'", "''") + "'";
        }
        if (modify_type >= 0) {
            sqlWhere += " and modify_type = " + modify_type;
        }
        if (StringUtil.isNotNull(createTime)) {
            // The date filter compares only the yyyy-mm-dd form (style 23) of create_time with the
            // normalized input date.
            sqlWhere += " and  CONVERT(varchar(100), create_time, 23) = '"
                    + DateUtil.getDate(createTime) + "'";
        }
        Sql sql = new Sql(backfields,
                sqlWhere,
                tableName,
                orderBy,
                "id",
                sqlsortway,
                "true");
        String sql1 = sql.getSql();
        // The unpaged query is kept so that the count query below measures the whole filtered
        // result and not just the current page.
        String sql0 = sql1;
        // The first page uses "limit n". Later pages use "limit offset,n", which skips the rows of
        // the earlier pages.
        if (offset > 0) {
            sql1 += " limit " + offset + "," + pageSize;
        } else {
            sql1 += " limit " + pageSize;
        }
        logger.info("sql1:{}", sql1);

        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql1);

        List<Map<String, Object>> mapList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            // The creator id is resolved to a display name through an HRM RPC call, which makes
            // one remote call per row on the page.
            Long createrId = Util.getLongValue(map.get("creator") + "");
            String createrName = hrmCommonRpcUtil.getHrmEmployeeName(createrId);
            map.put("createrName", createrName);

            // The numeric status, modify_type and operate_type values are replaced in place by
            // their enum names. The returned map therefore no longer holds the numeric codes.
            String status = map.get("status") + "";
            status = TodoFrontPubStatusEnum.getName(Util.getIntegerPart(status));
            map.put("status", status);

            String modify_type1 = map.get("modify_type") + "";
            modify_type1 = TodoFrontPubModifyTypeEnum.getName(Util.getIntegerPart(modify_type1));
            map.put("modify_type", modify_type1);

            String operate_type = map.get("operate_type") + "";
            logger.info("modify_type:{},operate_type：{}", modify_type1, operate_type);
            operate_type = TodoFrontEnvOperateEnum.getName(Util.getIntegerPart(operate_type));
            map.put("operate_type", operate_type);

            // create_time is read as a long and replaced by a formatted date-time string.
            String create_time = Util.getDateTime(Util.getLongValue(map.get("create_time") + ""));
            map.put("create_time", create_time);

            // id and weaparent_hash are rewritten as strings, and a null value becomes an empty
            // string.
            String id = Util.null2String(map.get("id"));
            map.put("id", id);
            String weaparent_hash = Util.null2String(map.get("weaparent_hash"));
            map.put("weaparent_hash", weaparent_hash);

            mapList.add(map);
        }

        page.setRecords(mapList);

        //记录总数
        sql1 = "select count(*) total  from (" + sql0 + ") t";

        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql1);
        // An empty or null result counts as 0 total rows, and so does a total that cannot be
        // parsed.
        if (map != null && map.size() > 0) {
            page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0));
        } else {
            page.setTotal(0);
        }

        return page;
    }

    /***
     * EM7提测资源使用查询。
     */
    @Override
    public Page<Map<String, Object>> getEM7ResourceListDataKey(Page page, Map<String, Object> params, SimpleEmployee user) {
        //分页参数 - 当前页
        long current = page.getCurrent();
        //分页参数 - 页记录数
        long pageSize = page.getSize();
        long offset = (current - 1) * pageSize;
        logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

        // These parameters are built with + "", so a missing key becomes the string "null" rather
        // than an empty string. The filters below rely on StringUtil.isNotNullAndEmpty to decide
        // whether each one applies.
        String ip = params.get("ip") + "";
        String serverName = params.get("serverName") + "";
        String relCustomer = params.get("relCustomer") + "";
        String hjid = params.get("hjid") + "";
        String customerName = params.get("customerName") + "";
        String lastUser = params.get("lastUser") + "";
        String applyDate = params.get("applyDate") + "";
        String planEndDate = params.get("planEndDate") + "";
        int useStatus = Util.getIntValue(params.get("useStatus") + "", 0);
        Long uid = user.getEmployeeId();
        // The password column is returned only when the current employee id appears as a substring
        // of lastUser (CHARINDEX > 0); every other row gets the literal '******'. userOrder is -1
        // for rows whose lastUser equals the current user, so the ascending sort puts those rows
        // first.
        String backfields = "id,ip,serverName,relCustomer,customerName,hjid,server_userName,server_password,em7_userName," +
                "(CASE when  CHARINDEX('" + uid + "',lastUser) >0 THEN em7_password else '******' end  ) as em7_password," +
                "lastUser,applyDate,planEndDate,useStatus, ( CASE WHEN lastUser = " + uid + " THEN -1  ELSE useStatus END ) userOrder ";
        //排序字段与排序方式
        String orderBy = "userOrder";
        String sqlsortway = "asc";
        String sqlWhere = " 1 = 1 ";
        if (StringUtil.isNotNullAndEmpty(ip)) {
            sqlWhere += " and ip like '%" + ip.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(serverName)) {
            sqlWhere += " and serverName like '%" + serverName.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(relCustomer)) {
            sqlWhere += " and relCustomer like '%" + relCustomer.replace("'", "''") + "%' ";
        }
        //"7,8,9" ;
        if(StringUtil.isNotNullAndEmpty(hjid)) {
            // A value containing a comma goes through toIdList into an IN clause, and a single
            // value goes to an equality check. Both paths parse as long, so any non-numeric input
            // throws instead of reaching the SQL.
            if(hjid.indexOf(",")>-1){
                sqlWhere += " and hjid IN (" + toIdList(hjid) + ")";
            }else{
                sqlWhere += " and hjid = " + Long.parseLong(hjid.trim()) ;
            }
        }
        if(StringUtil.isNotNullAndEmpty(customerName)) {
            sqlWhere += " and relCustomer like '%" + customerName.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(lastUser)) {
            sqlWhere += " and lastUser like '%" + lastUser.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(applyDate)) {
            sqlWhere += " and applyDate = '" + applyDate.replace("'", "''") + "' ";
        }
        if(StringUtil.isNotNullAndEmpty(planEndDate)) {
            sqlWhere += " and planEndDate = '" + planEndDate.replace("'", "''") + "' ";
        }
        // A useStatus of 0 or -1 means no status filter. 0 is also the value used when the
        // parameter is missing or cannot be parsed.
        if(useStatus != 0 && useStatus != -1) {
            sqlWhere += " and useStatus = " + useStatus ;
        }
        Sql sql = new Sql(backfields,
                sqlWhere,
                "uf_EM7Resource",
                orderBy,
                "id",
                sqlsortway,
                "true");
        String sql1 = sql.getSql();
        String sql0 = sql1;
        if (offset > 0) {
            sql1 += " limit " + offset + "," + pageSize;
        } else {
            sql1 += " limit " + pageSize;
        }
        logger.info("sql1:{}", sql1);

        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql1);

        List<Map<String, Object>> mapList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            // lastUser is parsed as one long id and replaced by that employee's name. planEndDate
            // is read as a long timestamp and formatted.
            Long lastUserId = Util.getLongValue(map.get("lastUser") + "");
            lastUser = hrmCommonRpcUtil.getHrmEmployeeName(lastUserId);
            map.put("lastUser", lastUser);

            planEndDate = Util.getDateTime(Util.getLongValue(map.get("planEndDate") + ""));
            map.put("planEndDate", planEndDate);

            mapList.add(map);
        }

        logger.info("mapList:{}",JSON.toJSONString(mapList));

        page.setRecords(mapList);

        //记录总数
        sql1 = "select count(*) total  from (" + sql0 + ") t";

        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql1);
        if (map != null && map.size() > 0) {
            page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0));
        } else {
            page.setTotal(0);
        }

        return page;
    }

    //e-search资源使用查询。
    @Override
    public Page<Map<String, Object>> getESearchListDataKey(Page page, Map<String, Object> params, SimpleEmployee user) {
        //分页参数 - 当前页
        long current = page.getCurrent();
        //分页参数 - 页记录数
        long pageSize = page.getSize();
        long offset = (current - 1) * pageSize;
        logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

        String ip = Util.null2String(params.get("ip"));
        String serverName = Util.null2String(params.get("serverName"));
        String relCustomer = Util.null2String(params.get("relCustomer"));
        String customerName = Util.null2String(params.get("customerName"));
        String lastUser = Util.null2String(params.get("lastUser"));
        String applyDate = Util.null2String(params.get("applyDate"));
        String planEndDate = Util.null2String(params.get("planEndDate"));
        int useStatus = Util.getIntValue(params.get("useStatus") + "", 0);
        Long uid = user.getEmployeeId();
        // userOrder is -1 for the current user's own rows, which puts them first in the ascending
        // sort.
        String backfields = " *, ( CASE WHEN lastUser = " + uid + " THEN -1  ELSE useStatus END ) userOrder ";
        //排序字段与排序方式
        String orderBy = "userOrder";
        String sqlsortway = "asc";
        String sqlWhere = " 1 = 1 ";
        if (StringUtil.isNotNullAndEmpty(ip)) {
            sqlWhere += " and ip like '%" + ip.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(serverName)) {
            sqlWhere += " and serverName like '%" + serverName.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(relCustomer)) {
            sqlWhere += " and relCustomer like '%" + relCustomer.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(customerName)) {
            sqlWhere += " and relCustomer like '%" + customerName.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(lastUser)) {
            sqlWhere += " and lastUser like '%" + lastUser.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(applyDate)) {
            sqlWhere += " and applyDate = '" + applyDate.replace("'", "''") + "' ";
        }
        if(StringUtil.isNotNullAndEmpty(planEndDate)) {
            sqlWhere += " and planEndDate = '" + planEndDate.replace("'", "''") + "' ";
        }
        if(useStatus != 0 && useStatus != -1) {
            sqlWhere += " and useStatus = " + useStatus ;
        }
        Sql sql = new Sql(backfields,
                sqlWhere,
                "uf_ESearchResource",
                orderBy,
                "id",
                sqlsortway,
                "true");
        String sql1 = sql.getSql();
        String sql0 = sql1;
        if (offset > 0) {
            sql1 += " limit " + offset + "," + pageSize;
        } else {
            sql1 += " limit " + pageSize;
        }
        logger.info("sql1:{}", sql1);

        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql1);

        List<Map<String, Object>> mapList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            Long lastUserId = Util.getLongValue(map.get("lastUser") + "");
            lastUser = hrmCommonRpcUtil.getHrmEmployeeName(lastUserId);
            map.put("lastUser", lastUser);

            planEndDate = Util.getDateTime(Util.getLongValue(map.get("planEndDate") + ""));
            map.put("planEndDate", planEndDate);

            mapList.add(map);
        }

        logger.info("mapList:{}",JSON.toJSONString(mapList));

        page.setRecords(mapList);

        //记录总数
        sql1 = "select count(*) total  from (" + sql0 + ") t";

        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql1);
        if (map != null && map.size() > 0) {
            page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0));
        } else {
            page.setTotal(0);
        }

        return page;
    }

    /***
     * 客户临时环境使用查询。
     */
    @Override
    public Page<Map<String, Object>> getCusTempEnvListDataKey(Page page, Map<String, Object> params, SimpleEmployee user) throws Exception {
        //分页参数 - 当前页
        long current = page.getCurrent();
        //分页参数 - 页记录数
        long pageSize = page.getSize();
        long offset = (current - 1) * pageSize;
        String tablename = "formtable_main_2427";
        logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

        String sysPathId = Util.null2String(params.get("sysPathId"));
        String xnjmc = Util.null2String(params.get("xnjmc"));
        String khmc = Util.null2String(params.get("khmc"));
        String sqr = Util.null2String(params.get("sqr"));
        String data3 = Util.null2String(params.get("data3"));
        Long uid = user.getEmployeeId();
        // Rows whose sqr matches the current user get -1 and all others get 1, so the current
        // user's environments are listed first.
        String backfields = " *, ( CASE WHEN sqr = " + uid + " THEN -1  ELSE 1 END ) userOrder ";
        //排序字段与排序方式
        String orderBy = "userOrder";
        String sqlsortway = "asc";
        // This base condition always applies: only rows with xnjzt = 0 and a non-empty xnjmc are
        // listed.
        String sqlWhere = " xnjzt = 0 and xnjmc is not null and xnjmc <> '' ";
        if (StringUtil.isNotNullAndEmpty(sysPathId)) {
            sqlWhere += " and sysPathId like '%" + sysPathId.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(xnjmc)) {
            sqlWhere += " and xnjmc like '%" + xnjmc.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(khmc)) {
            sqlWhere += " and khmc like '%" + khmc.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(sqr)) {
            sqlWhere += " and sqr like '%" + sqr.replace("'", "''") + "%' ";
        }
        if(StringUtil.isNotNullAndEmpty(data3)) {
            // data3 is split on commas and passed to DateGroupUtil as a JSON array string.
            String [] dateArr = data3.split(",");
            net.sf.json.JSONArray jsonarray  = net.sf.json.JSONArray.fromObject(dateArr);
            DateGroupUtil.getDateGroupScope(jsonarray.toString());
        }
        Sql sql = new Sql(backfields,
                sqlWhere,
                tablename,
                orderBy,
                "id",
                sqlsortway,
                "true");
        String sql1 = sql.getSql();
        String sql0 = sql1;
        if (offset > 0) {
            sql1 += " limit " + offset + "," + pageSize;
        } else {
            sql1 += " limit " + pageSize;
        }
        logger.info("sql1:{}", sql1);

        // This table is read through the workflow query path and not the ebQuery path, and its
        // rows are returned without any mapping.
        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(sql1);

        logger.info("mapList:{}",JSON.toJSONString(mapList));

        page.setRecords(mapList);

        //记录总数
        sql1 = "select count(*) total  from (" + sql0 + ") t";

        // The total is counted through the same workflow data source as the rows.
        Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql1);
        if (map != null && map.size() > 0) {
            page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0));
        } else {
            page.setTotal(0);
        }

        return page;
    }

}
