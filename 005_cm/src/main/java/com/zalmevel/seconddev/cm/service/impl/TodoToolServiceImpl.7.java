package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.DbFieldTypeConstant;
import com.zalmevel.seconddev.cm.entity.Sql;
import com.zalmevel.seconddev.cm.entity.tool.DbField;
import com.zalmevel.seconddev.cm.entity.tool.DbTable;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageLog;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageRecord;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringEscapeUtils;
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
	private TodoOrmService todoOrmService;
	@Autowired
	private SqlManageBiz sqlManageBiz;

	@Autowired
	HrmCommonUtil hrmCommonUtil;


	@Override
	public Page getTableLogList(Page page, Map<String, Object> params) {


		long current = page.getCurrent();
		long pageSize = page.getSize();
		long offset = (current - 1) * pageSize;
		logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);
		try {
			// A missing table_id becomes the text "null" through string concatenation. That value
			// then matches no rows instead of failing.
			String table_id = params.get("table_id") + "";
			//控制如果是带了id，以及"号，去掉""
			table_id = table_id.trim();
			if (table_id.startsWith("\"") && table_id.endsWith("\"")) {
				table_id = table_id.substring(1, table_id.length() - 1);
			}
			String backfields = " * ";
			String orderBy = "id";
			String sqlsortway = "desc";
			// Single quotes are doubled before the value is put inside the quoted SQL literal.
			String sqlWhere = " table_id =  '" + table_id.replace("'", "''") + "'";
			Sql sql = new Sql(backfields, sqlWhere, "uf_todo_tool_table_log", orderBy, "id", sqlsortway, "true");
			String sql1 = sql.getSql();
			String sql0 = sql1;
			// The page offset is (current-1)*size. For example, page 3 with size 20 gives "limit
			// 40,20". Page 1 gives offset 0 and uses the single-argument form instead. The comma
			// form of LIMIT is MySQL syntax.
			if (offset > 0) {
				sql1 += " limit " + offset + "," + pageSize;
			} else {
				sql1 += " limit " + pageSize;
			}

			logger.info("sql1:{}", sql1);
			List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql1);
			page.setRecords(convertTableLogList(maps));

			// The total is counted over the query without the limit, so it reflects every matching
			// row and not just the current page.
			sql1 = "select count(*) total  from (" + sql0 + ") t";
			Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql1);
			if (map != null && map.size() > 0) {
				page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0L));
			} else {
				page.setTotal(0L);
			}

		} catch (Exception e) {
			// Any failure is logged and swallowed. The page is returned with whatever records and
			// total were already set before the error.
			logger.info("e:{}", e);
		}
		return page;
	}

	/**
	 * This copies each row into a new map. name1 is renamed to name, a numeric operator id is
	 * replaced by the employee's name, and id is turned into a string.
	 */
	private List<Map<String, Object>> convertTableLogList(List<Map<String, Object>> datas) {
		List<Map<String, Object>> rstdatas = new ArrayList();
		for (Map<String, Object> m : datas) {
			Map<String, Object> tmpdata = new HashMap();
			for (String key : m.keySet()) {
				if ("name1".equalsIgnoreCase(key)) {
					tmpdata.put("name", m.get(key));
				} else if ("operator".equalsIgnoreCase(key)) {
					Object emp = m.get(key);
					if (emp != null && !"".equals(String.valueOf(emp))) {
						try {
							// The id may come back in decimal form, such as "123.0", so only the
							// part before the dot is parsed. If parsing or the lookup fails, the
							// raw value is kept.
							Long empid = Long.parseLong(String.valueOf(emp).split("\\.")[0]);
							String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
							tmpdata.put(key, name);
						} catch (Exception e) {
							tmpdata.put(key, m.get(key));
							logger.error("operator:" + m.get(key) + " " + e.getMessage(), e);
						}
					} else {
						tmpdata.put(key, m.get(key));
					}
				} else if ("id".equalsIgnoreCase(key)) {
					Object emp = m.get(key);
					if (emp != null && !"".equals(String.valueOf(emp))) {
						try {
							tmpdata.put(key, String.valueOf(emp));
						} catch (Exception e) {
							tmpdata.put(key, m.get(key));
							logger.error("operator:" + m.get(key) + " " + e.getMessage(), e);
						}
					} else {
						tmpdata.put(key, m.get(key));
					}
				} else {
					tmpdata.put(key, m.get(key));
				}


			}
			rstdatas.add(tmpdata);
		}
		return rstdatas;
	}

	@Override
	public Map<String, Object> exportTableCode(Map<String, Object> params) throws IllegalAccessException, InstantiationException {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		String mabatisXml = "";
		String javaVO = "";

		String id = params.get("id") + "";
		String sql = "select id,name,cname,db_name,version,primary_key,description,sys_module,micro_server,release_versi as release_version," +
				"       fieldInfo,dbindexinfo," +
				" operator,operate_date,charger," +
				"        tabletype,iscommonconfig," +
				"status from uf_todo_tool_e10_table where id = " + Util.getLongValue(id);
		// A non-numeric id is turned into a long by Util.getLongValue, so no raw text from params
		// reaches the SQL.
		DbTable dbTable = (DbTable) todoOrmService.selectOne(sql, DbTable.class);
		String fieldInfo = dbTable.getFieldInfo();
		List<DbField> dbFieldList = JSON.parseArray(fieldInfo, DbField.class);
		for (DbField dbField : dbFieldList) {
			String columnName = dbField.getColumn_name();//字段名btd_incometax_paying_company
			// Column names written with underscores become camelCase property names.
			String propertyName = underlineToCamel(columnName);//属性名 btdIncometaxPayingCompany
			int data_type = Util.getIntValue(dbField.getData_type());
			String dbfield_type = DbFieldTypeConstant.getJaveType(data_type);//java类型名
			//备注
			String comment = dbField.getColumn_desc();
			mabatisXml = mabatisXml + "<result column=\"" + columnName + "\" property=\"" + propertyName + "\" />" + "\r\n";
			javaVO = javaVO + "@ApiModelProperty(\"" + comment + "\") " + "\r\n" +
					"private " + dbfield_type + " " + propertyName + ";" + "\r\n";

		}
		String content = mabatisXml + "\r\n";
		content = content + "---------------------------------------------------------------------\r\n";
		content = content + javaVO;

		// The generated text has its HTML entities unescaped before it is returned.
		apidatas.put("content", StringEscapeUtils.unescapeHtml(content));

		return apidatas;
	}

	@Override
	public Map<String, Object> exportTableDiffSql(Map<String, Object> params) throws Exception {
		String selectedLogIds = Util.null2String(params.get("selectedLogIds"));
		// selectedLogIds must hold at least two comma-separated ids. The first is the new table
		// and the second is the old one. With fewer than two, the split index throws.
		long newTableId = Util.getLongValue(selectedLogIds.split(",")[0]);
		long oldTableId = Util.getLongValue(selectedLogIds.split(",")[1]);

		Map<String, Object> apidatas = new HashMap<String, Object>();

		for (DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {//注意，这里面的顺序是跟枚举类定义的顺序一样
			String dbtype = dbTypeEnum.getFolder().toLowerCase();
			String dbLineSeparator = dbTypeEnum.getLineSeparator();
			// This overwrites the separator taken from the enum. The value actually used is the
			// one convertLineSeparator maps from the folder name.
			dbLineSeparator = convertLineSeparator(dbtype);

			// There is one result entry per DbTypeEnum constant, keyed by its lowercased folder
			// name.
			apidatas.put(dbtype, StringEscapeUtils.unescapeHtml(genSingleSql(dbtype, dbLineSeparator, newTableId, oldTableId)));

		}

		return apidatas;
	}

	@Override
	public Map<String, Object> exportTableSql(Map<String, Object> params) throws Exception {
		String ids = Util.null2String(params.get("tableId"));


		Map<String, Object> apidatas = new HashMap<String, Object>();

		for (DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {//注意，这里面的顺序是跟枚举类定义的顺序一样
			String dbtype = dbTypeEnum.getFolder().toLowerCase();
			String dbLineSeparator = dbTypeEnum.getLineSeparator();
			dbLineSeparator = convertLineSeparator(dbtype);

			apidatas.put(dbtype, StringEscapeUtils.unescapeHtml(genAllSql(dbtype, dbLineSeparator, ids)));

		}

		return apidatas;
	}

	/**
	 * This gives the statement terminator for each database. A null, empty or unknown type falls
	 * back to the MySQL-style ";".
	 */
	private String convertLineSeparator(String dbtype) {
		if (dbtype == null || "".equals(dbtype)) {
			return "\r\n;\r\n";
		}
		dbtype = dbtype.toLowerCase();
		switch (dbtype) {
			case "sqlserver":
				return "\r\nGO\r\n";
			case "oracle":
				return "\r\n/\r\n";
			case "mysql":
				return "\r\n;\r\n";
			case "dm":
				return ";\r\n/\r\n";
			case "st":
				return ";\r\n/\r\n";
			case "jc":
				return ";\r\n/\r\n";
			case "gs":
				return ";\r\n/\r\n";
			case "pg":
				return ";\r\n/\r\n";
			default:
				return "\r\n;\r\n";
		}
	}

	@Override
	public Map<String, Object> getSqlManageLogFormItems(Map<String, Object> params) throws Exception {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		String id = params.get("id") + "";
		String sql = "select * from uf_todo_tool_table_log where id = " + Util.getLongValue(id);
		SqlManageLog sqlManageLog = (SqlManageLog) todoOrmService.selectOne(sql, SqlManageLog.class);


		//非空脚本转换为页面显示格式
		if (StringUtil.isNotNullAndEmpty(sqlManageLog.getSqlserver())) {
			sqlManageLog.setSqlserver(Util.convertDB2Input(sqlManageLog.getSqlserver()));
		}

		if (StringUtil.isNotNullAndEmpty(sqlManageLog.getOracle())) {
			sqlManageLog.setOracle(Util.convertDB2Input(sqlManageLog.getOracle()));
		}

		if (StringUtil.isNotNullAndEmpty(sqlManageLog.getMysql())) {
			sqlManageLog.setMysql(Util.convertDB2Input(sqlManageLog.getMysql()));
		}
		if (StringUtil.isNotNullAndEmpty(sqlManageLog.getDm())) {
			sqlManageLog.setDm(Util.convertDB2Input(sqlManageLog.getDm()));
		}
		if (StringUtil.isNotNullAndEmpty(sqlManageLog.getSt())) {
			sqlManageLog.setSt(Util.convertDB2Input(sqlManageLog.getSt()));
		}
		apidatas.put("obj", sqlManageLog);

		return apidatas;
	}

	@Override
	public void deleteSqlManage(Map<String, Object> params) {
		String id = params.get("id") + "";
		// This is a soft delete. It sets status to 1 instead of removing the row.
		String disableSql = "update uf_TODO_TOOL_SqlManage_Record set status= ? where id = ?";
		cmDataQueryUtil.ebExecute(disableSql, new Object[]{1, id});

	}

	@Override
	public Map<String, Object> saveSqlManage(Map<String, Object> params) throws IllegalAccessException, InstantiationException {
		SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
		String id = Util.null2String(params.get("id"));
		String filetype = Util.null2String(params.get("filetype"));
		String systemid = Util.null2String(params.get("systemid"));
		String aboutqc = Util.null2String(params.get("aboutqc"));
		String note = Util.null2String(params.get("note"));

		String isaddsqlserver = Util.null2String(params.get("isaddsqlserver"));
		String isaddoracle = Util.null2String(params.get("isaddoracle"));
		String isaddmysql = Util.null2String(params.get("isaddmysql"));
		String isadddm = Util.null2String(params.get("isadddm"));
		String isaddst = Util.null2String(params.get("isaddst"));

		String sqlserver_encode = Util.convertInput2DB(Util.null2String(params.get("sqlserver")));
		String oracle_encode = Util.convertInput2DB(Util.null2String(params.get("oracle")));
		String mysql_encode = Util.convertInput2DB(Util.null2String(params.get("mysql")));
		String dm_encode = Util.convertInput2DB(Util.null2String(params.get("dm")));
		String st_encode = Util.convertInput2DB(Util.null2String(params.get("st")));
		String jc_encode = Util.convertInput2DB(Util.null2String(params.get("jc")));
		String gs_encode = Util.convertInput2DB(Util.null2String(params.get("gs")));
		String pg_encode = Util.convertInput2DB(Util.null2String(params.get("pg")));


		String sqlserver = "";
		String oracle = "";
		String mysql = "";
		String dm = "";
		String st = "";
		String jc = "";
		String pg = "";
		String gs = "";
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

		// The encoded input is decoded twice: first from Base64 and then as a URL-encoded string.
		// A value that fails Base64 decoding stays empty, so it adds no db type below.
		// URLDecoder.decode without a charset uses the platform default encoding, and a stray '%'
		// will throw.
		sqlserver = URLDecoder.decode(sqlserver);
		oracle = URLDecoder.decode(oracle);
		mysql = URLDecoder.decode(mysql);
		dm = URLDecoder.decode(dm);
		st = URLDecoder.decode(st);
		jc = URLDecoder.decode(jc);
		pg = URLDecoder.decode(pg);
		gs = URLDecoder.decode(gs);


		//如果是多语言脚本，不能有其他类型脚本
		SqlManageBiz sqlManageBiz = this.sqlManageBiz;
		if (StringUtils.equals(filetype, "10")) {
			try {

				// This check runs on the still-encoded values, not the decoded text. Any non-blank
				// field other than sqlserver rejects a multi-language script, even if that field
				// would decode to nothing. The check does not look at mysql after filtering.
				if (StringUtils.isNotBlank(oracle_encode) || StringUtils.isNotBlank(mysql_encode)
						|| StringUtils.isNotBlank(dm_encode)
						|| StringUtils.isNotBlank(st_encode) || StringUtils.isNotBlank(jc_encode)
						|| StringUtils.isNotBlank(gs_encode) || StringUtils.isNotBlank(pg_encode)) {
					// The exception is caught just below and returned as api_status=false with the
					// message. It never reaches the caller as an exception.
					throw new RuntimeException("多语言脚本只支持SQLSERVER 数据库类型！");
				}
				this.sqlManageBiz.checkMultilLangSql(sqlserver);
			} catch (Exception e) {
				Map<String, Object> apidatas = new HashMap<String, Object>();
				apidatas.put("api_status", false);
				apidatas.put("api_errormsg", "catch exception : " + e.getMessage());

				return apidatas;
			}
		}

		//mysql脚本不做过滤
		sqlserver = this.sqlManageBiz.filterSql(sqlserver, "sqlserver");
		oracle = this.sqlManageBiz.filterSql(oracle, "oracle");
		dm = this.sqlManageBiz.filterSql(dm, "dm");
		st = this.sqlManageBiz.filterSql(st, "st");
		jc = this.sqlManageBiz.filterSql(jc, "jc");
		gs = this.sqlManageBiz.filterSql(gs, "gs");
		pg = this.sqlManageBiz.filterSql(pg, "pg");

		//保存dbtype，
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
		if (StringUtils.isNotBlank(jc)) {
			dbtype += ",5";
		}
		if (StringUtils.isNotBlank(gs)) {
			dbtype += ",6";
		}
		if (StringUtils.isNotBlank(pg)) {
			dbtype += ",7";
		}
		// Every entry is added with a leading comma, so only the first one needs trimming. If no
		// script is present, dbtype stays "".
		if (dbtype.startsWith(",")) {
			dbtype = dbtype.substring(1);
		}

		SqlManageRecord sqlManageRecord = new SqlManageRecord();
		sqlManageRecord.setId(id);
		sqlManageRecord.setFiletype(filetype);
		sqlManageRecord.setDbtype(dbtype);
		sqlManageRecord.setSystemid(systemid);
		sqlManageRecord.setAboutqc(aboutqc);
		sqlManageRecord.setSqlserver(sqlserver);
		sqlManageRecord.setOracle(oracle);
		sqlManageRecord.setMysql(mysql);
		sqlManageRecord.setDm(dm);
		sqlManageRecord.setSt(st);

		sqlManageRecord.setJc(jc);
		sqlManageRecord.setGs(gs);
		sqlManageRecord.setPg(pg);

		sqlManageRecord.setCreater(Util.null2String(user.getEmployeeId()));
		sqlManageRecord.setNote(note);
		// A blank id means a new record. Any other id updates the existing row. Either way the
		// method returns null.
		if (StringUtils.isBlank(id)) {
			todoToolSqlManageInsertCmd(sqlManageRecord, user);
		} else {
			TodoToolSqlManageUpdateCmd(sqlManageRecord, user);
		}

		return null;
	}

}
