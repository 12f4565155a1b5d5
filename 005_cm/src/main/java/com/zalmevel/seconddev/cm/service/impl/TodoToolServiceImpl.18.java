package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.cm.entity.Sql;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.DateGroupUtil;
import com.zalmevel.seconddev.cm.util.OrmUtil;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 待办小工具 服务实现类
 * </p>
 *
 */
@Service
public class TodoToolServiceImpl implements TodoToolService {

	private final  Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class) ;

	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	HrmCommonUtil hrmCommonUtil;

	@Override
	public Page<Map<String, Object>> getKBEnvListDataKey(Page page, Map<String, Object> params, SimpleEmployee user) throws Exception {

		long current = page.getCurrent();
		long pageSize = page.getSize();
		// A page is 1-based, so with current=3 and size=20 the offset is 40. When the offset is 0
		// (page 1), the query uses the single-argument limit instead.
		long offset = (current - 1) * pageSize;
		String tablename = "formtable_main_2465";
		logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

		String fwqip = Util.null2String(params.get("sysPathId"));
		String xnjmc = Util.null2String(params.get("xnjmc"));
		// This value is read but not used as a filter.
		Util.null2String(params.get("khmc" ));
		String sqr   = Util.null2String(params.get("sqr"  ));
		String jhsyjzrq = Util.null2String(params.get("data3"));

		String backfields = " * ";
		String orderBy = "id";
		String sqlsortway = "desc";
		String sqlWhere = " (xnjhszt IS NULL OR xnjhszt <> 1) AND (xnjmc IS NOT NULL AND xnjmc <> '') ";

		if (StringUtil.isNotNullAndEmpty(fwqip)) {
			sqlWhere += " and fwqip like '%" + escapeSql(fwqip) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(xnjmc)) {
			sqlWhere += " and xnjmc like '%" + escapeSql(xnjmc) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(sqr)) {
			sqlWhere += " and sqr like '%" + escapeSql(sqr) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(jhsyjzrq)) {
			// A comma-joined date value such as "a,b" is split and re-serialised as a JSON array,
			// because that is the form getDateGroupScope accepts.
			String[] dateArr = jhsyjzrq.split(",");
			net.sf.json.JSONArray jsonarray = net.sf.json.JSONArray.fromObject(dateArr);
			String[] vv = DateGroupUtil.getDateGroupScope(jsonarray.toString());
			if(StringUtil.isNotNullAndEmpty(vv[0])) {
				// The == test compares references, so a branch only matches if getDBType returns
				// the same interned literal. When neither branch matches, the date bound is
				// silently dropped.
				if (OrmUtil.getDBType() == "sqlserver") {
					sqlWhere += " and jhsyjzrq >=  '" + escapeSql(vv[0]) + "' ";
				}else if(OrmUtil.getDBType() == "oracle"){
					sqlWhere += " and jhsyjzrq >=  to_date('" + escapeSql(vv[0]) + "','yyyy-mm-dd')";
				}
			}

			if(StringUtil.isNotNullAndEmpty(vv[1])){
				if (OrmUtil.getDBType() == "sqlserver"){
					sqlWhere += " and jhsyjzrq <  '" + escapeSql(vv[1]) + "' ";
				}else if(OrmUtil.getDBType() == "oracle"){
					sqlWhere += " and jhsyjzrq <  to_date('" + escapeSql(vv[1]) + "','yyyy-mm-dd')";
				}
			}
		}

		Sql sql = new Sql(backfields, sqlWhere, tablename, orderBy, "id", sqlsortway, "true");
		String sql1 = sql.getSql();

		// The unpaged SQL is kept so the count below covers every matching row, not just the
		// current page.
		String sql0 = sql1;

		if (offset > 0) {
			sql1 += " limit " + offset + "," + pageSize;
		} else {
			sql1 += " limit " + pageSize;
		}
		logger.info("sql1:{}", sql1);

		List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(sql1);
		logger.info("mapList:{}", JSON.toJSONString(mapList));
		page.setRecords(mapList);

		// The total comes from wrapping the unpaged query as a subquery. A missing or empty result
		// row gives a total of 0.
		sql1 = "select count(*) total  from (" + sql0 + ") t";

		Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql1);
		if (map != null && map.size() > 0) {
			page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0L));
		} else {
			page.setTotal(0L);
		}
		return page;
	}

	@Override
	public Page<Map<String, Object>> getSVNBranchEnvListDataKey(Page page, Map<String, Object> params, SimpleEmployee user) throws Exception {

		long current = page.getCurrent();
		long pageSize = page.getSize();
		long offset = (current - 1) * pageSize;
		logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

		String fwqip = Util.null2String(params.get("fwqip"));
		String xnjmc = Util.null2String(params.get("xnjmc"));
		String sqr = Util.null2String(params.get("sqr"));
		String planEndDate = Util.null2String(params.get("planEndDate"));

		String tablename = "formtable_main_1340";
		// Rows whose sqr equals the caller's employee id get -1 and sort first in ascending
		// userOrder; all other rows get 1.
		Long uid = user.getEmployeeId();
		// 根据当前用户是否为申请人排序
		String backfields = " *, ( CASE WHEN sqr = " + uid +  " THEN -1  ELSE 1 END ) userOrder ";
		String orderBy = "userOrder";
		String sqlsortway = "asc";
		String sqlWhere = " xnjzt = 0 and xnjmc is not null and xnjmc <> '' ";

		if (StringUtil.isNotNullAndEmpty(fwqip)) {
			sqlWhere += " and fwqip like '%" + escapeSql(fwqip) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(xnjmc)) {
			sqlWhere += " and xnjmc like '%" + escapeSql(xnjmc) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(sqr)) {
			sqlWhere += " and sqr like '%" + escapeSql(sqr) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(planEndDate)) {
			String[] dateArr = planEndDate.split(",");
			net.sf.json.JSONArray jsonarray = net.sf.json.JSONArray.fromObject(dateArr);
			String[] vv = DateGroupUtil.getDateGroupScope(jsonarray.toString());
			if(StringUtil.isNotNullAndEmpty(vv[0])) {
				if (OrmUtil.getDBType() == "sqlserver") {
					sqlWhere += " and planEndDate >=  '" + escapeSql(vv[0]) + "' ";
				}else if(OrmUtil.getDBType() == "oracle"){
					sqlWhere += " and planEndDate >=  to_date('" + escapeSql(vv[0]) + "','yyyy-mm-dd')";
				}
			}

			if(StringUtil.isNotNullAndEmpty(vv[1])){
				if (OrmUtil.getDBType() == "sqlserver"){
					sqlWhere += " and planEndDate <  '" + escapeSql(vv[1]) + "' ";
				}else if(OrmUtil.getDBType() == "oracle"){
					sqlWhere += " and planEndDate <  to_date('" + escapeSql(vv[1]) + "','yyyy-mm-dd')";
				}
			}
		}

		Sql sql = new Sql(backfields, sqlWhere, tablename, orderBy, "id", sqlsortway, "true");
		String sql1 = sql.getSql();
		String sql0 = sql1;

		if (offset > 0) {
			sql1 += " limit " + offset + "," + pageSize;
		} else {
			sql1 += " limit " + pageSize;
		}
		logger.info("sql1:{}", sql1);

		List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(sql1);
		logger.info("mapList:{}", JSON.toJSONString(mapList));
		page.setRecords(mapList);

		sql1 = "select count(*) total  from (" + sql0 + ") t";

		Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql1);
		if (map != null && map.size() > 0) {
			page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0L));
		} else {
			page.setTotal(0L);
		}

		return page;
	}

	@Override
	public Page<Map<String, Object>> getStandardTestEnvListDataKey(Page page, Map<String, Object> params, SimpleEmployee user) throws Exception {
		long current = page.getCurrent();
		long pageSize = page.getSize();
		long offset = (current - 1) * pageSize;
		logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

		String yymc = Util.null2String(params.get("yymc"));
		String hjfl = Util.null2String(params.get("hjfl"));
		String yyfwdz = Util.null2String(params.get("yyfwdz"));

		String tablename = "uf_bzcshjcx";
		String backfields = " * ";
		String orderBy = "id";
		String sqlsortway = "asc";
		String sqlWhere = " hjfl = 2 or hjfl = 3 ";
		// This line overwrites the previous assignment, so the hjfl = 2 or 3 condition is never
		// applied and 1=1 starts the chain of and-filters.
		sqlWhere = " 1=1 ";

		if (StringUtil.isNotNullAndEmpty(yymc)) {
			sqlWhere += " and yymc like '%" + escapeSql(yymc) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(hjfl)) {
			sqlWhere += " and hjfl like '%" + escapeSql(hjfl) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(yyfwdz)) {
			// The yyfwdz parameter filters on the sqr column.
			sqlWhere += " and sqr like '%" + escapeSql(yyfwdz) + "%' ";
		}


		Sql sql = new Sql(backfields, sqlWhere, tablename, orderBy, "id", sqlsortway, "true");
		String sql1 = sql.getSql();
		String sql0 = sql1;

		if (offset > 0) {
			sql1 += " limit " + offset + "," + pageSize;
		} else {
			sql1 += " limit " + pageSize;
		}
		logger.info("sql1:{}", sql1);

		// The standard test environment, SQL manage and SQL log tables are queried through the eb
		// query methods, while the other lists use the workflow query methods.
		List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql1);
		page.setRecords(maps);

		sql1 = "select count(*) total  from (" + sql0 + ") t";

		Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql1);
		if (map != null && map.size() > 0) {
			page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0L));
		} else {
			page.setTotal(0L);
		}
		return page;
	}

	@Override
	public Page<Map<String, Object>> getGTEnvListDataKey(Page page, Map<String, Object> params, SimpleEmployee user) throws Exception {

		long current = page.getCurrent();
		long pageSize = page.getSize();
		long offset = (current - 1) * pageSize;
		logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

		String tablename = "formtable_main_3437";

		// Unlike the SVN branch list, this method compares sqr against user.getUid() rather than
		// getEmployeeId().
		Long uid = user.getUid();
		// 根据当前用户是否为申请人排序
		String backfields = " *, ( CASE WHEN sqr = " + uid +  " THEN -1  ELSE 1 END ) userOrder ";
		String orderBy = "userOrder";
		String sqlsortway = "asc";
		String sqlWhere = " hjzt = 1 ";

        String sqr = Util.null2String(params.get("sqr"));
        String xmmc = Util.null2String(params.get("xmmc"));
        String fwqip = Util.null2String(params.get("fwqip"));
		if (StringUtil.isNotNullAndEmpty(fwqip)) {
			sqlWhere += " and fwqip like '%" + escapeSql(fwqip) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(sqr)) {
			sqlWhere += " and sqr like '%" + escapeSql(sqr) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(xmmc)) {
			// The project name is matched exactly, while the other text filters match substrings
			// with like.
			sqlWhere += " and xmmc = '" + escapeSql(xmmc) + "' ";
		}

		Sql sql = new Sql(backfields, sqlWhere, tablename, orderBy, "id", sqlsortway, "true");
		String sql1 = sql.getSql();
		String sql0 = sql1;

		if (offset > 0) {
			sql1 += " limit " + offset + "," + pageSize;
		} else {
			sql1 += " limit " + pageSize;
		}
		logger.info("sql1:{}", sql1);

		List<Map<String, Object>> maps = cmDataQueryUtil.workflowQueryList(sql1);
		page.setRecords(maps);

		sql1 = "select count(*) as total from (" + sql0 + ") t";

		Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql1);
		if (map != null && map.size() > 0) {
			page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0L));
		} else {
			page.setTotal(0L);
		}

		return page;

	}

	@Override
	public Page<Map<String, Object>> getSqlManageListDataKey(Page page, Map<String, Object> params) throws Exception {

		long current = page.getCurrent();
		long pageSize = page.getSize();
		long offset = (current - 1) * pageSize;
		logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

		String filename = Util.null2String(params.get("filename"));
		logger.info("filename:{}", filename);
		String dbtype = Util.null2String(params.get("dbtype"));
		logger.info("dbtype:{}", dbtype);
		String aboutqc = Util.null2String(params.get("aboutqc"));
		logger.info("aboutqc:{}", aboutqc);
		String creater = Util.null2String(params.get("creater"));
		// When no creater filter is given, the list is limited to the caller's own records.
		// Util.null2String already turns a missing value into "", so the null test never fires.
		if (creater == null || "".equals(creater)) {
			creater = TenantRpcContext.getEmployeeIdLong() + "";
		}
		String filetype = Util.null2String(params.get("filetype"));
		String createdate = Util.null2String(params.get("createdate"));
		logger.info("createdate:{}", createdate);
		String systemid = Util.null2String(params.get("systemid"));
		String note = Util.null2String(params.get("note"));
		logger.info("note:{}", note);

		String backfields = "id,filename,filetype,aboutqc,creater,systemid,note,dbType";
		String sqlWhere = " status = '0' ";

		if (StringUtil.isNotNullAndEmpty(filename)) {
			sqlWhere += " and filename like '%" + escapeSql(filename) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(dbtype)) {
			sqlWhere += " and dbtype like '%" + escapeSql(dbtype) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(aboutqc)) {
			sqlWhere += " and aboutqc like '%" + escapeSql(aboutqc) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(creater)) {
			// indexOf > 0 means a leading comma, as in ",12", is not treated as a list and is
			// matched whole by the equality branch. "12,34" becomes creater in ('12','34'), with
			// each id trimmed and escaped.
			if (creater.indexOf(",") > 0) {
				StringBuilder createrList = new StringBuilder();
				for (String c : creater.split(",")) {
					if (createrList.length() > 0) {
						createrList.append(",");
					}
					createrList.append("'").append(escapeSql(c.trim())).append("'");
				}
				sqlWhere += " and creater in (" + createrList + ")";
			} else {
				sqlWhere += " and creater = '" + escapeSql(creater) + "' ";
			}
		}

		if (StringUtil.isNotNullAndEmpty(filetype)) {
			sqlWhere += " and filetype = '" + escapeSql(filetype) + "' ";
		}

		if (StringUtil.isNotNullAndEmpty(systemid)) {
			sqlWhere += " and systemid like '%" + escapeSql(systemid) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(note)) {
			sqlWhere += " and note like '%" + escapeSql(note) + "%' ";
		}

		if (StringUtil.isNotNullAndEmpty(createdate)) {
			// createdate is wrapped in brackets to form a JSON array string for getDateGroupScope,
			// which returns the start in vv[0] and the end in vv[1]. Either bound may be empty,
			// and an empty bound is skipped.
			String createdataarr = "[" + createdate + "]";
			String[] vv = DateGroupUtil.getDateGroupScope(createdataarr);

			if (StringUtil.isNotNullAndEmpty(vv[0])) {
				// convert(datetime, ..., 120) is SQL Server syntax and is applied here whatever
				// OrmUtil.getDBType reports, unlike the date filters in the environment lists.
				sqlWhere += " and convert(datetime,createdate,120) >=  '" + escapeSql(vv[0]) + "' ";
			}

			if (StringUtil.isNotNullAndEmpty(vv[1])) {
				sqlWhere += " and convert(datetime,createdate,120) <  '" + escapeSql(vv[1]) + "' ";
			}
		}

		Sql sql = new Sql(backfields, sqlWhere, "uf_TODO_TOOL_SqlManage_Record", "id", "id", "desc", "true");
		String sql1 = sql.getSql();
		String sql0 = sql1;

		if (offset > 0) {
			sql1 += " limit " + offset + "," + pageSize;
		} else {
			sql1 += " limit " + pageSize;
		}
		logger.info("sql1:{}", sql1);

		List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql1);
		// Rows are passed through convertDatas_sqlManageList so the list shows filetype labels and
		// creator names in place of raw values.
		page.setRecords(convertDatas_sqlManageList(maps));

		sql1 = "select count(*) total  from (" + sql0 + ") t";

		Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql1);
		if (map != null && map.size() > 0) {
			page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0L));
		} else {
			page.setTotal(0L);
		}

		return page;
	}

	/**
	 * 转义 SQL 字符串字面量中的反斜杠与单引号
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first and quotes second; reversing the order would double the
		// backslashes again. For example, O'Brien\x becomes O''Brien\\x. A null input returns
		// null, and callers only pass non-empty values.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

    /**
     * 转换展示类型
     */
	private List<Map<String, Object>> convertDatas_sqlManageList(List<Map<String, Object>> datas) {

		List<Map<String, Object>> rstdatas = new ArrayList<>();
		for (Map<String, Object> m : datas) {
			Map<String, Object> tmpdata = new HashMap<>();
			for (String key : m.keySet()) {
				if ("filetype".equals(key)) {
					// 权限，标签，菜单，其他
					Object type_tmp = m.get(key);
					if (type_tmp != null) {
						// A filetype value that is not numeric defaults to 99, so it falls into
						// the last branch along with any code outside 0 to 3.
						int t = Util.getIntValue(Util.null2String(type_tmp), 99);
						if (t == 0) {
							tmpdata.put(key, m.get(key));
							tmpdata.put("filetypeText", "权限类");
						} else if (t == 1) {
							tmpdata.put(key, m.get(key));
							tmpdata.put("filetypeText", "标签类");
						} else if (t == 2) {
							tmpdata.put(key, m.get(key));
							tmpdata.put("filetypeText", "菜单类");
						} else if (t == 3) {
							tmpdata.put(key, m.get(key));
							tmpdata.put("filetypeText", "其他");
						} else {
							tmpdata.put(key, m.get(key));
							tmpdata.put("filetypeText", "多语言格式(非标签)");
						}
					} else {
						tmpdata.put(key, m.get(key));
						// When filetype is null, filetypeText is also set to null, so the key is
						// still present.
						tmpdata.put("filetypeText", m.get(key));
					}

				} else if ("id".equalsIgnoreCase(key)) {
					Object idp = m.get(key);
					if (idp != null && !"".equals(String.valueOf(idp))) {
						try {
							String idtmp = Util.null2String(idp);
							tmpdata.put(key, idtmp);

						} catch (Exception e) {
							tmpdata.put(key, m.get(key));
							logger.error("creater:" + m.get(key) + " " + e.getMessage(), e);
						}
					} else {
						tmpdata.put(key, m.get(key));
					}
				} else if ("creater".equals(key)) {
					//创建人
					Object emp = m.get(key);
					if (emp != null && !"".equals(String.valueOf(emp))) {
						try {
							// Creator ids may come back from the query as decimals such as
							// "1234.0", so only the part before the first dot is parsed; "1234.0"
							// becomes 1234L.
							Long empid = Long.parseLong(String.valueOf(emp).split("\\.")[0]);
							// Any failure here, whether a non-numeric id or a lookup returning
							// null, falls into the catch, which keeps the raw id so a single bad
							// row does not fail the whole page.
							String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
							tmpdata.put(key, name);
						} catch (Exception e) {
							tmpdata.put(key, m.get(key));
							logger.error("creater:" + m.get(key) + " " + e.getMessage(), e);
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
	public Page<Map<String, Object>> getE10SqlLogListDataKey(Page page, Map<String, Object> params) throws Exception {
		long current = page.getCurrent();
		long pageSize = page.getSize();
		long offset = (current - 1) * pageSize;
		logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);

		String backfields = " *";
		String filename = Util.null2String(params.get("filename"));
		logger.info("filename:{}", filename);
		String userid = Util.null2String(params.get("userid"));
		// As with the SQL manage list, a blank userid falls back to the current employee, so this
		// filter is always applied. The createdate and operatetype values are read and logged but
		// not used in the where clause.
		if (userid == null || "".equals(userid)) {
			userid = TenantRpcContext.getEmployeeIdLong() + "";
		}
		logger.info("userid:{}", userid);
		String createdate = Util.null2String(params.get("createdate"));
		logger.info("createdate:{}", createdate);
		String operatetype = Util.null2String(params.get("operatetype"));
		logger.info("operatetype:{}", operatetype);

		String sqlWhere = " 1=1 ";

		if (StringUtil.isNotNullAndEmpty(filename)) {
			sqlWhere += " and rel_filename = '" + escapeSql(filename) + "' ";
		}

		if (StringUtil.isNotNullAndEmpty(userid)) {
			sqlWhere += " and creator = '" + escapeSql(userid) + "' ";
		}

		Sql sql = new Sql("*", sqlWhere, "uf_TODO_TOOL_E10Sql_Log", "id", "id", "desc", "true");
		String sql1 = sql.getSql();
		String sql0 = sql1;

		if (offset > 0) {
			sql1 += " limit " + offset + "," + pageSize;
		} else {
			sql1 += " limit " + pageSize;
		}
		logger.info("sql1:{}", sql1);

		List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql1);
		page.setRecords(convertDatas_E10SqlLogList(maps));

		sql1 = "select count(*) total  from (" + sql0 + ") t";

		Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql1);
		if (map != null && map.size() > 0) {
			page.setTotal(Util.getLongValue(Util.null2String(map.get("total")), 0L));
		} else {
			page.setTotal(0L);
		}

		return page;
	}
}
