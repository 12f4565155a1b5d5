package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.seconddev.cm.biz.TodoLockBiz;
import com.zalmevel.seconddev.cm.entity.tool.E10SqlLog;
import com.zalmevel.seconddev.cm.entity.tool.E10SqlRecord;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageLog;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageRecord;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageSerialNumber;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontMethodUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {
    private final Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class);

    @Autowired
    private TodoLockBiz lock;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private TodoOrmService todoOrmService;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
	private TodoToolFrontMethodUtil todoToolFrontMethodUtil;

    public void TodoToolSqlManageUpdateCmd(SqlManageRecord sqlManageRecord,SimpleEmployee user) throws IllegalAccessException, InstantiationException {
        String id = sqlManageRecord.getId();
        // The id is parsed to a long before it is concatenated, so only a numeric value reaches
        // the SQL text. A non-numeric id throws NumberFormatException before any query runs.
        String sql = "select * from uf_TODO_TOOL_SqlManage_Record where id = "+Long.parseLong(id.trim());
        // Only the fields copied below come from the request. filename, creater, createdate and
        // creater_bak keep their stored values and are written back unchanged.
        SqlManageRecord oldSqlManageRecord=(SqlManageRecord)this.todoOrmService.selectOne(sql,SqlManageRecord.class);

        oldSqlManageRecord.setFiletype(sqlManageRecord.getFiletype());
        oldSqlManageRecord.setAboutqc(sqlManageRecord.getAboutqc());
        oldSqlManageRecord.setSystemid(sqlManageRecord.getSystemid());
        oldSqlManageRecord.setSqlserver(sqlManageRecord.getSqlserver());
        oldSqlManageRecord.setOracle(sqlManageRecord.getOracle());
        oldSqlManageRecord.setMysql(sqlManageRecord.getMysql());
        oldSqlManageRecord.setDm(sqlManageRecord.getDm());
        oldSqlManageRecord.setSt(sqlManageRecord.getSt());
        oldSqlManageRecord.setJc(sqlManageRecord.getJc());
        oldSqlManageRecord.setGs(sqlManageRecord.getGs());
        oldSqlManageRecord.setPg(sqlManageRecord.getPg());
        oldSqlManageRecord.setNote(sqlManageRecord.getNote());
        oldSqlManageRecord.setDbtype(sqlManageRecord.getDbtype());
        String updateSql = "update uf_TODO_TOOL_SqlManage_Record set "+
                "filename = ?, filetype = ?, dbtype = ?, systemid = ?, aboutqc = ?, "+
                " sqlserver = ?, oracle = ?, creater = ?, createdate = ?, creater_bak = ?, "+
                " mysql = ?, dm = ?, st = ?, jc = ?, gs = ?, pg = ?, dbtype = ?, "+
                "note= ? where id = ? ";
        // Values must follow the placeholder order of updateSql exactly. dbtype appears twice in
        // the statement, so it is supplied twice, and id binds the final placeholder.
        Object[] updateParams = new Object[]{
                oldSqlManageRecord.getFilename() + "",
                oldSqlManageRecord.getFiletype() + "",
                oldSqlManageRecord.getDbtype() + "",
                oldSqlManageRecord.getSystemid() + "",
                oldSqlManageRecord.getAboutqc() + "",
                Util.null2String(oldSqlManageRecord.getSqlserver()),
                Util.null2String(oldSqlManageRecord.getOracle()),
                oldSqlManageRecord.getCreater() + "",
                oldSqlManageRecord.getCreatedate() + "",
                oldSqlManageRecord.getCreater_bak() + "",
                Util.null2String(oldSqlManageRecord.getMysql()),
                Util.null2String(oldSqlManageRecord.getDm()),
                Util.null2String(oldSqlManageRecord.getSt()),
                Util.null2String(oldSqlManageRecord.getJc()),
                Util.null2String(oldSqlManageRecord.getGs()),
                Util.null2String(oldSqlManageRecord.getPg()),
                oldSqlManageRecord.getDbtype() + "",
                oldSqlManageRecord.getNote() + "",
                id};
        logger.info("sql:{}",updateSql);
        this.cmDataQueryUtil.ebExecute(updateSql, updateParams);

        SqlManageLog sqlManageLog=new SqlManageLog();
        sqlManageLog.setRel_filename(oldSqlManageRecord.getFilename());
        sqlManageLog.setFilename(oldSqlManageRecord.getFilename());
        // Operation type "1" marks an update in the log table; inserts write "0".
        sqlManageLog.setOperatetype("1");
        sqlManageLog.setFiletype(oldSqlManageRecord.getFiletype());
        sqlManageLog.setDbtype(oldSqlManageRecord.getDbtype());
        sqlManageLog.setSystemid(oldSqlManageRecord.getSystemid());
        String systemnames = "";
        // systemid is a comma-separated list. Each id is mapped to its name, and the names are
        // joined the same way: "1,2" builds ",A,B", which becomes "A,B" once the leading comma is
        // removed.
        for (String sid : oldSqlManageRecord.getSystemid().split(",")) {
            systemnames += "," + todoToolFrontMethodUtil.getSystemName(sid);
        }
        if (systemnames.startsWith(",")) {
            systemnames = systemnames.substring(1);
        }
        sqlManageLog.setSystemname(systemnames);
        sqlManageLog.setAboutqc(oldSqlManageRecord.getAboutqc());
        sqlManageLog.setSqlserver(oldSqlManageRecord.getSqlserver());
        sqlManageLog.setOracle(oldSqlManageRecord.getOracle());
        sqlManageLog.setMysql(oldSqlManageRecord.getMysql());
        sqlManageLog.setDm(oldSqlManageRecord.getDm());
        sqlManageLog.setSt(oldSqlManageRecord.getSt());
        sqlManageLog.setJc(oldSqlManageRecord.getJc());
        sqlManageLog.setGs(oldSqlManageRecord.getGs());
        sqlManageLog.setPg(oldSqlManageRecord.getPg());
        sqlManageLog.setCreatedate(DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        sqlManageLog.setUserid(Util.null2String(user.getEmployeeId()));
        sqlManageLog.setNote(oldSqlManageRecord.getNote());

        Map<String, String> fieldNameValueMap2 = new HashMap<>();
        fieldNameValueMap2.put("rel_filename",sqlManageLog.getRel_filename() + "");
        fieldNameValueMap2.put("filename", sqlManageLog.getFilename() + "");
        fieldNameValueMap2.put("operatetype", sqlManageLog.getOperatetype() + "");
        fieldNameValueMap2.put("filetype", sqlManageLog.getFiletype() + "");
        fieldNameValueMap2.put("dbtype", sqlManageLog.getDbtype() + "");
        fieldNameValueMap2.put("systemid", sqlManageLog.getSystemid() + "");
        fieldNameValueMap2.put("systemname", sqlManageLog.getSystemname() + "");
        fieldNameValueMap2.put("aboutqc", sqlManageLog.getAboutqc() + "");
        fieldNameValueMap2.put("sqlserver", sqlManageLog.getSqlserver() + "");
        fieldNameValueMap2.put("oracle", sqlManageLog.getOracle() + "");
        fieldNameValueMap2.put("mysql", sqlManageLog.getMysql() + "");
        fieldNameValueMap2.put("dm", sqlManageLog.getDm() + "");
        fieldNameValueMap2.put("st", sqlManageLog.getSt() + "");
        fieldNameValueMap2.put("pg", sqlManageLog.getPg() + "");
        fieldNameValueMap2.put("jc", sqlManageLog.getJc() + "");
        fieldNameValueMap2.put("createdate", sqlManageLog.getCreatedate() + "");
        fieldNameValueMap2.put("gs", sqlManageLog.getGs() + "");
        fieldNameValueMap2.put("userid", sqlManageLog.getUserid() + "");
        fieldNameValueMap2.put("note", sqlManageLog.getNote() + "");
        String tableName2 = "uf_TODO_TOOL_SqlManage_Log";
        // The log row is inserted after the update has already executed, so a failure here leaves
        // the update applied without a log entry.
        this.cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey4Im(), fieldNameValueMap2, tableName2);
    }

    public void todoToolSqlManageInsertCmd(SqlManageRecord sqlManageRecord,SimpleEmployee user) {
        // This lock serializes serial-number generation for SQL manage records. It is always
        // released in finally, even when doInsert fails.
        String lockName = "TODO_SQL_MANAGE_SERIAL_NUMBER";
        try {
            lock.lock(lockName, user);
            doInsert(sqlManageRecord, user);
        } catch (Exception ex) {
            // Failures are logged and swallowed here, so the caller returns normally even if no
            // record was written.
            logger.error(ex.getMessage(), ex);
        } finally {
            lock.unlock(lockName, user);
        }

    }

    public void todoToolSqlE10InsertCmd(E10SqlRecord e10SqlRecord, SimpleEmployee user) throws Exception {
        // This uses a separate lock from the SQL manage insert because the E10 serials live in
        // their own table, uf_E10Sql_SerialNumber.
        String lockName = "TODO_E10_SQL_SERIAL_NUMBER";
        try {
            lock.lock(lockName, user);
            doInsert(e10SqlRecord, user);
        } catch (Exception e) {
            logger.info("sqlE10Insert:{}",e);
            // Unlike the SQL manage insert, this rethrows after logging, so the caller sees the
            // failure. The lock is still released in finally.
            throw e;
        } finally {
            lock.unlock(lockName, user);
        }
    }

    private void doInsert(SqlManageRecord sqlManageRecord, SimpleEmployee user) throws Exception {
        // A new SimpleDateFormat is created on each call instead of being shared as a field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * 生成uf_sqlManage_SerialNum 表的number，再用这个number拼接出filename
         */
        String createdate = sdf.format(new Date());
        String selectSql = "SELECT max(CAST(number AS SIGNED))+1 AS  number FROM uf_sqlManage_SerialNum  WHERE createdate= '"+createdate+"'";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(selectSql);
        int number = 0;
        if(map != null) {
            number = Util.getIntValue(map.get("number") + "");
        }
        String serialNum = "";
        // Values below 1, such as when no row exists for today yet, become 1. Numbers are padded
        // to at least two digits: 7 gives "07", 12 gives "12", and 100 gives "100".
        if (number < 10) {
            if (number < 1) {
                number = 1;
            }
            serialNum = "0" + number;
        } else {
            serialNum=number+"";
        }

        /**
         * 插入存储序列号的表
         */
        SqlManageSerialNumber sqlManageSerialNumber=new SqlManageSerialNumber();
        sqlManageSerialNumber.setCreatedate(createdate);
        sqlManageSerialNumber.setCreater(sqlManageRecord.getCreater());
        // This stores the adjusted number, never less than 1, so the next max-plus-one continues
        // from it.
        sqlManageSerialNumber.setNumber(number );
        Long employeeId = user.getEmployeeId();
        String tenantKey = user.getTenantKey4Im();
        Map<String,String> fieldNameValueMap = new HashMap<>();
        fieldNameValueMap.put("number", sqlManageSerialNumber.getNumber()+"");
        fieldNameValueMap.put("creater", sqlManageSerialNumber.getCreater()+"");
        fieldNameValueMap.put("createdate", sqlManageSerialNumber.getCreatedate()+"");
        fieldNameValueMap.put("creater_bak", sqlManageSerialNumber.getCreater_bak()+"");

        String tableName = "uf_sqlManage_SerialNum";
        // 插入一个表用来存储序列号
        this.cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap, tableName);

        /**
         * 插入存储sql脚本的主表
         */
        String filename="sql"+createdate+serialNum+sqlManageRecord.getFiletype();
        sqlManageRecord.setFilename(filename);
        // The record's createdate uses the yyyy-MM-dd form, while the serial table keys on the
        // compact yyyyMMdd form.
        String createdateDay = sdfDay.format(new Date());
        sqlManageRecord.setCreatedate(createdateDay);
        // New records always start with status "0", and the map below writes the same literal.
        sqlManageRecord .setStatus("0");

        Map<String,String> fieldNameValueMap1 = new HashMap<>();
        fieldNameValueMap1.put("filename", sqlManageRecord.getFilename()+"");
        fieldNameValueMap1.put("filetype", sqlManageRecord.getFiletype()+"");
        fieldNameValueMap1.put("dbtype", sqlManageRecord.getDbtype()+"");
        fieldNameValueMap1.put("systemid", sqlManageRecord.getSystemid()+"");
        fieldNameValueMap1.put("aboutqc", sqlManageRecord.getAboutqc()+"");
        fieldNameValueMap1.put("sqlserver", sqlManageRecord.getSqlserver()+"");
        fieldNameValueMap1.put("oracle", sqlManageRecord.getOracle()+"");
        fieldNameValueMap1.put("creater", sqlManageRecord.getCreater()+"");
        fieldNameValueMap1.put("createdate", sqlManageRecord.getCreatedate()+"");
        fieldNameValueMap1.put("status", "0");
        fieldNameValueMap1.put("creater_bak", sqlManageRecord.getCreater_bak()+"");
        fieldNameValueMap1.put("mysql", sqlManageRecord.getMysql()+"");
        fieldNameValueMap1.put("dm", sqlManageRecord.getDm()+"");
        fieldNameValueMap1.put("st", sqlManageRecord.getSt()+"");
        fieldNameValueMap1.put("jc", sqlManageRecord.getJc()+"");
        fieldNameValueMap1.put("gs", sqlManageRecord.getGs()+"");
        fieldNameValueMap1.put("pg", sqlManageRecord.getPg()+"");
        fieldNameValueMap1.put("note", sqlManageRecord.getNote()+"");
        String tableName1 = "uf_TODO_TOOL_SqlManage_Record";
        // 插入一条记录
        this.cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap1, tableName1);


        SqlManageLog sqlManageLog=new SqlManageLog();
        sqlManageLog.setRel_filename(sqlManageRecord.getFilename());
        sqlManageLog.setFilename(sqlManageRecord.getFilename());
        // Operation type "0" marks an insert in the log table.
        sqlManageLog.setOperatetype("0");
        sqlManageLog.setFiletype(sqlManageRecord.getFiletype());
        sqlManageLog.setDbtype(sqlManageRecord.getDbtype());
        sqlManageLog.setSystemid(sqlManageRecord.getSystemid());
        String systemnames = "";
        // This builds the system names the same way as in the update: ids separated by commas
        // become names separated by commas.
        for (String sid : sqlManageRecord.getSystemid().split(",")) {
            systemnames += "," + todoToolFrontMethodUtil.getSystemName(sid);
        }
        if (systemnames.startsWith(",")) {
            systemnames = systemnames.substring(1);
        }
        sqlManageLog.setSystemname(systemnames);

        sqlManageLog.setAboutqc(sqlManageRecord.getAboutqc());
        sqlManageLog.setSqlserver(sqlManageRecord.getSqlserver());
        sqlManageLog.setOracle(sqlManageRecord.getOracle());
        sqlManageLog.setMysql(sqlManageRecord.getMysql());
        sqlManageLog.setDm(sqlManageRecord.getDm());
        sqlManageLog.setSt(sqlManageRecord.getSt());
        sqlManageLog.setJc(sqlManageRecord.getJc());
        sqlManageLog.setGs(sqlManageRecord.getGs());
        sqlManageLog.setPg(sqlManageRecord.getPg());
        // The log time carries seconds, unlike the record's day-only createdate.
        sqlManageLog.setCreatedate(DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        sqlManageLog.setUserid(user.getEmployeeId() + "");
        sqlManageLog.setNote(sqlManageRecord.getNote());

        Map<String, String> fieldNameValueMap2 = new HashMap<>();
        fieldNameValueMap2.put("rel_filename",sqlManageLog.getRel_filename() + "");
        fieldNameValueMap2.put("filename", sqlManageLog.getFilename() + "");
        fieldNameValueMap2.put("operatetype", sqlManageLog.getOperatetype() + "");
        fieldNameValueMap2.put("filetype", sqlManageLog.getFiletype() + "");
        fieldNameValueMap2.put("dbtype", sqlManageLog.getDbtype() + "");
        fieldNameValueMap2.put("systemid", sqlManageLog.getSystemid() + "");
        fieldNameValueMap2.put("systemname", sqlManageLog.getSystemname() + "");
        fieldNameValueMap2.put("aboutqc", sqlManageLog.getAboutqc() + "");
        fieldNameValueMap2.put("sqlserver", sqlManageLog.getSqlserver() + "");
        fieldNameValueMap2.put("oracle", sqlManageLog.getOracle() + "");
        fieldNameValueMap2.put("mysql", sqlManageLog.getMysql() + "");
        fieldNameValueMap2.put("dm", sqlManageLog.getDm() + "");
        fieldNameValueMap2.put("st", sqlManageLog.getSt() + "");
        fieldNameValueMap2.put("pg", sqlManageLog.getPg() + "");
        fieldNameValueMap2.put("jc", sqlManageLog.getJc() + "");
        fieldNameValueMap2.put("gs", sqlManageLog.getGs() + "");
        fieldNameValueMap2.put("note", sqlManageLog.getNote() + "");
        String tableName2 = "uf_TODO_TOOL_SqlManage_Log";
        // 插入一条记录
        this.cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap2, tableName2);

    }

    private void doInsert(E10SqlRecord e10SqlRecord, SimpleEmployee user) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * 生成uf_E10Sql_SerialNumber 表的number，再用这个number拼接出filename
         */
        String createdate = sdf.format(new Date());
        // This uses the same max-plus-one scheme as the SQL manage insert, but against the E10
        // serial table.
        String selectSql = "SELECT max(CAST(number AS SIGNED))+1 AS  number " +
                "FROM uf_E10Sql_SerialNumber " +
                "WHERE createdate= '" + createdate + "'";
        Map<String, Object> serialNumber = cmDataQueryUtil.ebQueryOne(selectSql);
        int number = 0;
        if(serialNumber!=null){
            // The stored maximum may come back in a decimal form such as "3.0", so only the part
            // before the dot is parsed.
            number = Integer.valueOf(String.valueOf(serialNumber.get("number")).split("\\.")[0]);
        }
        String serialNum = "";
        // E10 serials are padded to at least three digits: 5 gives "005", 42 gives "042", and 123
        // gives "123".
        if (number < 10) {
            if (number < 1) {
                number = 1;
            }
            serialNum = "00" + number;
        } else if(number<100){
            serialNum = "0" + number;
        }else {
            serialNum = number +"";
        }

        /**
         * 插入存储号的表
         */
        Map<String, String> e10SqlSerialNumberParam = new HashMap<>();
        e10SqlSerialNumberParam.put("createdate", createdate);
        e10SqlSerialNumberParam.put("number", String.valueOf(number));

        Long employeeId = user.getEmployeeId();
        String tenantKey = user.getTenantKey4Im();
        String tablename = "uf_E10Sql_SerialNumber";
        boolean flag = true;
        try {
            // 插入一个表用来存储序列号
            cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, e10SqlSerialNumberParam, tablename);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            flag = false;
            throw e;
        }
        // This is reached only after the serial row was inserted, because the catch above
        // rethrows.
        if (flag) {
            boolean isETSql = e10SqlRecord.getIsET() == 1;
            String filetype = Util.null2String(e10SqlRecord.getFiletype()).trim();
            if(filetype.length() < 2){
                filetype = "0" + filetype;
            }
            /**
             * 拼接文件名
             */
            String filename="sql" + createdate + serialNum + e10SqlRecord.getFiletype();
            if (isETSql) {
                // Records whose isET equals 1 get an "_et" suffix, for example "sql" + yyyyMMdd +
                // "005" + filetype + "_et".
                filename = filename + "_et";
            }
            e10SqlRecord.setFilename(filename);
            String createdateDay = sdfDay.format(new Date());
            e10SqlRecord.setCreatedate(createdateDay);
            e10SqlRecord.setStatus("0");
        }

        E10SqlLog e10SqlLog = new E10SqlLog();
        e10SqlLog.setRel_filename(e10SqlRecord.getFilename());
        e10SqlLog.setFilename(e10SqlRecord.getFilename());
        e10SqlLog.setOperatetype("0");
        e10SqlLog.setFiletype(e10SqlRecord.getFiletype());
        e10SqlLog.setDbtype(e10SqlRecord.getDbtype());
        e10SqlLog.setSystemid(e10SqlRecord.getSystemid());
        String systemnames = "ecology10";
        String e10SqlLogTableName = "uf_TODO_TOOL_E10Sql_Log";
        if (systemnames.startsWith(",")) {
            systemnames = systemnames.substring(1);
        }
        e10SqlLog.setSystemname(systemnames);
        e10SqlLog.setAboutqc(e10SqlRecord.getAboutqc());
        e10SqlLog.setSqlserver(e10SqlRecord.getSqlserver());
        e10SqlLog.setOracle(e10SqlRecord.getOracle());
        e10SqlLog.setMysql(e10SqlRecord.getMysql());
        e10SqlLog.setDm(e10SqlRecord.getDm());
        e10SqlLog.setSt(e10SqlRecord.getSt());
        e10SqlLog.setJc(e10SqlRecord.getJc());
        e10SqlLog.setPg(e10SqlRecord.getPg());
        e10SqlLog.setCreatedate(DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        e10SqlLog.setUserid(user.getEmployeeId() + "");
        e10SqlLog.setNote(e10SqlRecord.getNote());

        Map<String, String> e10SqlLogParam = new HashMap<>();
        // BeanUtils.describe returns every readable property as a string. "class" is dropped
        // because it is not a column, and "id" is dropped so the table assigns its own.
        BeanUtils.describe(e10SqlLog).forEach((key, value) -> {
            if (!"class".equals(key) && !"id".equals(key)) {
                e10SqlLogParam.put(key, value);
            }
        });
        // A failure while writing the log is logged only, so the serial row inserted above stays
        // in place.
        try {
            cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, e10SqlLogParam, e10SqlLogTableName);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

}
