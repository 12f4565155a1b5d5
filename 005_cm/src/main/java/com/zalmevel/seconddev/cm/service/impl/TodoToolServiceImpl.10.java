package com.zalmevel.seconddev.cm.service.impl;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.entity.tool.E10SqlRecord;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.SqlInnerParser;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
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
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private SqlManageBiz sqlManageBiz;

    @Autowired
    private CMConfigComponent cmConfigUtil;

    @Autowired
    HrmCommonUtil hrmCommonUtil;

    @Autowired
    DistributionLockInterface distributionLock;

    @Override
    public Map<String, Object> saveE10Sql(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap<>();

        SimpleEmployee se = (SimpleEmployee) UserContext.getCurrentUser();
        if (se == null || se.getEmployeeId() == null && params.get("empid") != null) { //当前用户信息获取不到时,根据 empid 获取人员信息
            se = hrmCommonUtil.getSimpleEmployee(Long.parseLong(String.valueOf(params.get("empid"))));
        }
        SimpleEmployee currentUser = se;
        try {
            String id = Util.null2String(params.get("id"));  //SQL脚本所在  CM平台  e_builder 数据库表中的主键id
            int isET = Util.getIntValue(Util.null2String(params.get("isET")), 0);

            String filetype = Util.null2String(params.get("filetype")).trim(); //脚本类型
            if (filetype.length() < 2) {
                filetype = "0" + filetype; //补齐为两位, 如 8 -> 08
            }
            String systemid = Util.null2String(params.get("systemid")); //所属系统
            String aboutqc = Util.null2String(params.get("aboutqc")); //相关任务
            String note = Util.null2String(params.get("note")); //备注
            try {
                Long.parseLong(aboutqc);
            } catch (Exception ex) {
                throw new RuntimeException("\u201c\u76f8\u5173\u4efb\u52a1\u201d\u987b\u4e3ae-Todo\u4e2d\u771f\u5b9e\u5b58\u5728\u7684\u4efb\u52a1\u7f16\u53f7(\u7eaf\u6570\u5b57)\uff01");
            }
            String sqlserver_encode = Util.convertInput2DB(Util.null2String(params.get("sqlserver")));  //SqlServer脚本
            logger.error("sqlserver_encode:{}", sqlserver_encode);
            String oracle_encode = Util.convertInput2DB(Util.null2String(params.get("oracle")));  //Oracle脚本
            logger.error("oracle_encode:{}", oracle_encode);
            String mysql_encode = Util.convertInput2DB(Util.null2String(params.get("mysql")));  //MySQL脚本
            logger.error("mysql_encode:{}", mysql_encode);
            String dm_encode = Util.convertInput2DB(Util.null2String(params.get("dm")));  //DM脚本
            logger.error("dm_encode:{}", dm_encode);
            logger.error("params.get(st):{}", Util.null2String(params.get("st")));
            String st_encode = Util.convertInput2DB(Util.null2String(params.get("st")));  //st脚本
            Util.convertInput2DB(Util.null2String(params.get("jc"))); //加解密脚本
            String pg_encode = Util.convertInput2DB(Util.null2String(params.get("pg")));  //pg脚本
            String sqlserver = "";
            String oracle = "";
            String mysql = "";
            String dm = "";
            String st = "";
            String pg = "";
            //base64 解码为空或异常时,记录日志
            try {
                sqlserver = new String(Base64.getDecoder().decode(sqlserver_encode), StandardCharsets.UTF_8);
            } catch (Exception e) {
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
                pg = new String(Base64.getDecoder().decode(pg_encode), StandardCharsets.UTF_8);
            } catch (Exception e) {
                logger.error("pg_encode==" + pg_encode + "==" + e.getMessage(), e);
            }
            /********************处理%导致的乱码情况*********************/

            // 将不符合URL编码规则的"%"替换为"%25"
            sqlserver = sqlserver.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            if (sqlserver.contains("%")) {
                sqlserver = URLDecoder.decode(sqlserver);
            }

            // 将不符合URL编码规则的"%"替换为"%25"
            oracle = oracle.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            if (oracle.contains("%")) {
                oracle = URLDecoder.decode(oracle);
            }

            // 将不符合URL编码规则的"%"替换为"%25"
            mysql = mysql.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            if (mysql.contains("%")) {
                mysql = URLDecoder.decode(mysql);
            }

            // 将不符合URL编码规则的"%"替换为"%25"
            dm = dm.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            if (dm.contains("%")) {
                dm = URLDecoder.decode(dm);
            }

            // 将不符合URL编码规则的"%"替换为"%25"
            st = st.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            if (st.contains("%")) {
                st = URLDecoder.decode(st);
            }

            pg = pg.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            if (pg.contains("%")) {
                pg = URLDecoder.decode(pg);
            }
            SqlManageBiz sqlManageBiz = this.sqlManageBiz;
            if (StringUtils.equals(filetype, "10")) { //对多语言内容校验
                try {
                    if (StringUtils.isNotBlank(oracle_encode) || StringUtils.isNotBlank(mysql_encode) || StringUtils.isNotBlank(dm_encode) || StringUtils.isNotBlank(st_encode)) {
                        throw new RuntimeException("\u591a\u8bed\u8a00\u811a\u672c\u53ea\u652f\u6301SQLSERVER \u6570\u636e\u5e93\u7c7b\u578b\uff01");
                    }
                    this.sqlManageBiz.checkMultilLangSql(sqlserver);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    apidatas.put("api_status", false);
                    apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
                    return apidatas;
                }
            }
            if (StringUtils.equals(filetype, "07")) {

            }
            
            sqlserver = this.sqlManageBiz.filterSql(sqlserver, "sqlserver");
            oracle = this.sqlManageBiz.filterSql(oracle, "oracle");
            dm = this.sqlManageBiz.filterSql(dm, "dm");
            st = this.sqlManageBiz.filterSql(st, "st");
            pg = this.sqlManageBiz.filterSql(pg, "pg");

            String dbtype = "";
            if (StringUtils.isNotBlank(sqlserver)) {
                dbtype += ",0";
            }
            if (StringUtils.isNotBlank(oracle)) {
                dbtype += ",1";
            }
            if (StringUtils.isNotBlank(mysql)) {
                dbtype += ",2";
            }
            if (StringUtils.isNotBlank(dm)) {
                dbtype += ",3";
            }
            if (StringUtils.isNotBlank(st)) {
                dbtype += ",4";
            }
            if (StringUtils.isNotBlank(pg)) {
                dbtype += ",7";
            }
            if (dbtype.startsWith(",")) {
                dbtype = dbtype.substring(1);
            }
            E10SqlRecord e10SqlRecord = new E10SqlRecord();
            e10SqlRecord.setId(id);
            e10SqlRecord.setFiletype(filetype);
            e10SqlRecord.setDbtype(dbtype);
            e10SqlRecord.setSystemid(systemid);
            e10SqlRecord.setAboutqc(aboutqc);
            e10SqlRecord.setSqlserver(sqlserver);
            e10SqlRecord.setOracle(oracle);
            e10SqlRecord.setMysql(mysql);
            e10SqlRecord.setDm(dm);
            e10SqlRecord.setSt(st);
            e10SqlRecord.setPg(pg);
            e10SqlRecord.setCreator(currentUser.getEmployeeId() + "");
            e10SqlRecord.setNote(note);
            e10SqlRecord.setIsET(isET);


            //脚本配置的语法检查
            String isCheckE10Sql = this.cmConfigUtil.getString("isCheckE10Sql", true); // 1：开启检测 值 ，其他的为 关闭
            if (StringUtils.equals(isCheckE10Sql, "1")) {
                SqlInnerParser.checkSql(sqlserver, "sqlserver");
                SqlInnerParser.checkSql(oracle, "oracle");
                SqlInnerParser.checkSql(mysql, "mysql");
                SqlInnerParser.checkSql(dm, "dm");
                SqlInnerParser.checkSql(st, "st");
                SqlInnerParser.checkSql(pg, "pg");
            }

            String tableName = "uf_TODO_TOOL_E10Sql_Record"; //数据库SQL存贮记录表
            if (StringUtils.isBlank(id)) { //为空,则脚本第一次保存
                this.distributionLock.tryLock("TODO_GET_FILENAME", 10);
                try {
                    this.todoToolSqlE10InsertCmd(e10SqlRecord, se);
                } catch (Exception e) {
                    throw e;
                } finally {
                    this.distributionLock.unLock("TODO_GET_FILENAME");
                }
                Map<String, String> fieldNameValueMap = new HashMap<>();
                String tenantKey4Im = currentUser.getTenantKey4Im();
                fieldNameValueMap.put("filename", e10SqlRecord.getFilename());

                fieldNameValueMap.put("filetype", e10SqlRecord.getFiletype());
                fieldNameValueMap.put("dbtype", e10SqlRecord.getDbtype());
                fieldNameValueMap.put("systemid", e10SqlRecord.getSystemid());
                fieldNameValueMap.put("aboutqc", e10SqlRecord.getAboutqc());
                fieldNameValueMap.put("sqlserver", e10SqlRecord.getSqlserver());
                fieldNameValueMap.put("oracle", e10SqlRecord.getOracle());
                fieldNameValueMap.put("mysql", e10SqlRecord.getMysql());
                fieldNameValueMap.put("dm", e10SqlRecord.getDm());
                fieldNameValueMap.put("st", e10SqlRecord.getSt());
                fieldNameValueMap.put("pg", e10SqlRecord.getPg());
                fieldNameValueMap.put("creater", currentUser.getEmployeeId() + "");
                fieldNameValueMap.put("createdate", e10SqlRecord.getCreatedate());
                fieldNameValueMap.put("status", "0");
                fieldNameValueMap.put("note", e10SqlRecord.getNote() + "");
                fieldNameValueMap.put("iset", "0");
                this.distributionLock.tryLock(e10SqlRecord.getFilename(), 10);
                try {
                    String sql_fix = "select filename from uf_TODO_TOOL_E10Sql_Record where filename='" + e10SqlRecord.getFilename() + "'";
                    List<Map<String, Object>> datas = this.cmDataQueryUtil.ebQueryList(sql_fix);
                    if (datas != null && datas.size() > 0) {
                        throw new RuntimeException("uf_TODO_TOOL_E10Sql_Record \u5df2\u5b58\u5728\u811a\u672c\u540d\u4e3a\uff1a" + Util.null2String(e10SqlRecord.getFilename()) + " \u7684\u811a\u672c\uff0c\u65e0\u6cd5\u91cd\u590d\u521b\u5efa\uff01");
                    }
                    EBDataChangeResult res = this.cmRemoteSimpleDataService.insertRecord(currentUser.getEmployeeId(), tenantKey4Im, fieldNameValueMap, tableName);
                    //新增后再单独更新各库脚本内容
                    if (res != null) {
                        List<String> ids = res.getDataIds();
                        if (ids != null && ids.size() > 0) {
                            try {
                                long id_t = Util.getLongValue(Util.null2String(ids.get(0)), 0L);
                                String sql = "update uf_TODO_TOOL_E10Sql_Record set  " +
                                        "sqlserver = ?, " +
                                        "oracle= ?,  " +
                                        "mysql = ?, " +
                                        "dm = ?,  " +
                                        "st = ?,  " +
                                        "pg = ?  " +
                                        "where id = ? ";
                                this.cmDataQueryUtil.ebExecute(sql, new Object[]{
                                        Util.null2String(e10SqlRecord.getSqlserver()),
                                        Util.null2String(e10SqlRecord.getOracle()),
                                        Util.null2String(e10SqlRecord.getMysql()),
                                        Util.null2String(e10SqlRecord.getDm()),
                                        Util.null2String(e10SqlRecord.getSt()),
                                        Util.null2String(e10SqlRecord.getPg()),
                                        id_t});
                            } catch (Exception e) {
                                logger.error(e.getMessage(), e);
                            }
                        }
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    this.distributionLock.unLock(e10SqlRecord.getFilename());
                }
                apidatas.put("fileName", e10SqlRecord.getFilename()); //将脚本名传回前台
                return apidatas;
            } else {
                String sql = "update uf_TODO_TOOL_E10Sql_Record set " +
                        "filetype= ?, " +
                        "dbtype = ?, " +
                        "systemid = ?, " +
                        "aboutqc = ?, " +
                        "sqlserver = ?, " +
                        "oracle= ?, " +
                        "mysql = ?, " +
                        "dm = ?,  " +
                        "st = ?,  " +
                        "pg = ?, " +
                        "note= ?, " +
                        "updater=" + currentUser.getEmployeeId() +
                        " where id = ? ";
                logger.error("saveE10Sql sql:{}", sql);
                return this.cmDataQueryUtil.ebExecute(sql, new Object[]{
                        Util.null2String(e10SqlRecord.getFiletype()),
                        String.valueOf(e10SqlRecord.getDbtype()),
                        Util.null2String(e10SqlRecord.getSystemid()),
                        String.valueOf(e10SqlRecord.getAboutqc()),
                        Util.null2String(e10SqlRecord.getSqlserver()),
                        Util.null2String(e10SqlRecord.getOracle()),
                        Util.null2String(e10SqlRecord.getMysql()),
                        Util.null2String(e10SqlRecord.getDm()),
                        Util.null2String(e10SqlRecord.getSt()),
                        Util.null2String(e10SqlRecord.getPg()),
                        Util.null2String(e10SqlRecord.getNote()),
                        id});
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
            return apidatas;
        }
    }
}
