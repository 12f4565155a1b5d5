package com.zalmevel.seconddev.cm.service.impl;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.cm.biz.TodoLockBiz;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.browser.bean.BrowserBean;
import com.zalmevel.seconddev.cm.browser.bean.SearchConditionOption;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.component.GrayTestEnvUtil;
import com.zalmevel.seconddev.cm.constants.tool.CustomerSqlFileTypeConstant;
import com.zalmevel.seconddev.cm.entity.Sql;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.cm.from.FormItem;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoResourceService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.DateGroupUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.E10TableDictUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.TodoTaskPackUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontMethodUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontPubUtil;
import com.zalmevel.seconddev.cm.util.UpgradePackageConfigUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {
	private final Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class);
	public static final int SCAN_TYPE_REFERENCE_STANDARD = 1;
	public static final int SCAN_TYPE_ADD_LOG = 2;
	public static final String NewLine = "\r\n";
	public static final char UNDERLINE = '_';
	@Autowired
	private TodoLockBiz lock;
	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	private HrmCommonRpcUtil hrmCommonRpcUtil;
	@Autowired
	private TodoOrmService todoOrmService;
	@Autowired
	private BroserFormItemUtil broserFormItemUtil;
	@Autowired
	private E10ProjectPubUtil e10ProjectPubUtil;
	@Autowired
	private CmRemoteSimpleDataService cmRemoteSimpleDataService;
	@Autowired
	private E10TableDictUtil e10TableDictUtil;
	@Autowired
	private TodoToolFrontMethodUtil todoToolFrontMethodUtil;
	@Autowired
	private SqlManageBiz sqlManageBiz;
	@Autowired
	private TodoResourceService todoResourceService;
	@Autowired
	private GitLabUtil gitLabUtil;
	@Autowired
	private CMConfigComponent cmConfigUtil;
	@Autowired
	private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;
	@Autowired
	private DuoYinDictionary duoYinDictionary;
	@Autowired
	private CommonTransUtil commonTransUtil;
	@Autowired
	private TodoToolFrontPubUtil todoToolFrontPubUtil;
	@Autowired
	private GrayTestEnvUtil grayTestEnvUtil;
	@Autowired
	HrmCommonUtil hrmCommonUtil;
	@Autowired
	CMRemotePassportService cmRemotePassportService;
	@Autowired
	UpgradePackageConfigUtil upgradePackageConfigUtil;
	@Autowired
	TodoTaskPackUtil todoTaskPackUtil;
	@Autowired
	DistributionLockInterface distributionLock;

	@Override
	public Page<Map<String, Object>> getCustomerSqlListDataKey(Page page, Map<String, Object> params) {
		long current = page.getCurrent();
		long pageSize = page.getSize();
		long offset = (current - 1) * pageSize;
		logger.info("current:{},pageSize:{},offset:{}", current, pageSize, offset);
		String filename = Util.null2String(params.get("filename"));
		String dbtype = Util.null2String(params.get("dbtype"));
		String aboutqc = Util.null2String(params.get("aboutqc"));
		String rel_customer = Util.null2String(params.get("rel_customer"));
		String creater = Util.null2String(params.get("creater"));
		if(creater==null||"".equals(creater)){
			creater = Util.null2String(TenantRpcContext.getEmployeeIdLong());
		}
		String filetype = Util.null2String(params.get("filetype"));
		String createdate = Util.null2String(params.get("createdate"));
		String systemid = Util.null2String(params.get("systemid"));

		String backfields = " *";
		String sqlWhere = " status = '0' ";
		// backslashes and quotes in the values are escaped so they stay inside the SQL literals
		if(StringUtil.isNotNullAndEmpty(filename)){
			sqlWhere += " and filename like '%"+escapeSqlLiteral(filename)+"%' ";
		}
		if(StringUtil.isNotNullAndEmpty(dbtype)){
			sqlWhere += " and dbtype like '%"+escapeSqlLiteral(dbtype)+"%' ";
		}
		if(StringUtil.isNotNullAndEmpty(aboutqc)){
			sqlWhere += " and aboutqc like '%"+escapeSqlLiteral(aboutqc)+"%' ";
		}
		if(StringUtil.isNotNullAndEmpty(creater)){
			if(creater.indexOf(",")>0){
				sqlWhere += " and creater in ('"+escapeSqlLiteral(creater).replace(",", "','")+"')";
			}else{
				sqlWhere += " and creater = '"+escapeSqlLiteral(creater)+"' ";
			}
		}
		if(StringUtil.isNotNullAndEmpty(rel_customer)){
			sqlWhere += " and rel_customer = '"+escapeSqlLiteral(rel_customer)+"' ";
		}
		if(StringUtil.isNotNullAndEmpty(filetype)){
			sqlWhere += " and filetype = '"+escapeSqlLiteral(filetype)+"' ";
		}
		if(StringUtil.isNotNullAndEmpty(systemid)){
			sqlWhere += " and systemid like '%"+escapeSqlLiteral(systemid)+"%' ";
		}
		if(StringUtil.isNotNullAndEmpty(createdate)){
			// 判断是不是区间
			String[] vv = new String[] {};
			String createdataarr = "["+createdate+"]";
			try {
				vv = DateGroupUtil.getDateGroupScope(createdataarr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if(StringUtil.isNotNullAndEmpty(vv[0])) {
				sqlWhere += " and convert(datetime,createdate,120) >=  '"+escapeSqlLiteral(vv[0])+"' ";
			}
			if(StringUtil.isNotNullAndEmpty(vv[1])) {
				sqlWhere += " and convert(datetime,createdate,120) <  '"+escapeSqlLiteral(vv[1])+"' ";
			}

		}
		Sql sql = new Sql("*", sqlWhere, "uf_cm_CustomerSql_Record", "id", "id", "desc", "true");
		String selectSql=sql.getSql();
		String selectSql0=selectSql;
		if (offset > 0) {
			selectSql= selectSql + " limit " + offset + "," + pageSize;
		}
		else {
			selectSql= selectSql + " limit " + pageSize;
		}
		logger.info("sql:{}",sql);
		List<Map<String,Object>> mapList = cmDataQueryUtil.ebQueryList(selectSql);
		page.setRecords(convertDatas_CustomerSqlList(mapList));
		String countSql = "select count(*) total  from ("+selectSql0+") t";
		// 执行查询
		Map<String,Object> map = cmDataQueryUtil.ebQueryOne(countSql);
		if(map != null && map.size()>0) {
			page.setTotal(Util.getLongValue(Util.null2String(map.get("total")),0));
		}
		else {
			page.setTotal(0);
		}
		return page;
	}

	private static String escapeSqlLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 脚本列表数据处理：文件类型转文本、创建人转姓名、id转字符串
	 */
	private List<Map<String, Object>> convertDatas_CustomerSqlList(List<Map<String, Object>> datas) {
		List<Map<String, Object>> rstdatas = new ArrayList<Map<String, Object>>();

		for (Map<String, Object> m : datas) {
			Map<String, Object> tmpdata = new HashMap<String, Object>();
			for (String key : m.keySet()) {

				if ("filetype".equalsIgnoreCase(key)) {
					// 文件类型,0：权限类1：标签类2：菜单类3：其他
					Object type_tmp = m.get(key);
					if (type_tmp != null) {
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
						tmpdata.put("filetypeText", m.get(key));
					}
				} else if ("creater".equalsIgnoreCase(key)) {
					Object emp = m.get(key);
					if (emp != null && !"".equals(String.valueOf(emp))) {
						try {
							Long empid = Long.parseLong(String.valueOf(emp).split("\\.")[0]);
							String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
							tmpdata.put(key, name);
						} catch (Exception e) {
							tmpdata.put(key, m.get(key));
							logger.error("creater:" + m.get(key) + " " + e.getMessage(), e);
						}
					} else {
						tmpdata.put(key, m.get(key));
					}

				}
				else if ("id".equalsIgnoreCase(key)) {
					Object idp = m.get(key);
					if (idp != null && !"".equals(String.valueOf(idp))) {
						try {
							tmpdata.put(key, Util.null2String(idp));
						} catch (Exception e) {
							tmpdata.put(key, m.get(key));
							logger.error("id:" + m.get(key) + " " + e.getMessage(), e);
						}
					}else{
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

	/**
	 * 获取脚本列表高级查询条件
	 */
	@Override
	public Map<String, Object> getCustomerSqlSearchConditionItems(Map<String, Object> params, SimpleEmployee user) {
		Map<String, Object> apidatas = new HashMap<String, Object>();

		List<FormItem> searchitems = new ArrayList<FormItem>();

		FormItem fi_filename = new FormItem("INPUT", new String[]{"filename"}, "文件名", "", 2);
		searchitems.add(fi_filename);

		FormItem fi_aboutqc = new FormItem("INPUT", new String[]{"aboutqc"}, "相关QC", "", 2);
		searchitems.add(fi_aboutqc);

		FormItem fi_filetype = new FormItem("SELECT", new String[]{"filetype"}, "脚本类型", "", 2);
		List<SearchConditionOption> options_filetype = new ArrayList<SearchConditionOption>();
		options_filetype.add(new SearchConditionOption("00", CustomerSqlFileTypeConstant.getName("00")));
		options_filetype.add(new SearchConditionOption("01", CustomerSqlFileTypeConstant.getName("01")));
		options_filetype.add(new SearchConditionOption("02", CustomerSqlFileTypeConstant.getName("02")));
		options_filetype.add(new SearchConditionOption("03", CustomerSqlFileTypeConstant.getName("03")));
		fi_filetype.setOptions(options_filetype);
		searchitems.add(fi_filetype);

		FormItem fi_rel_customer = new FormItem("BROWSER", new String[]{"rel_customer"}, "相关客户", "", 2);
		BrowserBean bb_rel_customer = new BrowserBean("7", "选择客户");
		bb_rel_customer.setIsSingle(false);
		fi_rel_customer.setBrowserConditionParam(bb_rel_customer);
		searchitems.add(fi_rel_customer);

		FormItem fi_dbtype = new FormItem("SELECT", new String[]{"dbtype"}, "数据库类型", "", 2);
		List<SearchConditionOption> options_dbtype = new ArrayList<SearchConditionOption>();
		options_dbtype.add(new SearchConditionOption("0", "SQLServer"));
		options_dbtype.add(new SearchConditionOption("1", "Oracle"));
		options_dbtype.add(new SearchConditionOption("2", "Mysql"));
		options_dbtype.add(new SearchConditionOption("3", "DM"));
		options_dbtype.add(new SearchConditionOption("4", "ST"));
		options_dbtype.add(new SearchConditionOption("5", "JC"));
		fi_dbtype.setOptions(options_dbtype);
		searchitems.add(fi_dbtype);

		FormItem fi_creater = new FormItem("BROWSER", new String[]{"creater"}, "创建人", "", 2);
		BrowserBean bb_creater = new BrowserBean("17", "选择人员");
		bb_creater.setIsSingle(false);
		List<Map<String, Object>> replaceDatas = new ArrayList<Map<String, Object>>();
		Map<String, Object> rd = new HashMap<String, Object>();
		rd.put("id", user.getEmployeeId() + "");
		rd.put("name", hrmCommonRpcUtil.getHrmEmployeeName(Util.getLongValue((user.getEmployeeId()+""))));
		replaceDatas.add(rd);
		bb_creater.setReplaceDatas(replaceDatas);
		fi_creater.setBrowserConditionParam(bb_creater);
		searchitems.add(fi_creater);

		FormItem fi_createdate = new FormItem("DATE", new String[]{"createdate"}, "创建时间", "", 2);
		searchitems.add(fi_createdate);

		//可以定义多个conditionBase
		Map<String, Object> conditionBase = new HashMap<String, Object>();
		conditionBase.put("defaultshow", true);
		conditionBase.put("title", "");
		conditionBase.put("items", searchitems);

		List<Object> conditions = new ArrayList<Object>();
		conditions.add(conditionBase);

		apidatas.put("conditioninfo", conditions.toArray());
		return apidatas;
	}

}
