package com.zalmevel.seconddev.cm.service.impl;
import com.zalmevel.common.mybatis.crypto.handler.EncodingUtil;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.entity.tool.E10SqlRecord;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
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

    @Autowired
    private TodoOrmService todoOrmService;

    @Autowired
    private SqlManageBiz sqlManageBiz;

    @Override
    public List<Map<String, Object>> exportE10Data(String projectName) {

        List<Map<String, Object>> mapArrayList = new ArrayList<>();

        String querySql = " select t1.id, " +
                "        t1.fzrd, " +
                "        t1.wfwmc, " +
                "        t1.fzr, " +
                "        t1.fwm, " +
                "        t1.warbmc, " +
                "        t1.pzwj, " +
                "        t1.szmk, " +
                "        t1.yysjkmc1, " +
                "        t1.xmlx, " +
                "        t1.xmyt, " +
                "        t1.xmxz, " +
                "        t1.xmzt, " +
                "        t1.fbzt, " +
                "        t1.gitUrl, " +
                "        t1.sfcydthb, " +
                "        t1.dtazms, " +
                "        t1.sfyzldsyhazqn, " +
                "        t1.kxywbmd, " +
                "        t1.syldggfw, " +
                "        t1.syldqtkxfw, " +
                "        t1.bfwyldsdk, " +
                "        t1.jarxz, " +
                "        t1.jardyyfw, " +
                "        t1.jargfsfqymwu, " +
                "        t1.byscjarmc, " +
                "        t2.mkmc " +
                " from uf_wfwlb t1 " +
                "          left join uf_mkfzr t2 on t1.szmk = t2.id " +
                " where t1.sfwzxm = 0 and t1.is_delete = 0 ";

        List<Object> queryParams = new ArrayList<>();
        // The name is bound as a parameter rather than concatenated; the no-argument query call is
        // used when there is nothing to bind.
        if (org.apache.commons.lang.StringUtils.isNotBlank(projectName)) {
            querySql += " and t1.wfwmc = ? ";
            queryParams.add(projectName);
        }
        logger.info("querySql:{}", querySql);
        List<Map<String, Object>> mapList = queryParams.isEmpty()
                ? cmDataQueryUtil.ebQueryList(querySql)
                : cmDataQueryUtil.ebQueryList(querySql, queryParams.toArray());
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> rs : mapList) {
                String id = Util.null2String(rs.get("id"));
                String wfwmc = Util.null2String(rs.get("wfwmc"));
                String fwm = Util.null2String(rs.get("fwm"));
                String warbmc = Util.null2String(rs.get("warbmc"));
                String pzwj = Util.null2String(rs.get("pzwj"));
                String szmk = Util.null2String(rs.get("szmk"));
                String yysjkmc1 = Util.null2String(rs.get("yysjkmc1"));
                String xmlx = Util.null2String(rs.get("xmlx"));
                String xmyt = Util.null2String(rs.get("xmyt"));
                String xmxz = Util.null2String(rs.get("xmxz"));
                String fbzt = Util.null2String(rs.get("fbzt"));
                String gitUrl = Util.null2String(rs.get("gitUrl"));
                String sfcydthb = Util.null2String(rs.get("sfcydthb"));
                String byscjarmc = Util.null2String(rs.get("byscjarmc"));
                String mkmc = Util.null2String(rs.get("mkmc"));
                // The owner id is read from column fzrd but exported under the key "fzr".
                String fzr = Util.null2String(rs.get("fzrd"));
                String kxywbmd = Util.null2String(rs.get("kxywbmd"));
                String syldggfw = Util.null2String(rs.get("syldggfw"));
                String syldqtkxfw = Util.null2String(rs.get("syldqtkxfw"));
                String bfwyldsdk = Util.null2String(rs.get("bfwyldsdk"));
                String jarxz = Util.null2String(rs.get("jarxz"));
                String jargfsfqymwu = Util.null2String(rs.get("jargfsfqymwu"));
                String jardyyfw = Util.null2String(rs.get("jardyyfw"));
                // One employee-name lookup and one jar query run per row, so the cost grows with
                // the number of rows.
                String hrmEmployeeName = hrmCommonRpcUtil.getHrmEmployeeName(Util.getLongValue(fzr));
                String fzrName = hrmEmployeeName;
                String xmzt = Util.null2String(rs.get("xmzt"));
                String sfyzldsyhazqn = Util.null2String(rs.get("sfyzldsyhazqn"));
                String dtazms = Util.null2String(rs.get("dtazms"));
                Map<String, Object> jsonObject = new HashMap<>();
                try {
                    jsonObject.put("id", id);
                    jsonObject.put("wfwmc", wfwmc);
                    jsonObject.put("fwm", fwm);
                    jsonObject.put("warbmc", warbmc);
                    jsonObject.put("pzwj", pzwj);
                    jsonObject.put("szmk", szmk);
                    jsonObject.put("yysjkmc1", yysjkmc1);
                    jsonObject.put("kxywbmd", kxywbmd);
                    jsonObject.put("syldggfw", syldggfw);
                    jsonObject.put("syldqtkxfw", syldqtkxfw);
                    jsonObject.put("bfwyldsdk", bfwyldsdk);
                    jsonObject.put("jarxz", jarxz);
                    jsonObject.put("jardyyfw", jardyyfw);
                    jsonObject.put("jargfsfqymwu", jargfsfqymwu);
                    jsonObject.put("byscjarmc", byscjarmc);
                    jsonObject.put("xmlx", xmlx);
                    jsonObject.put("xmyt", xmyt);
                    jsonObject.put("xmxz", xmxz);
                    jsonObject.put("fbzt", fbzt);
                    jsonObject.put("gitUrl", gitUrl);
                    jsonObject.put("sfcydthb", sfcydthb);
                    jsonObject.put("mkmc", mkmc);
                    jsonObject.put("fzr", fzr);
                    jsonObject.put("fzrName", fzrName);
                    jsonObject.put("dtazms", dtazms);
                    jsonObject.put("xmzt", xmzt);
                    jsonObject.put("sfyzldsyhazqn", sfyzldsyhazqn);

                    // jarInfo is stored as a JSON array string, not a nested list; "[]" when the
                    // project has no detail rows.
                    String jarInfo = getProjectJarInfo(id);
                    jsonObject.put("jarInfo", jarInfo);
                    logger.info("jsonObject:{}", jsonObject);
                    mapArrayList.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return mapArrayList;
    }

    /**
     * Builds a JSON array string with one object per uf_wfwlb_dt1 detail row of the project,
     * holding the keys projectName, jarName and jarCharger. The result is always valid JSON, even
     * when no rows are found.
     */
    public String getProjectJarInfo(String projectId) {
        JSONArray jsonArray = new JSONArray();
        String queryJarNameSql = "select t1.id,t1.wfwmc,t2.byscjarmc,t2.jarfzr from uf_wfwlb t1 join uf_wfwlb_dt1 t2 on t2.FORM_DATA_ID =t1.id where t1.id = ? ";
        Object[] params = {projectId};
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(queryJarNameSql, params);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> rs : mapList) {
                Util.null2String(rs.get("id"));
                String wfwmc = Util.null2String(rs.get("wfwmc"));
                String byscjarmc = Util.null2String(rs.get("byscjarmc"));
                String jarfzr = Util.null2String(rs.get("jarfzr"));
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                try {
                    jsonObject.put("projectName", wfwmc);
                    jsonObject.put("jarName", byscjarmc);
                    // jarfzr is passed through as the raw stored value; no name lookup is made
                    // here.
                    jsonObject.put("jarCharger", jarfzr);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        logger.info("jsonArray:{}", jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Uses find(), so a match anywhere in str counts, not only a match of the whole string.
     * CANON_EQ makes canonically equivalent Unicode forms match each other.
     */
    private boolean isMatch(String str, String regex) {
        Pattern pa = Pattern.compile(regex,
                Pattern.CANON_EQ);
        Matcher ma = pa.matcher(str);
        if (ma.find()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Map<String, Object> getE10SqlFormItems(Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<String, Object>();
        // The id is forced through getLongValue before being concatenated into the SQL, so only a
        // number reaches the where clause.
        String sql = "select convert(id,CHAR) id,note,filename,filetype,dbtype,systemid,aboutqc,sqlserver,oracle,mysql,dm,st,jc,pg,convert(creater,CHAR) creator,convert(createdate,CHAR) createdate,status from uf_TODO_TOOL_E10Sql_Record where id = " + Util.getLongValue(Util.null2String(params.get("id")));
        E10SqlRecord sqlManageRecord = (E10SqlRecord) this.todoOrmService.selectOne(sql, E10SqlRecord.class);
        // selectOne is expected to return a record; if no row matches the id, this dereference
        // throws.
        String fileType = sqlManageRecord.getFiletype();
        // For filetype "04" the stored dialect columns are replaced with texts generated from the
        // mysql column, so the decoding below then works on the generated values.
        if (StringUtils.equals(fileType, "04")) {
            sqlManageRecord.getSqlserver();
            sqlManageRecord.getOracle();
            String mysql = sqlManageRecord.getMysql();
            sqlManageRecord.getDm();
            sqlManageRecord.getSt();
            sqlManageRecord.getPg();
            String newSqlserver = this.sqlManageBiz.covertAuthSql(mysql, "", "sqlserver");
            String newOracle = this.sqlManageBiz.covertAuthSql(mysql, "", "oracle");
            String newDM = this.sqlManageBiz.covertAuthSql(mysql, "", "dm");
            String newST = this.sqlManageBiz.covertAuthSql(mysql, "", "st");
            String newPG = this.sqlManageBiz.covertAuthSql(mysql, "", "pg");
            sqlManageRecord.setSqlserver(newSqlserver);
            sqlManageRecord.setOracle(newOracle);
            sqlManageRecord.setDm(newDM);
            sqlManageRecord.setSt(newST);
            sqlManageRecord.setPg(newPG);
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSqlserver())) {
            sqlManageRecord.setSqlserver(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getSqlserver())));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getOracle())) {
            sqlManageRecord.setOracle(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getOracle())));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getMysql())) {
            sqlManageRecord.setMysql(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getMysql())));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getDm())) {
            // Unlike sqlserver, oracle and mysql, the dm, st and pg texts are also URL-decoded
            // after the UTF-8 conversion.
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getDm()));
            try {
                // The URL decode runs only when the text has no '+', since URLDecoder turns '+'
                // into a space and would corrupt SQL such as "a+b". A '%' not followed by two hex
                // digits makes decode throw; the catch logs it and keeps the undecoded text.
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("dm:" + s + "==>" + e.getMessage(), e);
            }
            sqlManageRecord.setDm(s);
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSt())) {
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getSt()));
            try {
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("st:" + s + "==>" + e.getMessage(), e);
            }
            sqlManageRecord.setSt(s);
        }
        // The jc column is read but never rewritten, so it is returned exactly as stored.
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getJc())) ;
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getPg())) {
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getPg()));
            try {
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("pg:" + s + "==>" + e.getMessage(), e);
            }
            sqlManageRecord.setPg(s);
        }
        // Logs at error level whenever the mysql text mentions form_tab_template, together with
        // the oracle text for comparison.
        if (sqlManageRecord != null && sqlManageRecord.getMysql() != null && sqlManageRecord.getMysql().indexOf("form_tab_template") > -1)
            this.logger.error("obj.mysql==>" + sqlManageRecord.getMysql() + " obj.oracle==>" + sqlManageRecord.getOracle());
        // The caller receives the record under the single key "obj".
        apidatas.put("obj", sqlManageRecord);
        return apidatas;
    }

    @Override
    public Map<String, Object> getE10SqlFormItems_4display(Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<String, Object>();
        String sql = "select convert(id,CHAR) id,note,filename,filetype,dbtype,systemid,aboutqc,sqlserver,oracle,mysql,dm,st,jc,pg,convert(creater,CHAR) creator,convert(createdate,CHAR) createdate,status from uf_TODO_TOOL_E10Sql_Record where id = " + Util.getLongValue(Util.null2String(params.get("id")));
        E10SqlRecord sqlManageRecord = (E10SqlRecord) this.todoOrmService.selectOne(sql, E10SqlRecord.class);
        String fileType = sqlManageRecord.getFiletype();
        if (StringUtils.equals(fileType, "04")) {
            sqlManageRecord.getSqlserver();
            sqlManageRecord.getOracle();
            String mysql = sqlManageRecord.getMysql();
            sqlManageRecord.getDm();
            sqlManageRecord.getSt();
            sqlManageRecord.getPg();
            String newSqlserver = this.sqlManageBiz.covertAuthSql(mysql, "", "sqlserver");
            String newOracle = this.sqlManageBiz.covertAuthSql(mysql, "", "oracle");
            String newDM = this.sqlManageBiz.covertAuthSql(mysql, "", "dm");
            String newST = this.sqlManageBiz.covertAuthSql(mysql, "", "st");
            String newPG = this.sqlManageBiz.covertAuthSql(mysql, "", "pg");
            sqlManageRecord.setSqlserver(newSqlserver);
            sqlManageRecord.setOracle(newOracle);
            sqlManageRecord.setDm(newDM);
            sqlManageRecord.setSt(newST);
            sqlManageRecord.setPg(newPG);
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSqlserver())) {
            sqlManageRecord.setSqlserver(convertSql_4display(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getSqlserver()))));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getOracle())) {
            sqlManageRecord.setOracle(convertSql_4display(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getOracle()))));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getMysql())) {
            sqlManageRecord.setMysql(convertSql_4display(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getMysql()))));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getDm())) {
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getDm()));
            try {
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("dm:" + s + "==>" + e.getMessage(), e);
            }
            // The escape is applied after the URL decode, so encoded tabs and newlines are escaped
            // too.
            sqlManageRecord.setDm(convertSql_4display(s));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSt())) {
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getSt()));
            try {
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("st:" + s + "==>" + e.getMessage(), e);
            }
            sqlManageRecord.setSt(convertSql_4display(s));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getJc())) ;
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getPg())) {
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getPg()));
            try {
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("pg:" + s + "==>" + e.getMessage(), e);
            }
            sqlManageRecord.setPg(convertSql_4display(s));
        }
        apidatas.put("obj", sqlManageRecord);
        return apidatas;
    }

    /**
     * Escapes tab and newline only inside single-quoted runs; text outside quotes is kept as is.
     * Each quote starts or closes a run alternately, so "a\t'x\ty'" becomes "a\t'x\\ty'" with the
     * outer tab kept. An unclosed final quote leaves its tail unescaped, because the loop ends
     * once no quote remains.
     */
    private String convertSql_4display(String sql) {
        // Null, blank and "undefined" (any case) come back unchanged, so callers may pass field
        // values straight through.
        if (sql == null || "".equals(sql.trim()) || "undefined".equalsIgnoreCase(sql.trim()))
            return sql;
        String sql_rep = sql;
        StringBuffer sb = new StringBuffer();
        int start = -1;
        int end = -1;
        // The loop consumes sql_rep from the front on each pass, so it always ends: every pass
        // removes at least one quote character.
        while (sql_rep.indexOf("'") > -1) {
            // Opening quote: copy everything up to and including it verbatim, then continue
            // scanning after it.
            if (start == -1) {
                start = sql_rep.indexOf("'");
                sb.append(sql_rep.substring(0, start + 1));
                sql_rep = sql_rep.substring(start + 1, sql_rep.length());
                continue;
            }
            // Closing quote: the literal body plus its closing quote is escaped, then both markers
            // reset so the next quote opens a new literal.
            if (end == -1) {
                end = sql_rep.indexOf("'");
                sb.append(convertSqlPartReplace(sql_rep.substring(0, end + 1)));
                sql_rep = sql_rep.substring(end + 1, sql_rep.length());
                start = -1;
                end = -1;
            }
        }
        // Whatever follows the last matched quote is appended unchanged.
        sb.append(sql_rep);
        return sb.toString();
    }

    /**
     * Replaces each real tab with the two characters backslash and t, and each newline with
     * backslash and n; every other character, including carriage return, is copied as is.
     */
    private String convertSqlPartReplace(String sql) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '\t') {
                sb.append("\\t");
                continue;
            }
            if (sql.charAt(i) == '\n') {
                sb.append("\\n");
                continue;
            }
            sb.append(sql.charAt(i));
        }
        return sb.toString();
    }

    @Override
    public Map<String, Object> getE10SqlFormItems_4display2(Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<String, Object>();
        String sql = "select convert(id,CHAR) id,note,filename,filetype,dbtype,systemid,aboutqc,sqlserver,oracle,mysql,dm,st,jc,pg,convert(creater,CHAR) creator,convert(createdate,CHAR) createdate,status from uf_TODO_TOOL_E10Sql_Record where id = " + Util.getLongValue(Util.null2String(params.get("id")));
        E10SqlRecord sqlManageRecord = (E10SqlRecord) this.todoOrmService.selectOne(sql, E10SqlRecord.class);
        String fileType = sqlManageRecord.getFiletype();
        if (StringUtils.equals(fileType, "04")) {
            sqlManageRecord.getSqlserver();
            sqlManageRecord.getOracle();
            String mysql = sqlManageRecord.getMysql();
            sqlManageRecord.getDm();
            sqlManageRecord.getSt();
            sqlManageRecord.getPg();
            String newSqlserver = this.sqlManageBiz.covertAuthSql(mysql, "", "sqlserver");
            String newOracle = this.sqlManageBiz.covertAuthSql(mysql, "", "oracle");
            String newDM = this.sqlManageBiz.covertAuthSql(mysql, "", "dm");
            String newST = this.sqlManageBiz.covertAuthSql(mysql, "", "st");
            String newPG = this.sqlManageBiz.covertAuthSql(mysql, "", "pg");
            sqlManageRecord.setSqlserver(newSqlserver);
            sqlManageRecord.setOracle(newOracle);
            sqlManageRecord.setDm(newDM);
            sqlManageRecord.setSt(newST);
            sqlManageRecord.setPg(newPG);
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSqlserver())) {
            sqlManageRecord.setSqlserver(convertSql_4display2(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getSqlserver()))));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getOracle())) {
            sqlManageRecord.setOracle(convertSql_4display2(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getOracle()))));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getMysql())) {
            sqlManageRecord.setMysql(convertSql_4display2(EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getMysql()))));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getDm())) {
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getDm()));
            try {
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("dm:" + s + "==>" + e.getMessage(), e);
            }
            sqlManageRecord.setDm(convertSql_4display2(s));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSt())) {
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getSt()));
            try {
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("st:" + s + "==>" + e.getMessage(), e);
            }
            sqlManageRecord.setSt(convertSql_4display2(s));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getJc())) ;
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getPg())) {
            String s = EncodingUtil.toUTF8(Util.convertDB2Input(sqlManageRecord.getPg()));
            try {
                if (s.indexOf("+") < 0) {
                    s = URLDecoder.decode(s);
                }
            } catch (Exception e) {
                this.logger.error("pg:" + s + "==>" + e.getMessage(), e);
            }
            sqlManageRecord.setPg(convertSql_4display2(s));
        }
        apidatas.put("obj", sqlManageRecord);
        return apidatas;
    }

}
