package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlLog;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlRecord;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontMethodUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {

    private final Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class);
    //远程数据服务
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private TodoToolFrontMethodUtil todoToolFrontMethodUtil;
    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;

    /**
     * Saves a customer SQL script. A blank id inserts a new record. A non-blank id writes a
     * snapshot of the submitted values to uf_cm_CustomerSql_Record with status 0, then adds a
     * change entry to uf_TODO_TOOL_CustomerSql_Log. The returned map stays empty on success and
     * only carries api_status=false and api_errormsg when the multi-language check fails.
     */
    @Override
    public Map<String, Object> saveCustomerSql(Map<String, Object> params) {
        // 当前用户
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        // Only the multi-language validation path writes into this map; every other path returns
        // it empty.
        Map<String, Object> apidatas = new HashMap<>();
        //============获取参数==Start======================================================
        //主键id
        String id = Util.null2String(params.get("id"));
        //脚本类型
        String filetype = Util.null2String(params.get("filetype"));
        //系统id
        String systemid = Util.null2String(params.get("systemid"));
        //关于产品
        String aboutqc = Util.null2String(params.get("aboutqc"));
        //适用客户(客户信息id)
        String rel_customer = Util.null2String(params.get("rel_customer"));
        new CommonTransUtil();
        //适用客户(客户名称)
        String customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(rel_customer));

        Util.null2String(params.get("isaddsqlserver"));
        Util.null2String(params.get("isaddoracle"));
        Util.null2String(params.get("isaddmysql"));
        Util.null2String(params.get("isadddm"));
        Util.null2String(params.get("isaddst"));

        //sqlserver
        String sqlserver_encode = Util.convertInput2DB(Util.null2String(params.get("sqlserver")));
        //客户sql
        String customerSql_encode = Util.convertInput2DB(Util.null2String(params.get("customerSql")));
        //oracle
        String oracle_encode = Util.convertInput2DB(Util.null2String(params.get("oracle")));
        //mysql
        String mysql_encode = Util.convertInput2DB(Util.null2String(params.get("mysql")));
        //dm
        String dm_encode = Util.convertInput2DB(Util.null2String(params.get("dm")));
        //st
        String st_encode = Util.convertInput2DB(Util.null2String(params.get("st")));
        //jc
        String jc_encode = Util.convertInput2DB(Util.null2String(params.get("jc")));
        //gs
        String gs_encode = Util.convertInput2DB(Util.null2String(params.get("gs")));
        //pg
        String pg_encode = Util.convertInput2DB(Util.null2String(params.get("pg")));

        // 客户sql信息解码
        String customerSql = "";
        // Each script keeps "" if its Base64 decode fails, so a bad value is logged and saved as
        // empty instead of aborting the save.
        String sqlserver = "";
        String oracle = "";
        String mysql = "";
        String dm = "";
        String st = "";
        String jc = "";
        String gs = "";
        String pg = "";


        // 解码
        try {
            // Each script arrives Base64-encoded and URL-encoded: first Base64 to UTF-8 bytes,
            // then URL decoding below. Swapping the order would URL-decode the Base64 text and
            // corrupt characters such as '+'.
            sqlserver = new String(Base64.getDecoder().decode(sqlserver_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The raw encoded input goes into the error log so a malformed value can be traced.
            logger.error("sqlserver_encode==" + sqlserver_encode + "==" + e.getMessage(), e);
        }
        try {
            oracle = new String(Base64.getDecoder().decode(oracle_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("oracle_encode==" + oracle_encode + "==" + e.getMessage(), e);
        }
        try {
            mysql = new String(Base64.getDecoder().decode(mysql_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("mysql_encode==" + mysql_encode + "==" + e.getMessage(), e);
        }
        try {
            dm = new String(Base64.getDecoder().decode(dm_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("dm_encode==" + dm_encode + "==" + e.getMessage(), e);
        }
        try {
            st = new String(Base64.getDecoder().decode(st_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("st_encode==" + st_encode + "==" + e.getMessage(), e);
        }
        try {
            jc = new String(Base64.getDecoder().decode(jc_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("jc_encode==" + jc_encode + "==" + e.getMessage(), e);
        }
        try {
            pg = new String(Base64.getDecoder().decode(pg_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("pg_encode==" + pg_encode + "==" + e.getMessage(), e);
        }
        try {
            gs = new String(Base64.getDecoder().decode(gs_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("gs_encode==" + gs_encode + "==" + e.getMessage(), e);
        }

        try {
            customerSql = new String(Base64.getDecoder().decode(customerSql_encode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("customerSql_encode==" + customerSql_encode + "==" + e.getMessage(), e);
        }
        //URLDecode
        customerSql = URLDecoder.decode(customerSql);
        // The one-argument URLDecoder.decode uses the platform default charset, so non-ASCII
        // script text depends on the JVM encoding. It also turns '+' into a space.
        sqlserver = URLDecoder.decode(sqlserver);
        oracle = URLDecoder.decode(oracle);
        mysql = URLDecoder.decode(mysql);
        dm = URLDecoder.decode(dm);
        st = URLDecoder.decode(st);
        jc = URLDecoder.decode(jc);
        pg = URLDecoder.decode(pg);
        gs = URLDecoder.decode(gs);
        SqlManageBiz sqlManageBiz = new SqlManageBiz();

        // 如果选择了多语言脚本
        if (StringUtils.equals(filetype, "10")) {
            // The check runs before filtering and on the encoded values, so any non-blank
            // non-sqlserver field rejects a filetype 10 save, even one that decodes or filters to
            // nothing.
            try {
                // 除了sqlserver,其他参数有脚本,则提示仅支持sql
                if (StringUtils.isNotBlank(oracle_encode) || StringUtils.isNotBlank(mysql_encode) ||
                        StringUtils.isNotBlank(dm_encode) || StringUtils.isNotBlank(st_encode) ||
                        StringUtils.isNotBlank(jc_encode) ||
                        StringUtils.isNotBlank(gs_encode) ||
                        StringUtils.isNotBlank(pg_encode)
                ) {
                    throw new RuntimeException("多语言脚本只支持SQLSERVER 数据库类型！");
                }

                // Any exception from the language check is turned into an api_errormsg response,
                // and nothing is saved.
                sqlManageBiz.checkMultilLangSql(sqlserver);
            } catch (Exception e) {
                apidatas.put("api_status", false);
                apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
                return apidatas;
            }
        }
        //============获取参数==End======================================================

        sqlserver = sqlManageBiz.filterSql(sqlserver, "sqlserver");
        // Filtering happens after validation and before dbtype is derived, so dbtype reflects the
        // filtered scripts, not the raw input.
        oracle = sqlManageBiz.filterSql(oracle, "oracle");
        mysql = sqlManageBiz.filterSql(mysql, "mysql");
        dm = sqlManageBiz.filterSql(dm, "dm");
        st = sqlManageBiz.filterSql(st, "st");
        jc = sqlManageBiz.filterSql(jc, "jc");
        gs = sqlManageBiz.filterSql(gs, "gs");
        pg = sqlManageBiz.filterSql(pg, "pg");

        // dbtype lists one code per non-blank script in the fixed order sqlserver=0, oracle=1,
        // mysql=2, dm=3, st=4, jc=5, gs=6, pg=7. For example, sqlserver and mysql present give
        // ",0,2", which is trimmed to "0,2". When every script is blank, dbtype stays "".
        String dbtype = "";
        if (StringUtils.isNotBlank(sqlserver)) {
            dbtype = dbtype + ",0";
        }
        if (StringUtils.isNotBlank(oracle)) {
            dbtype = dbtype + ",1";
        }
        if (StringUtils.isNotBlank(mysql)) {
            dbtype = dbtype + ",2";
        }
        if (StringUtils.isNotBlank(dm)) {
            dbtype = dbtype + ",3";
        }
        if (StringUtils.isNotBlank(st)) {
            dbtype = dbtype + ",4";
        }
        if (StringUtils.isNotBlank(jc)) {
            dbtype = dbtype + ",5";
        }
        if (StringUtils.isNotBlank(gs)) {
            dbtype = dbtype + ",6";
        }
        if (StringUtils.isNotBlank(pg)) {
            dbtype = dbtype + ",7";
        }

        // Strips the comma added before the first code; each code is always appended as ",n".
        if (dbtype.startsWith(",")) {
            dbtype = dbtype.substring(1);
        }

        CustomerSqlRecord customerSqlRecord = new CustomerSqlRecord();

        // The id is copied as received; the insert path is chosen only when it is blank.
        customerSqlRecord.setId(id);
        customerSqlRecord.setFiletype(filetype);
        customerSqlRecord.setDbtype(dbtype);
        customerSqlRecord.setSystemid(systemid);
        customerSqlRecord.setAboutqc(aboutqc);
        customerSqlRecord.setRel_customer(rel_customer);
        customerSqlRecord.setCustomerName(customerName);
        customerSqlRecord.setCustomerSql(customerSql);
        customerSqlRecord.setSqlserver(sqlserver);
        customerSqlRecord.setOracle(oracle);
        customerSqlRecord.setMysql(mysql);
        customerSqlRecord.setDm(dm);
        customerSqlRecord.setSt(st);
        customerSqlRecord.setJc(jc);
        customerSqlRecord.setGs(gs);
        customerSqlRecord.setPg(pg);
        // Requires a current user; a missing user context fails here with a NullPointerException.
        customerSqlRecord.setCreater(user.getEmployeeId() + "");

        //插入
        if (StringUtils.isBlank(id)) {
            // New record path; the edit path below is skipped entirely.
            this.TodoToolCustomerSqlInsertCmd(customerSqlRecord, user);
        } else { //编辑
            //记录日志
            CustomerSqlRecord oldCustomerSqlRecord = new CustomerSqlRecord();
            // The edit snapshot is filled from the values just submitted, so both the record row
            // and the log row hold the new content.
            oldCustomerSqlRecord.setFiletype(customerSqlRecord.getFiletype());
            oldCustomerSqlRecord.setAboutqc(customerSqlRecord.getAboutqc());
            oldCustomerSqlRecord.setRel_customer(customerSqlRecord.getRel_customer());
            // The customer name is looked up again only when rel_customer is non-empty; otherwise
            // the snapshot has no name.
            String customerId = customerSqlRecord.getRel_customer();
            if (StringUtil.isNotNullAndEmpty(customerId)) {
                customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(customerId));
                oldCustomerSqlRecord.setCustomerName(customerName);
            }
            oldCustomerSqlRecord.setSystemid(customerSqlRecord.getSystemid());
            oldCustomerSqlRecord.setSqlserver(customerSqlRecord.getSqlserver());
            oldCustomerSqlRecord.setOracle(customerSqlRecord.getOracle());
            oldCustomerSqlRecord.setMysql(customerSqlRecord.getMysql());
            oldCustomerSqlRecord.setDm(customerSqlRecord.getDm());
            oldCustomerSqlRecord.setSt(customerSqlRecord.getSt());
            oldCustomerSqlRecord.setJc(customerSqlRecord.getJc());
            oldCustomerSqlRecord.setGs(customerSqlRecord.getGs());
            oldCustomerSqlRecord.setPg(customerSqlRecord.getPg());

            // Keys must match the column names of uf_cm_CustomerSql_Record, because the map is
            // passed straight to insertRecord.
            Map<String, String> customerSqlRecordParam = new HashMap<>();

            //脚本类型
            customerSqlRecordParam.put("filetype", oldCustomerSqlRecord.getFiletype());
            customerSqlRecordParam.put("aboutqc", oldCustomerSqlRecord.getAboutqc() );
            customerSqlRecordParam.put("rel_customer", oldCustomerSqlRecord.getRel_customer());
            customerSqlRecordParam.put("customerName", oldCustomerSqlRecord.getCustomerName());
            customerSqlRecordParam.put("systemid", oldCustomerSqlRecord.getSystemid());
            //sql脚本
            customerSqlRecordParam.put("sqlserver", oldCustomerSqlRecord.getSqlserver());
            customerSqlRecordParam.put("oracle", oldCustomerSqlRecord.getOracle());
            customerSqlRecordParam.put("dm", oldCustomerSqlRecord.getDm());
            customerSqlRecordParam.put("mysql", oldCustomerSqlRecord.getMysql());
            customerSqlRecordParam.put("st", oldCustomerSqlRecord.getSt());
            customerSqlRecordParam.put("jc", oldCustomerSqlRecord.getJc());
            customerSqlRecordParam.put("gs", oldCustomerSqlRecord.getGs());
            customerSqlRecordParam.put("pg", oldCustomerSqlRecord.getPg());
            ///状态
            customerSqlRecordParam.put("status", "0");

            Long employeeId = user.getEmployeeId();
            // The tenant key from the current user scopes both inserts below.
            String tenantKey = user.getTenantKey4Im();
            String tablename = "uf_cm_CustomerSql_Record";
            // The edit is stored as a new row through insertRecord, not as an update of the row
            // with this id.
            cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, customerSqlRecordParam, tablename);

            //在日志表中增加一条
            CustomerSqlLog customerSqlLog = new CustomerSqlLog();
            customerSqlLog.setRel_filename(oldCustomerSqlRecord.getFilename());
            customerSqlLog.setFilename(oldCustomerSqlRecord.getFilename());

            // Operation type 1 marks a modification in the log.
            customerSqlLog.setOperatetype("1");
            customerSqlLog.setFiletype(oldCustomerSqlRecord.getFiletype());
            customerSqlLog.setDbtype(oldCustomerSqlRecord.getDbtype());
            customerSqlLog.setSystemid(oldCustomerSqlRecord.getSystemid());
            //系统名称

            String systemnames = todoToolFrontMethodUtil.getSystemName(oldCustomerSqlRecord.getRel_customer());
            customerSqlLog.setSystemname(systemnames);

            customerSqlLog.setAboutqc(oldCustomerSqlRecord.getAboutqc());
            customerSqlLog.setRel_customer(oldCustomerSqlRecord.getRel_customer());

            //sql脚本
            customerSqlLog.setSqlserver(oldCustomerSqlRecord.getSqlserver());
            customerSqlLog.setOracle(oldCustomerSqlRecord.getOracle());
            customerSqlLog.setMysql(oldCustomerSqlRecord.getMysql());
            customerSqlLog.setDm(oldCustomerSqlRecord.getDm());
            customerSqlLog.setSt(oldCustomerSqlRecord.getSt());
            customerSqlLog.setJc(oldCustomerSqlRecord.getJc());
            customerSqlLog.setGs(oldCustomerSqlRecord.getGs());
            customerSqlLog.setPg(oldCustomerSqlRecord.getPg());

            // The log time is formatted as text in yyyy-MM-dd HH:mm:ss at the moment of logging.
            customerSqlLog.setCreatedate(DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
            customerSqlLog.setUserid(employeeId + "");

            // Keys must match the column names of uf_TODO_TOOL_CustomerSql_Log.
            Map<String, String> customerSqlLogParam = new HashMap<>();

            //关联生成文件
            customerSqlLogParam.put("rel_filename", customerSqlLog.getRel_filename());

            customerSqlLogParam.put("filename", customerSqlLog.getFilename());

            //操作类型 1修改
            customerSqlLogParam.put("operatetype", customerSqlLog.getOperatetype());
            //脚本类型
            customerSqlLogParam.put("filetype", customerSqlLog.getFiletype());
            //数据库类型
            customerSqlLogParam.put("dbtype", customerSqlLog.getDbtype());
            //系统选择
            customerSqlLogParam.put("systemid", customerSqlLog.getSystemid());
            customerSqlLogParam.put("systemname", customerSqlLog.getSystemname());
            //关于产品
            customerSqlLogParam.put("filetype", customerSqlLog.getFiletype());
            customerSqlLogParam.put("aboutqc", customerSqlLog.getAboutqc());
            customerSqlLogParam.put("rel_customer", customerSqlLog.getRel_customer());

            //sql脚本
            customerSqlLogParam.put("sqlserver", customerSqlLog.getSqlserver());
            customerSqlLogParam.put("oracle", customerSqlLog.getOracle());
            customerSqlLogParam.put("dm", customerSqlLog.getDm());
            customerSqlLogParam.put("st", customerSqlLog.getSt());
            customerSqlLogParam.put("jc", customerSqlLog.getJc());
            customerSqlLogParam.put("gs", customerSqlLog.getGs());
            customerSqlLogParam.put("pg", customerSqlLog.getPg());
            customerSqlLogParam.put("mysql", customerSqlLog.getMysql());

            String tablename1 = "uf_TODO_TOOL_CustomerSql_Log";
            // The log row is written after the record row, using the same employee and tenant.
            cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, customerSqlLogParam, tablename1);
        }
        return apidatas;

    }

}
