package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Maps;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.mybatis.crypto.handler.EncodingUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.biz.TodoLockBiz;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.browser.bean.BrowserBean;
import com.zalmevel.seconddev.cm.browser.bean.SearchConditionOption;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.component.GrayTestEnvUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.CustomerSqlFileTypeConstant;
import com.zalmevel.seconddev.cm.constants.tool.DbFieldTypeConstant;
import com.zalmevel.seconddev.cm.constants.tool.E10SqlFileTypeConstant;
import com.zalmevel.seconddev.cm.constants.tool.StandardTestEnvTypeConstant;
import com.zalmevel.seconddev.cm.constants.tool.TodoE10BranchEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontEnvOperateEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubModifyTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubStatusEnum;
import com.zalmevel.seconddev.cm.constants.tool.ViewAttrConstant;
import com.zalmevel.seconddev.cm.entity.Sql;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlLog;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlRecord;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlSerialNumber;
import com.zalmevel.seconddev.cm.entity.tool.DbField;
import com.zalmevel.seconddev.cm.entity.tool.DbIndex;
import com.zalmevel.seconddev.cm.entity.tool.DbTable;
import com.zalmevel.seconddev.cm.entity.tool.DbTableLog;
import com.zalmevel.seconddev.cm.entity.tool.E10SqlLog;
import com.zalmevel.seconddev.cm.entity.tool.E10SqlRecord;
import com.zalmevel.seconddev.cm.entity.tool.EM7Resource;
import com.zalmevel.seconddev.cm.entity.tool.ESearchResource;
import com.zalmevel.seconddev.cm.entity.tool.GrayTestEnvResource;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageLog;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageRecord;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageSerialNumber;
import com.zalmevel.seconddev.cm.entity.tool.TodoFrontPubLog;
import com.zalmevel.seconddev.cm.entity.tool.VMInfoVO;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.cm.from.FormItem;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoResourceService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.DateGroupUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.E10TableDictUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.HttpUtil;
import com.zalmevel.seconddev.cm.util.OrmUtil;
import com.zalmevel.seconddev.cm.util.SqlInnerParser;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.TodoTaskPackUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontMethodUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontPubUtil;
import com.zalmevel.seconddev.cm.util.UpgradePackageConfigUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.tool.SDKSynchVO;
import com.zalmevel.seconddev.cm.vo.tool.SqlFolderVO;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 待办小工具 服务实现类
 * </p>
 *
 * Service behind the to-do tool pages. Every public method returns an api-style map where
 * api_status false plus api_errormsg signals failure, instead of throwing.
 * Fills in the search-condition form items and layouts for several tool pages.
 */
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
	//远程数据服务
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

    @Override
    public Map<String, Object> saveFrontEndPubLog(Map<String, Object> params, SimpleEmployee user) {
        boolean isTest = true;
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);

        try {
            //获取参数
            String id = Util.null2String(params.get("id"));
            String kbVersion = Util.null2String(params.get("kb_version"));
            String branch_id = Util.null2String(params.get("branch_id"));
            String branchName = null;
            if (StringUtils.equals("1", branch_id)) {
                branchName = "develop";
            } else if (StringUtils.equals("2", branch_id)) {
                branchName = "weaRelease";
            } else {
                branchName = "weaRelease";
            }
            String custormerId = Util.null2String(params.get("rel_customer"));
            String modifyNote = Util.null2String(params.get("modify_note"));
            String effectNote = Util.null2String(params.get("effect_note"));
            String projectId = Util.null2String(params.get("project_id"));
            int operateType = Util.getIntValue(params.get("operate_type") + "");
            int modifyType = Util.getIntValue(params.get("modify_type") + "");
            String dependencyIds = Util.null2String(params.get("dependency"));
            String ori_commit_hash = Util.null2String(params.get("ori_commit_hash"));
            String projectName = todoToolFrontPubUtil.getProjectName(projectId);

            SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
            Long createUserid = currentUser.getEmployeeId();

            TodoFrontEnvOperateEnum todoFrontEnvOperateEnum = TodoFrontEnvOperateEnum.getByCode(operateType);

            // 每个依赖生成一条发版记录，统一在后面逐条发布
            List<TodoFrontPubLog> frontPubLogList = new ArrayList<>();

            String jobName = "";
            String dependency_name = "";
            Map<String, String> projectIdToNameMap = new HashMap<>();
            Date currentDate = new Date();
            if (todoFrontEnvOperateEnum == TodoFrontEnvOperateEnum.JAR_PUBLISH) {
                Map<String, Integer> jarPubLimitMap = queryJarPubTimeLimitMap();
                String currentDateStr = DateUtil.parseDateToStr(currentDate, "yyyy-MM-dd");
                Date tomorrowDate = DateUtil.addDate(currentDate, 0, 0, 1, 0, 0, 0, 0);
                String tomorrowDateStr = DateUtil.parseDateToStr(tomorrowDate, "yyyy-MM-dd");
                String[] dependencyIdsArr = dependencyIds.split(",");
                int depdencyAmont = dependencyIdsArr.length;
                // 无历史发版记录时的起始版本号
                String versionSuffix = ".RELEASE";
                String startVersion = "2.2.10" + versionSuffix;
                if (StringUtils.equals(branchName, TodoE10BranchEnum.develop.name())) {
                    versionSuffix = ".develop";
                    startVersion = "1.5.21" + versionSuffix;
                }
                logger.info("dependencyIdsArr:{}", JSON.toJSONString(dependencyIdsArr));
                for (String dependency : dependencyIdsArr) {
                    long dependencyId = Long.parseLong(dependency.trim());
                    String queryProjectNameSql = "select t1.id,t1.wfwmc,t2.byscjarmc from uf_wfwlb t1 join uf_wfwlb_dt1 t2 on t2.FORM_DATA_ID =t1.id where t2.id = " + dependencyId;
                    logger.info("queryProjectNameSql:{}", queryProjectNameSql);
                    Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queryProjectNameSql);
                    logger.info("map:{}", JSON.toJSONString(map));
                    if (map != null) {
                        projectName = Util.null2String(map.get("wfwmc"));
                        projectId = Util.null2String(map.get("id"));
                        projectIdToNameMap.put(projectId + "", projectName);
                        dependency_name = Util.null2String(map.get("byscjarmc"));
                    }
                    if (Util.null2String(projectName).startsWith("weapp-")) {
                        throw new RuntimeException("项目：" + projectName + ",为前端项目，不允许执行此操作！");
                    }
                    int times = 0;
                    String countSql = "select count(1) times from uf_todo_front_pub_log where project_id = '" + projectId + "' and branch_name = '" + branchName + "' and dependency_name = '" + dependency_name + "'" +
                            " and (status = 0 or status = 1) and create_time >= '" + currentDateStr + "' and create_time< '" + tomorrowDateStr + "'";
                    logger.info("countSql:{}", countSql);
                    Map<String, Object> map2 = cmDataQueryUtil.ebQueryOne(countSql);
                    if (map2 != null) {
                        times = Util.getIntValue(map2.get("times") + "");
                    }
                    //判断当前项目当天是否还能发布
                    Integer jarPubLimitTimes = jarPubLimitMap.get(dependency_name);
                    logger.info("jarPubLimitTimes:{}", jarPubLimitTimes);
                    if (StringUtils.equals(branchName, "weaRelease")) {
                        if (jarPubLimitMap.containsKey(dependency_name) && (times >= jarPubLimitTimes)) {
                            throw new RuntimeException("jar包:" + dependency_name + "当天已发版次数:" + times + ",已达当天限制次数：" + jarPubLimitTimes);
                        }
                    }
                    String jarVersion = "";
                    String lastJarVersion = "";
                    String rel_requestid = "";
                    String querySql = "select jar_version,rel_requestid,status from uf_todo_front_pub_log where project_id = '" + projectId + "' and branch_name = '" + branchName + "' and status!=-1 and dependency_name = '" + dependency_name + "' order by id desc LIMIT 1";
                    logger.info("querySql:{}", querySql);
                    Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(querySql);
                    if (map1 != null) {
                        lastJarVersion = Util.null2String(map1.get("jar_version"));
                        rel_requestid = Util.null2String(map1.get("rel_requestid"));
                        int status = Util.getIntegerPart(map1.get("status"));
                        //防重复点击
                        status--;
                        logger.info("status:{}", status);
                        if (!isTest) {
                            if (TodoFrontPubStatusEnum.RUNNING.getCode() == status) {
                                throw new RuntimeException("当前项目正在发版中请勿重复点击！");
                            }
                        }
                        if (!lastJarVersion.equals("")) {
                            jarVersion = e10ProjectPubUtil.addVersion(lastJarVersion, modifyType) + versionSuffix;
                        }
                    }
                    if (jarVersion.equals("")) {
                        jarVersion = startVersion;
                    }
                    int[] versionArr = e10ProjectPubUtil.parseVersion(jarVersion);
                    int destructiveVersion = versionArr[0];
                    int demandVersion = versionArr[1];
                    int bugVersion = versionArr[2];

                    TodoFrontPubLog todoFrontPubLog = new TodoFrontPubLog();
                    //生成uuid
                    String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                    todoFrontPubLog.setUuid(uuid);
                    todoFrontPubLog.setProject_id(projectId);
                    todoFrontPubLog.setProject_name(projectName);
                    todoFrontPubLog.setDependency_name(dependency_name);
                    todoFrontPubLog.setDependency(dependency);
                    todoFrontPubLog.setRel_customer(custormerId);
                    todoFrontPubLog.setStatus("0");
                    todoFrontPubLog.setCreate_userid(Util.null2String(createUserid));
                    todoFrontPubLog.setKb_version(kbVersion);
                    todoFrontPubLog.setModify_type(Util.null2String(modifyType));
                    todoFrontPubLog.setJar_version(jarVersion);
                    todoFrontPubLog.setDestructive_version(Util.null2String(destructiveVersion));//破坏性变更版本号
                    todoFrontPubLog.setDemand_version(Util.null2String(demandVersion));//需求变更版本号
                    todoFrontPubLog.setBug_version(Util.null2String(bugVersion));//bug版本号
                    todoFrontPubLog.setOperate_type(Util.null2String(operateType));
                    todoFrontPubLog.setJob_name(jobName);
                    todoFrontPubLog.setBranch_id(branch_id);
                    todoFrontPubLog.setBranch_name(branchName);
                    todoFrontPubLog.setEffect_note(effectNote);
                    todoFrontPubLog.setModify_note(modifyNote);
                    todoFrontPubLog.setCreate_time(currentDate);
                    logger.info("depdencyAmont:{}", depdencyAmont);
                    if (depdencyAmont == 1) {
                        todoFrontPubLog.setOri_commit_hash(ori_commit_hash);
                    }
                    frontPubLogList.add(todoFrontPubLog);
                }
            } else {
                logger.info("projectName:{}", projectName);
                if (!Util.null2String(projectName).startsWith("weapp-")) {
                    throw new RuntimeException("项目：" + projectName + ",不是以weapp-开头，不允许执行此操作！");
                }
                boolean needTsBoolean = Boolean.valueOf(Util.null2String(params.get("need_ts")));
                int needTs = needTsBoolean ? 1 : 0;
                String jarVersion = Util.null2String(params.get("jar_version"));
                projectIdToNameMap.put(projectId + "", projectName);
                jobName = projectName + "_" + todoFrontEnvOperateEnum.name();
                String dependency = "";
                TodoFrontPubLog todoFrontPubLog = new TodoFrontPubLog();
                //生成uuid
                String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                todoFrontPubLog.setUuid(uuid);
                todoFrontPubLog.setProject_id(projectId);
                todoFrontPubLog.setProject_name(projectName);
                todoFrontPubLog.setDependency_name(dependency_name);
                todoFrontPubLog.setDependency(dependency);
                todoFrontPubLog.setRel_customer(custormerId);
                todoFrontPubLog.setCreate_userid(Util.null2String(createUserid));
                todoFrontPubLog.setKb_version(kbVersion);
                todoFrontPubLog.setJar_version(jarVersion);
                todoFrontPubLog.setOperate_type(Util.null2String(operateType));
                todoFrontPubLog.setJob_name(jobName);
                todoFrontPubLog.setModify_type(Util.null2String(modifyType));
                todoFrontPubLog.setNeed_ts(Util.null2String(needTs));
                todoFrontPubLog.setBranch_id(branch_id);
                todoFrontPubLog.setBranch_name(branchName);
                todoFrontPubLog.setEffect_note(effectNote);
                todoFrontPubLog.setModify_note(modifyNote);
                todoFrontPubLog.setOri_commit_hash(ori_commit_hash);
                todoFrontPubLog.setCreate_time(currentDate);
                frontPubLogList.add(todoFrontPubLog);
            }

            for (Map.Entry<String, String> entry : projectIdToNameMap.entrySet()) {
                String tmpProjectId = entry.getKey();
                String tmpProjectName = entry.getValue();
                logger.info("tmpProjectId:{},tmpProjectName:{}", tmpProjectId, tmpProjectName);
                if (!todoToolFrontPubUtil.checkFrontPubAuth(createUserid, tmpProjectId, operateType)) {
                    String fzrName = "";
                    String querySql = "select id ,fzrd,fzr from uf_wfwlb where id =  " + Long.parseLong(tmpProjectId.trim());
                    Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql);
                    if (map != null) {
                        long fzrd = Util.getLongValue(map.get("fzrd") + "");
                        fzrName = hrmCommonRpcUtil.getHrmEmployeeName(fzrd);
                    }
                    if (!isTest) {
                        throw new RuntimeException("您不是微服务列表中项目：" + tmpProjectName + ",登记的负责人或发布人，无权限执行此操作！请找负责人【" + fzrName + "】通过《发版操作者调整申请》流程来增加自己为发布人。");
                    }
                }
            }

            if (StringUtils.isBlank(id)) {
                logger.info("frontPubLogList:{}", JSON.toJSONString(frontPubLogList));
                for (TodoFrontPubLog todoFrontPubLog : frontPubLogList) {
                    apidatas = pubE10Project(todoFrontEnvOperateEnum, todoFrontPubLog, user);
                }
            } else {
                //已有记录时只更新修改说明和影响说明
                String updateSql = "update uf_todo_front_pub_log set modify_note = ?,effect_note = ? where id = ? ";
                cmDataQueryUtil.ebExecute(updateSql, new Object[]{modifyNote, effectNote, id});
            }
            return apidatas;
        } catch (Exception e) {
            logger.error("==e:{}", e);
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", e.getMessage());
            return apidatas;
        }
    }

    @NotNull
    private Map<String, Integer> queryJarPubTimeLimitMap() {
        Map<String, Integer> jarPubLimitMap = new HashMap<>();
        String queryLimitSql = "select jarmc, fbcs from uf_jarlb";
        logger.info("queryLimitSql:{}", queryLimitSql);
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(queryLimitSql);
        logger.info("mapList:{}", JSON.toJSONString(mapList));
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                String jarmc = Util.null2String(map.get("jarmc"));
                int fbcs = Util.getIntValue(map.get("fbcs") + "");
                jarPubLimitMap.put(jarmc, fbcs);
            }
        }
        return jarPubLimitMap;
    }

    @Override
    public Map<String, Object> saveGrayTestEnv(Map<String, Object> params, SimpleEmployee user) {
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);

        try {
            //获取请求体ID
            int id = Util.getIntValue(Util.null2String(params.get("id")), 0);
            String wdlx = Util.null2String(params.get("wdlx"));
            String wdz = Util.null2String(params.get("wdz"));
            String updateSql = "update formtable_main_3437 set wdlx= ?,wdz= ? where id = ?";
            cmDataQueryUtil.workflowExecute(updateSql, new Object[]{wdlx, wdz, id});
            String sql = "select * from formtable_main_3437 where id = ?";
            Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{id});
            if (map1 != null) {
                String xmmc = Util.null2String(map1.get("xmmc"));
                String xkmc = Util.null2String(map1.get("xkmc"));
                String yyhj = Util.null2String(map1.get("yyhj"));
                String fwqip = Util.null2String(map1.get("fwqip"));
                grayTestEnvUtil.pushGrayTestRule(yyhj);
            }
        } catch (Exception e) {
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
        }
        return apidatas;
    }

    @Override
    public Map<String, Object> getCustomerSqlFormItems(Map<String, Object> params) throws IllegalAccessException, InstantiationException {
        Map<String, Object> apidatas = new HashMap<>();
        String id = params.get("id") + "";
        String sql = "select filename,filetype,dbtype,systemid,aboutqc,rel_customer,customerName,sqlserver,oracle,mysql,dm,st,jc,gs,pg from uf_cm_CustomerSql_Record where id = " + Util.getLongValue(id);
        CustomerSqlRecord customerSqlRecord = (CustomerSqlRecord) todoOrmService.selectOne(sql, CustomerSqlRecord.class);
        apidatas.put("obj", customerSqlRecord);
        return apidatas;
    }

	@Override
	public void getFrontEndPubLogSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		// Items and layouts are added to the form's own map and list in place, so getItems() and
		// getLayout() must return non-null, mutable collections. Calling this twice on one form
		// appends every row again, while the map keys are simply overwritten.
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		// Each layout names a field key that must equal the key used in formItemMap.put. A layout
		// whose key has no matching item has nothing to render.
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("project_name", "项目名称", new String[] { "project_name" });
		WeaFormItem moduleNameFormItem1 = broserFormItemUtil.getMicroServerBroswerItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		// Restricts the browser to a single project, so the search value is one id rather than a
		// list.
		moduleNameFormItem1.setMultiple(false);
		formItemMap.put("project_name", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("dependency", "依赖名称", new String[] { "dependency" });
		WeaFormItem moduleNameFormItem2 = broserFormItemUtil.getE10dependency(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		moduleNameFormItem2.setMultiple(false);
		formItemMap.put("dependency", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		// Each inner list added to layoutsList becomes one row. Here the row holds project and
		// dependency, in that order.
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("create_userid", "发版人", new String[] { "create_userid" });
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("create_userid", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("create_time", "创建时间", new String[] { "create_time" });
		WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
		formItemMap.put("create_time", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		WeaFormLayout weaFormLayout5 = new WeaFormLayout("branch_id", "分支名称", new String[] { "branch_id" });
		WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options = new ArrayList<>();
		// The option id, not the label, is the value sent back as the search condition. Branch
		// values are therefore "1" or "2", and relabelling an option does not change what is
		// stored.
		options.add(new WeaFormOption("1", "develop"));
		options.add(new WeaFormOption("2", "weaRelease"));
		moduleNameFormItem5.setOptions(options);
		formItemMap.put("branch_id", moduleNameFormItem5);
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("rel_customer", "相关客户", new String[] { "rel_customer" });
		WeaFormItem moduleNameFormItem6 = broserFormItemUtil.getCustomerFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("rel_customer", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout5);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);
		List<WeaFormLayout> fbLayout4 = new ArrayList<>();
		WeaFormLayout weaFormLayout7 = new WeaFormLayout("operate_type", "操作类型", new String[] { "operate_type" });
		WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options7 = new ArrayList<>();
		// Ids "1" to "5" are the stored operate_type values. Reordering the lines changes only the
		// display order, but changing an id changes what a search matches.
		options7.add(new WeaFormOption("1", "前端项目发版"));
		options7.add(new WeaFormOption("2", "前端标准kb发版"));
		options7.add(new WeaFormOption("3", "前端标准kb整包"));
		options7.add(new WeaFormOption("4", "前端客户单独整包"));
		options7.add(new WeaFormOption("5", "Jar包发布"));
		moduleNameFormItem7.setOptions(options7);
		formItemMap.put("operate_type", moduleNameFormItem7);

		WeaFormLayout weaFormLayout8 = new WeaFormLayout("modify_type", "修改类型", new String[] { "modify_type" });
		WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options8 = new ArrayList<>();
		// modify_type starts at "0", unlike operate_type and branch_id, which start at "1". Keep
		// this when adding options.
		options8.add(new WeaFormOption("0", "兼容性的BUG修复"));
		options8.add(new WeaFormOption("1", "兼容性的需求开发"));
		options8.add(new WeaFormOption("2", "不兼容性的修改"));
		moduleNameFormItem8.setOptions(options8);
		formItemMap.put("modify_type", moduleNameFormItem8);
		fbLayout4.add(weaFormLayout7);
		fbLayout4.add(weaFormLayout8);
		layoutsList.add(fbLayout4);
	}

	@Override
	public void getE10SqlSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("filename", "文件名", new String[] { "filename" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("filename", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("aboutqc", "相关任务", new String[] { "aboutqc" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("aboutqc", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("filetype", "脚本类型", new String[] { "filetype" });
		WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options = new ArrayList<>();
		// Options follow the order returned by E10SqlFileTypeConstant.getAll(). Each type code is
		// both the option id and the key for its display name. If getAll() is empty, the select
		// has no options.
		for (String fileType : E10SqlFileTypeConstant.getAll()) {
			options.add(new WeaFormOption(fileType, E10SqlFileTypeConstant.getName(fileType)));
		}

		moduleNameFormItem3.setOptions(options);
		formItemMap.put("filetype", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("dbtype", "数据库类型", new String[] { "dbtype" });
		WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.SELECT);
		List<WeaFormOption> options1 = new ArrayList<>();
		// Database types are stored as the string ids "0" to "5".
		options1.add(new WeaFormOption("0", "SQLServer"));
		options1.add(new WeaFormOption("1", "Oracle"));
		options1.add(new WeaFormOption("2", "Mysql"));
		options1.add(new WeaFormOption("3", "DM"));
		options1.add(new WeaFormOption("4", "ST"));
		options1.add(new WeaFormOption("5", "JC"));
		moduleNameFormItem4.setOptions(options1);
		formItemMap.put("dbtype", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		WeaFormLayout weaFormLayout5 = new WeaFormLayout("note", "备注说明", new String[] { "note" });
		WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("note", moduleNameFormItem5);
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("creater", "创建人", new String[] { "creater" });
		// The browser helpers receive null as their first argument and are scoped by the current
		// user's tenant key and employee id. currentUser must therefore be non-null.
		WeaFormItem moduleNameFormItem6 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("creater", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout5);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);
		List<WeaFormLayout> fbLayout4 = new ArrayList<>();
		// The final row has only one field.
		WeaFormLayout weaFormLayout7 = new WeaFormLayout("createdate", "创建时间", new String[] { "createdate" });
		WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
		formItemMap.put("createdate", moduleNameFormItem7);
		fbLayout4.add(weaFormLayout7);

		layoutsList.add(fbLayout4);
	}

	@Override
	public void getEM7ResourceSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("ip", "IP地址", new String[] { "ip" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("ip", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("serverName", "服务器名称", new String[] { "serverName" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("serverName", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("relCustomer", "相关客户", new String[] { "relCustomer" });
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getCustomerFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("relCustomer", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("hjid", "相关KB环境", new String[] { "hjid" });
		// This browser item is stored under "hjid", so the search value for the KB environment
		// arrives under that key.
		WeaFormItem moduleNameFormItem4 = broserFormItemUtil.getPatchVerion(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("hjid", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);

		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		WeaFormLayout weaFormLayout5 = new WeaFormLayout("lastUser", "当前使用人", new String[] { "lastUser" });
		WeaFormItem moduleNameFormItem5 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("lastUser", moduleNameFormItem5);
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("fi_applyDate", "申请时间", new String[] { "fi_applyDate" });
		// The date fields here use a quick-filter item rather than the date-time picker used by
		// the release-log and SQL forms.
		WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("fi_applyDate", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout5);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);

		List<WeaFormLayout> fbLayout4 = new ArrayList<>();
		WeaFormLayout weaFormLayout7 = new WeaFormLayout("fi_planEndDate", "截止时间", new String[] { "fi_planEndDate" });
		WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("fi_planEndDate", moduleNameFormItem7);
		fbLayout4.add(weaFormLayout7);
		layoutsList.add(fbLayout4);
	}

	@Override
	public void getESearchSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("ip", "IP地址", new String[] { "ip" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("ip", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("serverName", "服务器名称", new String[] { "serverName" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("serverName", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("relCustomer", "相关客户", new String[] { "relCustomer" });
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getCustomerFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("relCustomer", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("lastUser", "当前使用人", new String[] { "lastUser" });
		WeaFormItem moduleNameFormItem4 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("lastUser", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		WeaFormLayout weaFormLayout5 = new WeaFormLayout("fi_applyDate", "申请时间", new String[] { "fi_applyDate" });
		WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("fi_applyDate", moduleNameFormItem5);
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("fi_planEndDate", "截止时间", new String[] { "fi_planEndDate" });
		WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("fi_planEndDate", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout5);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);

	}

	@Override
	public void getCusTempEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("sysPathId", "IP地址", new String[] { "sysPathId" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("sysPathId", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("xnjmc", "服务器名称", new String[] { "xnjmc" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("xnjmc", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("khmc", "相关客户", new String[] { "khmc" });
		// The customer browser is stored under "khmc"; that key is what the search reads.
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getCustomerFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("khmc", moduleNameFormItem3);
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("sysPathId", "当前使用人", new String[] { "sysPathId" });
		WeaFormItem moduleNameFormItem4 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("sysPathId", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
		List<WeaFormLayout> fbLayout3 = new ArrayList<>();
		// Only the end date is offered here; the row holds a single field under "data3".
		WeaFormLayout weaFormLayout6 = new WeaFormLayout("data3", "截止时间", new String[] { "data3" });
		WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("data3", moduleNameFormItem6);
		fbLayout3.add(weaFormLayout6);
		layoutsList.add(fbLayout3);

	}

	@Override
	public void getSVNBranchEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
		Map<String, WeaFormItem> formItemMap = weaForm.getItems();
		List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
		List<WeaFormLayout> fbLayout1 = new ArrayList<>();
		WeaFormLayout weaFormLayout1 = new WeaFormLayout("fwqip", "IP地址", new String[] { "fwqip" });
		WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("fwqip", moduleNameFormItem1);
		WeaFormLayout weaFormLayout2 = new WeaFormLayout("xnjmc", "服务器名称", new String[] { "xnjmc" });
		WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
		formItemMap.put("xnjmc", moduleNameFormItem2);
		fbLayout1.add(weaFormLayout1);
		fbLayout1.add(weaFormLayout2);
		layoutsList.add(fbLayout1);
		List<WeaFormLayout> fbLayout2 = new ArrayList<>();
		WeaFormLayout weaFormLayout3 = new WeaFormLayout("sqr", "申请人", new String[] { "sqr" });
		// The applicant is chosen through the HR resource browser and stored under "sqr".
		WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getHrmResourceFormItem(null,
				currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
		formItemMap.put("sqr", moduleNameFormItem3);
		// The deadline uses a quick date filter under "data3" and sits beside the applicant in the
		// second row.
		WeaFormLayout weaFormLayout4 = new WeaFormLayout("data3", "截止时间", new String[] { "data3" });
		WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
		formItemMap.put("data3", moduleNameFormItem4);
		fbLayout2.add(weaFormLayout3);
		fbLayout2.add(weaFormLayout4);
		layoutsList.add(fbLayout2);
	}

    @Override
    public void getGTEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("fwqip", "IP地址", new String[]{"fwqip"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("fwqip", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("xmmc", "所属微服务", new String[]{"xmmc"});
        WeaFormItem moduleNameFormItem2 = broserFormItemUtil.getMicroServerBroswerItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        formItemMap.put("xmmc", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("sqr", "申请人", new String[]{"sqr"});
        WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getHrmResourceFormItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        formItemMap.put("sqr", moduleNameFormItem3);

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("jzrq", "计划截止时间", new String[]{"jzrq"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
        formItemMap.put("jzrq", moduleNameFormItem4);
        fbLayout2.add(weaFormLayout3);
        fbLayout2.add(weaFormLayout4);
        layoutsList.add(fbLayout2);
    }

    @Override
    public void getGTEnvFormItems(SimpleEmployee currentUser, WeaForm weaForm, String id) {
        String tablename = "formtable_main_3437";
        GrayTestEnvResource grayTestEnvResource = new GrayTestEnvResource();
        String sql = "select * from " + tablename + " where id = ? ";
        Map<String, Object> map = cmDataQueryUtil.workflowExecute(sql, new Object[]{id});
        if (map != null) {
            String sqr = Util.null2String(map.get("sqr"));
            String branchName = Util.null2String(map.get("xkmc"));
            String jenkinsdz = Util.null2String(map.get("jenkinsdz"));
            String jenkinsJobName = Util.null2String(map.get("jenkinsjobm"));
            String serverIP = Util.null2String(map.get("fwqip"));
            String serverUserName = Util.null2String(map.get("yhm"));
            String serverPass = Util.null2String(map.get("mm"));
            String applicationPath = Util.null2String(map.get("yylj"));
            String xmmc = Util.null2String(map.get("xmmc"));
            String jzrq = Util.null2String(map.get("jzrq"));
            String wdlx = Util.null2String(map.get("wdlx"));
            String wdz = Util.null2String(map.get("wdz"));
            String requestId = Util.null2String(map.get("requestId"));
            grayTestEnvResource.setApplicant(sqr);
            grayTestEnvResource.setProjectName(xmmc);
            grayTestEnvResource.setBranchName(branchName);
            grayTestEnvResource.setJenkinsUrl(jenkinsdz);
            grayTestEnvResource.setJenkinsJobName(jenkinsJobName);
            grayTestEnvResource.setServerIP(serverIP);
            grayTestEnvResource.setServerUserName(serverUserName);
            grayTestEnvResource.setServerPass(serverPass);
            grayTestEnvResource.setJzrq(jzrq);
            grayTestEnvResource.setApplicationPath(applicationPath);
            grayTestEnvResource.setWdlx(wdlx);
            grayTestEnvResource.setWdz(wdz);
            grayTestEnvResource.setRequestId(requestId);
        }
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("id", "ID", new String[]{"id"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem1.setValue(id);
        formItemMap.put("id", moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("xmmc", "分支名", new String[]{"xmmc"});
        WeaFormItem moduleNameFormItem2 = broserFormItemUtil.getMicroServerBroswerItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem2.setValue(grayTestEnvResource.getProjectName());
        formItemMap.put("xmmc", moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);

        List<WeaFormLayout> fbLayout3 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("branchName", "分支名", new String[]{"branchName"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem3.setValue(grayTestEnvResource.getBranchName());
        formItemMap.put("branchName", moduleNameFormItem3);
        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<>();
        WeaFormLayout weaFormLayout4 = new WeaFormLayout("serverIP", "IP地址", new String[]{"serverIP"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem4.setValue(grayTestEnvResource.getServerIP());
        formItemMap.put("serverIP", moduleNameFormItem4);
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);

        List<WeaFormLayout> fbLayout5 = new ArrayList<>();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("wdz", "灰度规则", new String[]{"wdz"});
        WeaFormItem moduleNameFormItem5 = broserFormItemUtil.getHdgz(null, currentUser.getTenantKey4Im(),
            currentUser.getEmployeeId());
        moduleNameFormItem5.setValue(grayTestEnvResource.getWdz());
        formItemMap.put("wdz", moduleNameFormItem5);
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);


    }

    @Override
    public void getStandardTestEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("yymc", "应用名称", new String[]{"yymc"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("yymc", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("yyfwdz", "应用服务地址", new String[]{"yyfwdz"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("yyfwdz", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("hjfl", "环境分类", new String[]{"hjfl"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        for (String hjfl : StandardTestEnvTypeConstant.getAllTypes()) {
            options.add(new WeaFormOption(hjfl, StandardTestEnvTypeConstant.getName(hjfl)));
        }
        moduleNameFormItem3.setOptions(options);
        formItemMap.put("hjfl", moduleNameFormItem3);
        fbLayout2.add(weaFormLayout3);
        layoutsList.add(fbLayout2);
    }

    @Override
    public void getKBEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("fwqip", "IP地址", new String[]{"fwqip"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("fwqip", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("xnjmc", "服务器名称", new String[]{"xnjmc"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("xnjmc", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("sqr", "相关客户", new String[]{"sqr"});
        WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getHrmResourceFormItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        formItemMap.put("sqr", moduleNameFormItem3);

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("jhsyjzrq", "计划截止时间", new String[]{"jhsyjzrq"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
        formItemMap.put("jhsyjzrq", moduleNameFormItem4);
        fbLayout2.add(weaFormLayout3);
        fbLayout2.add(weaFormLayout4);
        layoutsList.add(fbLayout2);
    }

    @Override
    public void getKBEnvFormItem(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("updateSvnRevision", "SVN版本", new String[]{"updateSvnRevision"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("updateSvnRevision", moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);
    }

    @Override
    public void getSqlManageSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();

        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("filename", "文件名", new String[]{"filename"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("filename", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("aboutqc", "相关任务", new String[]{"aboutqc"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("aboutqc", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("filetype", "脚本类型", new String[]{"filetype"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        options.add(new WeaFormOption("00", "权限类"));
        options.add(new WeaFormOption("01", "标签类"));
        options.add(new WeaFormOption("02", "菜单类"));
        options.add(new WeaFormOption("03", "其他"));
        options.add(new WeaFormOption("10", "多语言格式(非标签)"));
        moduleNameFormItem3.setOptions(options);
        formItemMap.put("filetype", moduleNameFormItem3);

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("systemid", "所属系统", new String[]{"systemid"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options1 = new ArrayList<>();
        options1.add(new WeaFormOption("2", "ecology8"));
        options1.add(new WeaFormOption("6", "ecology9"));
        moduleNameFormItem4.setOptions(options1);
        formItemMap.put("systemid", moduleNameFormItem4);
        fbLayout2.add(weaFormLayout3);
        fbLayout2.add(weaFormLayout4);
        layoutsList.add(fbLayout2);

        List<WeaFormLayout> fbLayout3 = new ArrayList<>();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("dbtype", "数据库类型", new String[]{"dbtype"});
        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options2 = new ArrayList<>();
        options2.add(new WeaFormOption("0", "SQLServer"));
        options2.add(new WeaFormOption("1", "Oracle"));
        options2.add(new WeaFormOption("2", "Mysql"));
        options2.add(new WeaFormOption("3", "DM"));
        options2.add(new WeaFormOption("4", "ST"));
        options2.add(new WeaFormOption("5", "JC"));
        moduleNameFormItem5.setOptions(options2);
        formItemMap.put("dbtype", moduleNameFormItem5);

        WeaFormLayout weaFormLayout6 = new WeaFormLayout("note", "备注说明", new String[]{"note"});
        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("note", moduleNameFormItem6);
        fbLayout3.add(weaFormLayout5);
        fbLayout3.add(weaFormLayout6);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<>();
        WeaFormLayout weaFormLayout7 = new WeaFormLayout("creater", "创建人", new String[]{"creater"});
        WeaFormItem moduleNameFormItem7 = broserFormItemUtil.getHrmResourceFormItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        formItemMap.put("creater", moduleNameFormItem7);

        WeaFormLayout weaFormLayout8 = new WeaFormLayout("createdate", "创建时间", new String[]{"createdate"});
        WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
        formItemMap.put("createdate", moduleNameFormItem8);
        fbLayout4.add(weaFormLayout7);
        fbLayout4.add(weaFormLayout8);
        layoutsList.add(fbLayout4);
    }

    @Override
    public Map<String, Object> getSqlManageFormItems(Map<String, Object> params) throws IllegalAccessException, InstantiationException {
        HashMap<String, Object> apidatas = new HashMap<>();
        String id = params.get("id") + "";
        // escape backslashes and quotes so the id stays inside the string literal
        String escapedId = id.replace("\\", "\\\\").replace("'", "''");

        String sql = " select" +
                "    CONVERT(id, CHAR) id," +
                "    CONVERT(filename, CHAR) filename," +
                "    CONVERT(filetype, CHAR) filetype," +
                "    CONVERT(dbtype, CHAR) dbtype," +
                "    CONVERT(systemid, CHAR) systemid," +
                "    CONVERT(aboutqc, CHAR) aboutqc," +
                "    CONVERT(sqlserver, CHAR) sqlserver," +
                "    CONVERT(oracle, CHAR) oracle," +
                "    CONVERT(creater, CHAR) creater," +
                "    CONVERT(createdate, CHAR) createdate," +
                "    CONVERT(status, CHAR) status," +
                "    CONVERT(creater_bak, CHAR) creater_bak," +
                "    CONVERT(mysql, CHAR) mysql," +
                "    CONVERT(dm, CHAR) dm," +
                "    CONVERT(st, CHAR) st," +
                "    CONVERT(jc, CHAR) jc," +
                "    CONVERT(gs, CHAR) gs," +
                "    CONVERT(pg, CHAR) pg," +
                "note " +
                " from  " +
                "  uf_TODO_TOOL_SqlManage_Record where id = '" + escapedId + "'";
        logger.info("sql:{}", sql);
        SqlManageRecord sqlManageRecord = null;
        try {
            sqlManageRecord = (SqlManageRecord) todoOrmService.selectOne(sql, SqlManageRecord.class);
        } catch (Exception e) {
            logger.error("==e:{}", e);
        }
        if (sqlManageRecord == null) {
            return apidatas;
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSqlserver())) {
            sqlManageRecord.setSqlserver(Util.convertDB2Input(sqlManageRecord.getSqlserver()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getOracle())) {
            sqlManageRecord.setOracle(Util.convertDB2Input(sqlManageRecord.getOracle()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getMysql())) {
            sqlManageRecord.setMysql(Util.convertDB2Input(sqlManageRecord.getMysql()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getDm())) {
            sqlManageRecord.setDm(Util.convertDB2Input(sqlManageRecord.getDm()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSt())) {
            sqlManageRecord.setSt(Util.convertDB2Input(sqlManageRecord.getSt()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getJc())) {
            sqlManageRecord.setJc(Util.convertDB2Input(sqlManageRecord.getJc()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getPg())) {
            sqlManageRecord.setPg(Util.convertDB2Input(sqlManageRecord.getPg()));
        }
        apidatas.put("obj", sqlManageRecord);
        return apidatas;
    }


    /**
     * 提交到e10仓库的表单
     */
    @Override
    public void getGitLabCommitForm(SimpleEmployee currentUser,WeaForm weaForm, Map<String, Object> requestMap){
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
        String fileIds= Util.null2String(requestMap.get("fileIds"));
        String labelIds=Util.null2String(requestMap.get("labelIds"));
        String relTask="";
        String note ="";
        String otherBranchName = "";
        String filetype= Util.null2String(requestMap.get("filetype"));
        // Any non-empty labelIds switches the form to label mode ("05"). This decides the
        // read-only project, directory and branch further down, unless the record lookup replaces
        // filetype.
        if(labelIds!=null&&!"".equals(labelIds)){
            filetype="05";
        }

        // 单个脚本文件时读取其记录；id 拼接进 SQL，只接受数字
        if(StringUtils.isNotBlank(fileIds)&&!StringUtils.contains(fileIds,",")&&StringUtils.isNumeric(fileIds)) {
            try {
                // Runs only for a single numeric id, because the id is concatenated into the SQL
                // text. A list such as "12,13" or a non-numeric value skips the lookup, and the
                // form then shows the request's own values.
                String sql = "select aboutqc,note,filetype from uf_TODO_TOOL_E10Sql_Record where id = " + fileIds;
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if(map!=null){
                    relTask = Util.null2String(map.get("aboutqc"));
                    note = Util.null2String(map.get("note"));
                    // The stored filetype overrides the request value and also the "05" forced by
                    // labelIds. A record with an empty filetype therefore clears it.
                    filetype = Util.null2String(map.get("filetype"));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);

        // viewAttr is fixed at 3, so rules is always "required". rules, the column sizes, apidatas
        // and user are not used later in this method.
        int viewAttr = ViewAttrConstant.REQUIRED;
        int singleColSpan = 1;
        int singleLabelCol = 4;
        int singleFieldCol = 20;
        String rules = "";
        if (viewAttr == ViewAttrConstant.REQUIRED) {
            rules = "required";
        }
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();

        //"标签Id";
        if(StringUtils.isNotBlank(labelIds)){
            List<WeaFormLayout> fbLayout1 = new ArrayList<WeaFormLayout>();
            WeaFormLayout weaFormLayout1 = new WeaFormLayout("labelIds", "标签Id", new String[]{"labelIds"});
            WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem1.setValue(labelIds);
            moduleNameFormItem1.setReadOnly(true);
            formItemMap.put("labelIds",moduleNameFormItem1);
            fbLayout1.add(weaFormLayout1);
            layoutsList.add(fbLayout1);
        }else if(StringUtils.isNotBlank(fileIds)){
            List<WeaFormLayout> fbLayout1 = new ArrayList<WeaFormLayout>();
            WeaFormLayout weaFormLayout1 = new WeaFormLayout("fileIds", "脚本文件Id", new String[]{"fileIds"});
            WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem1.setValue(fileIds);
            moduleNameFormItem1.setReadOnly(true);
            formItemMap.put("fileIds",moduleNameFormItem1);
            fbLayout1.add(weaFormLayout1);
            layoutsList.add(fbLayout1);
        }
        // 脚本文件类型
        List<WeaFormLayout> fbLayout2 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("fileType", "脚本类型", new String[]{"fileType"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem2.setValue(E10SqlFileTypeConstant.getName(filetype));
        moduleNameFormItem2.setReadOnly(true);
        formItemMap.put("fileType",moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);
        // Computed after the record lookup, so the stored filetype decides the mode. With labelIds
        // plus a single numeric fileIds, the record's type wins, even though the labelIds row is
        // the one shown.
        boolean isE10Label = StringUtils.equals(filetype,"05");
        List<WeaFormLayout> fbLayout3 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("projectId", "项目名称", new String[]{"projectId"});
        // The browser item for the project is built for the passed-in currentUser, not the user
        // read from UserContext.
        WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getMicroServerBroswerItem(null,currentUser.getTenantKey4Im(),currentUser.getEmployeeId());
        //标签类型固定为i18n项目，设置为只读
        if(isE10Label){
            // In label mode the project is fixed and read-only. The browser value is a JSON array
            // holding one {id, name} object, with the id as a string, e.g.
            // [{"id":"100650960000002156","name":"weaver-i18n-upgrade"}].
            long i18nId = 100650960000002156L;
            String i18nPrjName = "weaver-i18n-upgrade";
            List<Map<String, String>> datas = new ArrayList<>();
            Map<String, String> map_value = new HashMap<>();
            map_value.put("id", Util.null2String(i18nId));
            map_value.put("name", i18nPrjName);
            datas.add(map_value);
            moduleNameFormItem3.setValue(JSON.toJSONString(datas));
            moduleNameFormItem3.setReadOnly(true);
        }
        moduleNameFormItem3.setMultiple(false);
        moduleNameFormItem3.setRequired(true);
        formItemMap.put("projectId",moduleNameFormItem3);
        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("commitDir", "提交目录", new String[]{"commitDir"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem4.setRequired(true);
        //默认i18n禁止编辑，并且填充值
        if(isE10Label){
            moduleNameFormItem4.setReadOnly(true);
            // This default must stay consistent with the fixed project set above. It follows the
            // "sub-module/src/main/resources/commondb/sqlupgrade" pattern described in the help
            // tip.
            moduleNameFormItem4.setValue("weaver-i18n-upgrade-service/src/main/resources/commondb/sqlupgrade");
        }
        formItemMap.put("commitDir",moduleNameFormItem4);

        // The help text lists the four accepted directory layouts. Users only see it when they
        // type the directory, since label mode fills it in.
        String comingText = "  目录填写格式：\n" +
                "        (子模块名称/)src/main/resources/(commondb/)sqlupgrade\n" +
                "        1. 含子模块非公共库目录：\n" +
                "        格式：子模块名称/src/main/resources/sqlupgrade\n" +
                "        示例：weaver-xxx-service/src/main/resources/sqlupgrade\n" +
                "        2. 含子模块公共库目录：\n" +
                "        格式：子模块名称/src/main/resources/commondb/sqlupgrade\n" +
                "        示例：weaver-xxx-service/src/main/resources/commondb/sqlupgrade\n" +
                "        3. 不含子模块非公共库目录：src/main/resources/sqlupgrade\n" +
                "        4. 不含子模块公共库目录：src/main/resources/commondb/sqlupgrade";
        weaFormLayout4.setHelpTip(comingText);
        weaFormLayout4.setHelpTipPostion("afterLabel");
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);


        List<WeaFormLayout> fbLayout5 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout5 = new WeaFormLayout("branchId", "分支名称", new String[]{"branchId"});

        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        //默认值为“develop”
        if(isE10Label) {
            //默认值为“develop”
            options.add(new WeaFormOption("1", "develop"));
            moduleNameFormItem5.setReadOnly(true);
        }else{
            for (TodoE10BranchEnum todoE10BranchEnum : TodoE10BranchEnum.values()) {
                options.add(new WeaFormOption(todoE10BranchEnum.getCode()+"", todoE10BranchEnum.getDesc()));
            }
            moduleNameFormItem5.setReadOnly(false);
        }
        moduleNameFormItem5.setOptions(options);
        // The value "1" is preselected in both modes. In label mode it matches the single develop
        // option; in other modes it assumes an enum entry has code 1.
        moduleNameFormItem5.setValue("1");
        formItemMap.put("branchId",moduleNameFormItem5);
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);

        List<WeaFormLayout> fbLayout6 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout6 = new WeaFormLayout("otherBranchName", "其它分支名", new String[]{"otherBranchName"});

        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem6.setValue(otherBranchName);
        formItemMap.put("otherBranchName",moduleNameFormItem6);
        // The row is hidden by default and otherBranchName starts empty. Nothing in this method
        // shows it, so it is expected to be revealed on the client side.
        weaFormLayout6.setHide(true);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);

        List<WeaFormLayout> fbLayout7 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout7 = new WeaFormLayout("relTask", "相关任务号", new String[]{"relTask"});

        WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.INPUT);
        // The value is prefilled from the record's aboutqc only in the single-numeric-fileIds
        // case; otherwise the required field starts empty.
        moduleNameFormItem7.setValue(relTask);
        moduleNameFormItem7.setRequired(true);
        formItemMap.put("relTask",moduleNameFormItem7);
        fbLayout7.add(weaFormLayout7);
        layoutsList.add(fbLayout7);

        List<WeaFormLayout> fbLayout8 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout8 = new WeaFormLayout("note", "备注说明", new String[]{"note"});

        WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem8.setValue(note);
        moduleNameFormItem8.setRequired(true);
        formItemMap.put("note",moduleNameFormItem8);
        fbLayout8.add(weaFormLayout8);
        layoutsList.add(fbLayout8);
    }

    /**
     * 从sdk仓库同步代码到e10仓库
     */
    @Override
    public void getSDKSynchForm(SimpleEmployee user,WeaForm weaForm, Map<String, Object> params){
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();

        // sdk项目名称
        List<WeaFormLayout> fbLayout1 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("projectId", "SDK项目名称", new String[]{"projectId"});
        WeaFormItem moduleNameFormItem1 = broserFormItemUtil.getSdkProject(null,
                user.getTenantKey4Im(),user.getEmployeeId());
        moduleNameFormItem1.setRequired(true);
        formItemMap.put("projectId",moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);

        //指定同步项目
        List<WeaFormLayout> fbLayout2 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("synchProjectIds", "指定同步项目", new String[]{"synchProjectIds"});
        WeaFormItem moduleNameFormItem2 = broserFormItemUtil.getMicroServerBroswerItem(null,
                user.getTenantKey4Im(),user.getEmployeeId());
        formItemMap.put("synchProjectIds",moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);

        // 分支名称
        List<WeaFormLayout> fbLayout4 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout4 = new WeaFormLayout("branchId", "分支名称", new String[]{"branchId"});

        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        // Same branch options as the commit form, but with no preset value, so the user must
        // choose one (the field is required).
        for (TodoE10BranchEnum todoE10BranchEnum : TodoE10BranchEnum.values()) {
            options.add(new WeaFormOption(todoE10BranchEnum.getCode()+"", todoE10BranchEnum.getDesc()));
        }
        moduleNameFormItem4.setOptions(options);
        moduleNameFormItem4.setRequired(true);
        formItemMap.put("branchId",moduleNameFormItem4);
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);

        List<WeaFormLayout> fbLayout5 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout5 = new WeaFormLayout("otherBranchName", "其它分支名", new String[]{"otherBranchName"});

        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("otherBranchName",moduleNameFormItem5);
        // Hidden like the commit form's row. It has no initial value here.
        weaFormLayout5.setHide(true);
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);

        List<WeaFormLayout> fbLayout6 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout6 = new WeaFormLayout("log_text", "处理日志", new String[]{"log_text"});

        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        formItemMap.put("log_text",moduleNameFormItem6);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);

    }

    //e10回契状态
    @Override
    public void backContracting(SimpleEmployee currentUser, Map<String, WeaFormItem> formItemMap, List<List<WeaFormLayout>> layoutsList){
        //依赖名称
        List<WeaFormLayout> fbLayout1 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout1 = new WeaFormLayout("dependency_name", "依赖名称：", new String[]{"dependency_name"});
        WeaFormItem moduleNameFormItem1 = broserFormItemUtil.getE10dependency(null,
                currentUser.getTenantKey4Im(),currentUser.getEmployeeId());
        moduleNameFormItem1.setMultiple(false);
        moduleNameFormItem1.setRequired(true);
        formItemMap.put("dependency_name",moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);

        // 分支
        List<WeaFormLayout> fbLayout2 = new ArrayList<WeaFormLayout>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("branch_id", "分支名称：", new String[]{"branch_id"});

        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        options.add(new WeaFormOption("1", "develop"));
        options.add(new WeaFormOption("2", "weaRelease"));
        moduleNameFormItem2.setOptions(options);
        formItemMap.put("branch_id",moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);

        //修改类型：
        List<WeaFormLayout> fbLayout3 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout3 = new WeaFormLayout("modify_type", "修改类型：", new String[]{"modify_type"});

        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options8 = new ArrayList<>();
        // The keys skip "3": the values are 0, 1, 2 and 4.
        options8.add(new WeaFormOption("0", "兼容性的BUG修复"));
        options8.add(new WeaFormOption("1", "兼容性的需求开发"));
        options8.add(new WeaFormOption("2", "不兼容性的修改"));
        options8.add(new WeaFormOption("4", "bug-hotfix类型"));
        moduleNameFormItem3.setOptions(options8);
        moduleNameFormItem3.setRequired(true);
        formItemMap.put("modify_type",moduleNameFormItem3);

        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);

        //GitLab提交ID
        List<WeaFormLayout> fbLayout4 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("ori_commit_hash", "gitCommitSha：", new String[]{"ori_commit_hash"});

        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("ori_commit_hash",moduleNameFormItem4);
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);

        //操作类型
        List<WeaFormLayout> fbLayout5 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout5 = new WeaFormLayout("operate_type", "操作类型：", new String[]{"operate_type"});

        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.INPUT);
        // Always read-only with the fixed operation type "Jar包发布".
        moduleNameFormItem5.setReadOnly(true);
        moduleNameFormItem5.setValue("Jar包发布");
        formItemMap.put("operate_type",moduleNameFormItem5);

        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);

        //修改说明：
        List<WeaFormLayout> fbLayout6 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout6 = new WeaFormLayout("modify_note", "修改说明：", new String[]{"modify_note"});

        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        // The item goes into the map before setRequired, which still takes effect because the map
        // holds this same object.
        formItemMap.put("modify_note",moduleNameFormItem6);
        moduleNameFormItem6.setRequired(true);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);

        //可能的影响
        List<WeaFormLayout> fbLayout7 = new ArrayList<WeaFormLayout>();

        WeaFormLayout weaFormLayout7 = new WeaFormLayout("effect_note", "可能的影响：", new String[]{"effect_note"});

        WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        formItemMap.put("effect_note",moduleNameFormItem7);
        moduleNameFormItem7.setRequired(true);
        fbLayout7.add(weaFormLayout7);
        layoutsList.add(fbLayout7);
    }

    @Override
    public void frontContracting(SimpleEmployee currentUser, Map<String, WeaFormItem> formItemMap, List<List<WeaFormLayout>> layoutsList) {
        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("project_id", "项目名称：", new String[]{"project_id"});
        // The project picker is the micro-server browser item, limited to a single, required
        // choice.
        WeaFormItem moduleNameFormItem1 = broserFormItemUtil.getMicroServerBroswerItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem1.setMultiple(false);
        moduleNameFormItem1.setRequired(true);
        formItemMap.put("project_id", moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);


        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("branch_id", "分支名称：", new String[]{"branch_id"});
        // The branch is fixed and read-only, so every publish from this form targets the same
        // branch.
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem2.setValue("weaRelease");
        moduleNameFormItem2.setReadOnly(true);
        formItemMap.put("branch_id", moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);

        List<WeaFormLayout> fbLayout3 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("operate_type", "操作类型：", new String[]{"operate_type"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
        // Option keys are the operate_type values stored in the publish log; changing them changes
        // what earlier log rows mean.
        List<WeaFormOption> options3 = new ArrayList<>();
        options3.add(new WeaFormOption("1", "前端项目发版"));
        options3.add(new WeaFormOption("2", "前端标准kb发版"));
        options3.add(new WeaFormOption("3", "前端标准kb整包"));
        options3.add(new WeaFormOption("4", "前端客户单独整包"));
        options3.add(new WeaFormOption("5", "Jar包发布"));
        moduleNameFormItem3.setOptions(options3);
        moduleNameFormItem3.setRequired(true);
        formItemMap.put("operate_type", moduleNameFormItem3);
        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<>();
        // rel_customer and kb_version get layout rows only; no form item is registered for them
        // here, so their items must come from formItemMap as supplied by the caller.
        WeaFormLayout weaFormLayout4 = new WeaFormLayout("rel_customer", "相关客户：", new String[]{"rel_customer"});
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);

        List<WeaFormLayout> fbLayout5 = new ArrayList<>();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("kb_version", "KB版本：", new String[]{"kb_version"});
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);

        List<WeaFormLayout> fbLayout6 = new ArrayList<>();
        WeaFormLayout weaFormLayout6 = new WeaFormLayout("need_ts", "是否需要Ts文件：", new String[]{"need_ts"});
        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.CHECKBOX);
        formItemMap.put("need_ts", moduleNameFormItem6);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);

        List<WeaFormLayout> fbLayout7 = new ArrayList<>();
        WeaFormLayout weaFormLayout7 = new WeaFormLayout("modify_note", "修改说明：", new String[]{"modify_note"});
        WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        moduleNameFormItem7.setRequired(true);
        formItemMap.put("modify_note", moduleNameFormItem7);
        fbLayout7.add(weaFormLayout7);
        layoutsList.add(fbLayout7);

        List<WeaFormLayout> fbLayout8 = new ArrayList<>();
        WeaFormLayout weaFormLayout8 = new WeaFormLayout("effect_note", "可能的影响：", new String[]{"effect_note"});
        WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        moduleNameFormItem8.setRequired(true);
        formItemMap.put("effect_note", moduleNameFormItem8);
        fbLayout8.add(weaFormLayout8);
        layoutsList.add(fbLayout8);
    }

    @Override
    public Map<String, Object> pubE10Project(TodoFrontEnvOperateEnum todoFrontEnvOperateEnum, TodoFrontPubLog todoFrontPubLog, SimpleEmployee user) {
        // api_status starts as true and is switched to false only when the publish call returns a
        // non-zero code.
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        Long employeeId = user.getEmployeeId();
        String tenantKey = user.getTenantKey4Im();

        //先插入前端发布日志
        Map<String, String> fieldNameValueMap = new HashMap<>();
        fieldNameValueMap.put("uuid", todoFrontPubLog.getUuid());
        fieldNameValueMap.put("project_id", todoFrontPubLog.getProject_id());
        fieldNameValueMap.put("project_name", todoFrontPubLog.getProject_name());
        fieldNameValueMap.put("branch_name", todoFrontPubLog.getBranch_name());
        fieldNameValueMap.put("branch_id", todoFrontPubLog.getBranch_id());
        fieldNameValueMap.put("rel_customer", todoFrontPubLog.getRel_customer());
        fieldNameValueMap.put("kb_version", todoFrontPubLog.getKb_version());
        fieldNameValueMap.put("dependency", todoFrontPubLog.getDependency());
        fieldNameValueMap.put("dependency_name", todoFrontPubLog.getDependency_name());
        fieldNameValueMap.put("jar_version", todoFrontPubLog.getJar_version());
        fieldNameValueMap.put("modify_type", todoFrontPubLog.getModify_note());
        // These fields go through null2String so the insert map holds a string value rather than
        // null for them.
        fieldNameValueMap.put("destructive_version", Util.null2String(todoFrontPubLog.getDestructive_version()));
        fieldNameValueMap.put("demand_version", Util.null2String(todoFrontPubLog.getDemand_version()));
        fieldNameValueMap.put("bug_version", Util.null2String(todoFrontPubLog.getBug_version()));
        fieldNameValueMap.put("need_ts", Util.null2String(todoFrontPubLog.getNeed_ts()));
        fieldNameValueMap.put("operate_type", todoFrontPubLog.getOperate_type());
        fieldNameValueMap.put("build_log_url", todoFrontPubLog.getBuild_log_url());
        fieldNameValueMap.put("job_name", todoFrontPubLog.getJob_name());
        fieldNameValueMap.put("build_num", Util.null2String(todoFrontPubLog.getBuild_num()));
        fieldNameValueMap.put("log_id", todoFrontPubLog.getLog_id());
        fieldNameValueMap.put("create_userid", todoFrontPubLog.getCreate_userid());
        fieldNameValueMap.put("status", todoFrontPubLog.getStatus());
        fieldNameValueMap.put("msg", todoFrontPubLog.getMsg());
        fieldNameValueMap.put("modify_note", todoFrontPubLog.getModify_note());
        fieldNameValueMap.put("effect_note", todoFrontPubLog.getEffect_note());
        fieldNameValueMap.put("commit_hash", todoFrontPubLog.getCommit_hash());
        fieldNameValueMap.put("precommit_hash", todoFrontPubLog.getPrecommit_hash());
        fieldNameValueMap.put("weaparent_hash", todoFrontPubLog.getWeaparent_hash());
        String tableName = "uf_todo_front_pub_log";
        cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap, tableName);

        //获取插入id
        String uuid = todoFrontPubLog.getUuid();
        // The row id is not taken from the insert call; it is looked up again through the uuid, so
        // the uuid must be set and unique before the insert.
        Object params[] = {uuid};
        String selectSql = "select id from uf_todo_front_pub_log where uuid= ? ";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(selectSql, params);
        // If no row matches the uuid, the id stays unset and the later update's "where id = ?"
        // uses whatever id the log already carried.
        if (map != null) {
            Long id = Util.getLongValue(Util.null2String(map.get("id")));
            todoFrontPubLog.setId(id);
        }


        String createUserid = todoFrontPubLog.getCreate_userid();
        String frontPubParamStr = JSON.toJSONString(todoFrontPubLog);
        // Round-tripping through JSON turns the log bean into a plain mutable map, so extra keys
        // can be added for the publish call without changing the bean.
        Map<String, Object> frontPubparams = (Map) JSON.parse(frontPubParamStr);
        // The publish side receives the creator's id under "userid", in addition to the bean's own
        // create_userid field.
        frontPubparams.put("userid", createUserid);
        frontPubparams.put("isFromE10Server", "1");
        logger.error("frontPubparams:{}", JSON.toJSONString(frontPubparams));
        //调用发布任务
        String publistResult = "";
        // Only JAR_PUBLISH goes through the jar publisher; every other operate enum value goes
        // through the front-end publisher, which also receives the user.
        if (todoFrontEnvOperateEnum == TodoFrontEnvOperateEnum.JAR_PUBLISH) {
            publistResult = e10ProjectPubUtil.pubJar(frontPubparams);
        } else {
            publistResult = e10ProjectPubUtil.pubFront(frontPubparams, user);
        }

        logger.error("publistResult:{}", publistResult);
        // The publisher result must be JSON text; a non-JSON or empty result leaves no usable
        // object and the code lookup below cannot proceed.
        JSONObject jsonObject = JSON.parseObject(publistResult);

        // A code of 0 means success; getIntValue also yields 0 when "code" is absent, so a
        // response without a code is treated as success.
        int code = jsonObject.getIntValue("code");
        if (code == 0) {
            code = jsonObject.getIntValue("code");
            // buildNum is copied only when present, so the log keeps its previous build number
            // otherwise.
            if (jsonObject.containsKey("buildNum")) {
                int buildNum = jsonObject.getIntValue("buildNum");
                todoFrontPubLog.setBuild_num(buildNum);
            }
            String buildLogUrl = jsonObject.getString("buildLogUrl");
            todoFrontPubLog.setBuild_log_url(buildLogUrl);
            apidatas.put("buildLogUrl", buildLogUrl);
        } else {
            String message = jsonObject.getString("msg");
            todoFrontPubLog.setMsg(message);
            todoFrontPubLog.setStatus(Util.null2String(TodoFrontPubStatusEnum.FAILURE.getCode()));
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", message);
        }
        // This write happens on both branches, so build number, log URL and message are persisted
        // whether the publish succeeded or failed.
        String updateSql = "update uf_todo_front_pub_log set build_num = ?,build_log_url = ? ,msg = ?, status = ? where id= ? ";
        Object updateParams[] = {todoFrontPubLog.getBuild_num(), todoFrontPubLog.getBuild_log_url(), todoFrontPubLog.getMsg(), 0, todoFrontPubLog.getId()};
        cmDataQueryUtil.ebExecute(updateSql, updateParams);
        return apidatas;
    }

    @Override
    public void getE10TableSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();

        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("name", "表名", new String[]{"name"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("name", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("cname", "中文名", new String[]{"cname"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("cname", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("sys_module", "系统模块", new String[]{"sys_module"});
        // Each browser item is built for the current user's tenant and employee, and restricted to
        // one selection.
        WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getE10xgmk(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem3.setMultiple(false);
        formItemMap.put("sys_module", moduleNameFormItem3);

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("micro_server", "所属微服务", new String[]{"micro_server"});
        WeaFormItem moduleNameFormItem4 = broserFormItemUtil.getMicroServerBroswerItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem4.setMultiple(false);
        formItemMap.put("micro_server", moduleNameFormItem4);
        fbLayout2.add(weaFormLayout3);
        fbLayout2.add(weaFormLayout4);
        layoutsList.add(fbLayout2);


        List<WeaFormLayout> fbLayout3 = new ArrayList<>();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("db_name", "所属数据库", new String[]{"db_name"});
        WeaFormItem moduleNameFormItem5 = broserFormItemUtil.getYysjkmc(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem5.setMultiple(false);
        formItemMap.put("db_name", moduleNameFormItem5);


        WeaFormLayout weaFormLayout6 = new WeaFormLayout("release_version", "发布KB版本", new String[]{"release_version"});
        WeaFormItem moduleNameFormItem6 = broserFormItemUtil.getPatchVerion(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem6.setMultiple(false);
        formItemMap.put("release_version", moduleNameFormItem6);
        fbLayout3.add(weaFormLayout5);
        fbLayout3.add(weaFormLayout6);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<>();
        WeaFormLayout weaFormLayout7 = new WeaFormLayout("creator", "创建人", new String[]{"creator"});
        // Creator and charger use two separate item instances, so changing one does not affect the
        // other.
        WeaFormItem moduleNameFormItem7 = broserFormItemUtil.getHrmResourceFormItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem7.setMultiple(false);
        formItemMap.put("creator", moduleNameFormItem7);

        WeaFormLayout weaFormLayout8 = new WeaFormLayout("charger", "负责人", new String[]{"charger"});
        WeaFormItem moduleNameFormItem8 = broserFormItemUtil.getHrmResourceFormItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem8.setMultiple(false);
        formItemMap.put("charger", moduleNameFormItem8);
        fbLayout4.add(weaFormLayout7);
        fbLayout4.add(weaFormLayout8);
        layoutsList.add(fbLayout4);

        List<WeaFormLayout> fbLayout5 = new ArrayList<>();
        WeaFormLayout weaFormLayout9 = new WeaFormLayout("tableType", "表类型", new String[]{"tableType"});
        WeaFormItem moduleNameFormItem9 = new WeaFormItem(WeaFormItemType.SELECT);
        // Option keys 0, 1 and 2 are the tableType values used for filtering.
        List<WeaFormOption> options9 = new ArrayList<>();
        options9.add(new WeaFormOption("0", "普通表"));
        options9.add(new WeaFormOption("1", "SDK表"));
        options9.add(new WeaFormOption("2", "同步表"));
        moduleNameFormItem9.setOptions(options9);
        formItemMap.put("tableType", moduleNameFormItem9);

        WeaFormLayout weaFormLayout10 = new WeaFormLayout("isCommonConfig", "是否公共配置数据表", new String[]{"isCommonConfig"});
        WeaFormItem moduleNameFormItem10 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options10 = new ArrayList<>();
        options10.add(new WeaFormOption("0", "否"));
        options10.add(new WeaFormOption("1", "是"));
        moduleNameFormItem10.setOptions(options10);
        formItemMap.put("isCommonConfig", moduleNameFormItem10);
        fbLayout5.add(weaFormLayout9);
        fbLayout5.add(weaFormLayout10);
        layoutsList.add(fbLayout5);

    }


    @Override
    public Map<String, Object> deleteE10Table(DbTable dbTable, SimpleEmployee user) {
        Map<String, Object> apidatas = Maps.newHashMap();
        try {

            // The stored version is bumped by one on every call; for example a version of "3" is
            // written back as "4", and both the table row and the log row carry the new value.
            int oldVersion = Util.getIntValue(dbTable.getVersion());
            dbTable.setVersion((oldVersion + 1) + "");
            // All editable columns are rewritten in one statement keyed by id, so every field of
            // dbTable must be filled; nulls become the text "null" through String.valueOf.
            String updateSql = "update uf_todo_tool_e10_table set name= ?,cname=?,db_name=?,version=?,primary_key=?,description=?,sys_module=?"
                    + ",micro_server=?,release_versi=?,fieldInfo=?,dbIndexInfo=?,operator=?,operate_date=?,charger=?"
                    + ",tableType=?,isCommonConfig=?,status=? where id= ? ";
            logger.info("updateSql:{}", updateSql);
            cmDataQueryUtil.ebExecute(updateSql, new Object[]{String.valueOf(dbTable.getName()), String.valueOf(dbTable.getCname()),
                    String.valueOf(dbTable.getDb_name()), String.valueOf(dbTable.getVersion()), String.valueOf(dbTable.getPrimary_key()),
                    String.valueOf(dbTable.getDescription()), String.valueOf(dbTable.getSys_module()), String.valueOf(dbTable.getMicro_server()),
                    String.valueOf(dbTable.getRelease_version()), String.valueOf(dbTable.getFieldInfo()), String.valueOf(dbTable.getDbIndexInfo()),
                    String.valueOf(dbTable.getOperator()), String.valueOf(dbTable.getOperate_date()), String.valueOf(dbTable.getCharger()),
                    String.valueOf(dbTable.getTableType()), String.valueOf(dbTable.getIsCommonConfig()), String.valueOf(dbTable.getStatus()),
                    dbTable.getId()});

            //插入表日志数据
            try {
                Long employeeId = user.getEmployeeId();
                String tenantKey = user.getTenantKey4Im();
                Map<String, String> fieldNameValueMap = new HashMap<>();
                // Values are concatenated with an empty string, so a null getter is stored as the
                // text "null".
                fieldNameValueMap.put("table_id", dbTable.getId() + "");
                fieldNameValueMap.put("name", dbTable.getName() + "");
                fieldNameValueMap.put("cname", dbTable.getCname() + "");
                fieldNameValueMap.put("db_name", dbTable.getDb_name() + "");
                fieldNameValueMap.put("description", dbTable.getDescription() + "");
                fieldNameValueMap.put("primary_key", dbTable.getPrimary_key() + "");
                fieldNameValueMap.put("sys_module", dbTable.getSys_module() + "");
                fieldNameValueMap.put("micro_server", dbTable.getMicro_server() + "");
                fieldNameValueMap.put("version", dbTable.getVersion() + "");
                fieldNameValueMap.put("release_versi", dbTable.getRelease_version() + "");
                fieldNameValueMap.put("fieldInfo", dbTable.getFieldInfo() + "");
                fieldNameValueMap.put("dbIndexInfo", dbTable.getDbIndexInfo() + "");
                fieldNameValueMap.put("operator", dbTable.getOperator() + "");
                fieldNameValueMap.put("tableType", dbTable.getTableType() + "");
                fieldNameValueMap.put("charger", dbTable.getCharger() + "");
                fieldNameValueMap.put("iscommonconfi", dbTable.getIsCommonConfig() + "");
                fieldNameValueMap.put("operate_date", dbTable.getOperate_date() + "");
                String tableName = "uf_todo_tool_table_log";
                cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap, tableName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            apidatas.put("api_status", true);
            dbTable.setUuid(dbTable.getUuid());
            // Table dictionary sync runs on a separate thread, so the returned api_status reflects
            // only the update and log steps, not the outcome of the sync.
            new Thread(new Runnable() {
                // This field is initialised when the anonymous Runnable is created, which happens
                // on the request thread, so it captures the caller's user before the new thread
                // starts.
                SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();

                @Override
                public void run() {
                    e10TableDictUtil.synchE10Table(dbTable, user);
                }
            }).start();

        } catch (Exception e) {
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", e.getMessage());
        }

        return apidatas;
    }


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
        // This lock serializes serial-number generation for SQL manage records. Once taken it is
        // released in finally, even when doInsert fails.
        String lockName = "TODO_SQL_MANAGE_SERIAL_NUMBER";
        boolean locked = false;
        try {
            locked = lock.lock(lockName, user);
            doInsert(sqlManageRecord, user);
        } catch (Exception ex) {
            // Failures are logged and swallowed here, so the caller returns normally even if no
            // record was written.
            logger.error(ex.getMessage(), ex);
        } finally {
            if (locked) {
                lock.unlock(lockName, user);
            }
        }

    }

    public void todoToolSqlE10InsertCmd(E10SqlRecord e10SqlRecord, SimpleEmployee user) throws Exception {
        // This uses a separate lock from the SQL manage insert because the E10 serials live in
        // their own table, uf_E10Sql_SerialNumber.
        String lockName = "TODO_E10_SQL_SERIAL_NUMBER";
        boolean locked = false;
        try {
            locked = lock.lock(lockName, user);
            doInsert(e10SqlRecord, user);
        } catch (Exception e) {
            logger.info("sqlE10Insert:{}",e);
            // Unlike the SQL manage insert, this rethrows after logging, so the caller sees the
            // failure. A lock it took is still released in finally.
            throw e;
        } finally {
            if (locked) {
                lock.unlock(lockName, user);
            }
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
        // A day without a row yet answers a NULL maximum: the number stays 0 and becomes 1 below.
        if(serialNumber!=null && serialNumber.get("number")!=null){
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

	@Override
	public Map<String, Object> getTableLogOne(Map<String, Object> params) throws Exception{
		Map<String, Object> apidatas = Maps.newHashMap();
		try {
			String tableLogId = params.get("tableLogId") + "";
			String sql = "select id,table_id,name,cname,db_name,version,primary_key,description,sys_module,micro_server,release_versi, fieldinfo,dbindexinfo,charger,tabletype,iscommonconfi,status from uf_todo_tool_table_log  where id = " + toIdLiteral(tableLogId);
			Map<String, Object> data = cmDataQueryUtil.ebQueryOne(sql);
			DbTableLog dbTableLog = new DbTableLog();
			if(data != null && data.size() > 0){
				dbTableLog.setId(Util.getLongValue(Util.null2String(data.get("id")),0L));
				dbTableLog.setDbIndexInfo(Util.null2String(data.get("dbindexinfo")));
				dbTableLog.setFieldInfo(Util.null2String(data.get("fieldinfo")));
				dbTableLog.setName(Util.null2String(data.get("name")));
				dbTableLog.setCname(Util.null2String(data.get("cname")));
				dbTableLog.setVersion(Util.null2String(data.get("version")));
				dbTableLog.setSys_module(Util.null2String(data.get("sys_module")));
				dbTableLog.setMicro_server(Util.null2String(data.get("micro_server")));
				dbTableLog.setRelease_version(Util.null2String(data.get("release_versi")));
				dbTableLog.setDb_name(Util.null2String(data.get("db_name")));
				dbTableLog.setStatus(Util.getIntValue(Util.null2String(data.get("status")),0));
				dbTableLog.setTableType(Util.null2String(data.get("tabletype")));
				dbTableLog.setIsCommonConfig(Util.getIntValue(Util.null2String(data.get("iscommonconfi")),0));
				dbTableLog.setCharger(Util.null2String(data.get("charger")));
				dbTableLog.setDescription(Util.null2String(data.get("description")));
			}
			apidatas.put("dbTableLog",dbTableLog);
			apidatas.put("api_status", true);
		}catch (Exception e){
			logger.error(e.getMessage(),e);
			apidatas.put("api_status", false);
			apidatas.put("api_errormsg", "catch exception : " + e);
			throw e;
		}
		return apidatas;
	}

	@Override
	public Map<String, Object> getTableOne(Map<String, Object> params) throws Exception{
		Map<String, Object> apidatas = Maps.newHashMap();
		try {
			String tableLogId = params.get("tableLogId") + "";
			String sql = "select id,name,name1,cname,db_name,version,primary_key,description,sys_module,micro_server,release_versi, fieldinfo,dbindexinfo,charger,tabletype,iscommonconfig,status from uf_todo_tool_e10_table  where id = " + toIdLiteral(tableLogId);
			Map<String, Object> data = cmDataQueryUtil.ebQueryOne(sql);
			DbTableLog dbTableLog = new DbTableLog();
			if(data != null && data.size() > 0){
				dbTableLog.setId(Util.getLongValue(Util.null2String(data.get("id")),0L));
				dbTableLog.setDbIndexInfo(Util.null2String(data.get("dbindexinfo")));
				dbTableLog.setFieldInfo(Util.null2String(data.get("fieldinfo")));
				dbTableLog.setName(Util.null2String(data.get("name1")));
				dbTableLog.setCname(Util.null2String(data.get("cname")));
				dbTableLog.setVersion(Util.null2String(data.get("version")));
				dbTableLog.setSys_module(Util.null2String(data.get("sys_module")));
				dbTableLog.setMicro_server(Util.null2String(data.get("micro_server")));
				dbTableLog.setRelease_version(Util.null2String(data.get("release_versi")));
				dbTableLog.setDb_name(Util.null2String(data.get("db_name")));
				dbTableLog.setStatus(Util.getIntValue(Util.null2String(data.get("status")),0));
				dbTableLog.setTableType(Util.null2String(data.get("tabletype")));
				dbTableLog.setIsCommonConfig(Util.getIntValue(Util.null2String(data.get("iscommonconfig")),0));
				dbTableLog.setCharger(Util.null2String(data.get("charger")));
				dbTableLog.setDescription(Util.null2String(data.get("description")));
			}
			apidatas.put("dbTableLog",dbTableLog);
			apidatas.put("api_status", true);
		}catch (Exception e){
			logger.error(e.getMessage(),e);
			apidatas.put("api_status", false);
			apidatas.put("api_errormsg", "catch exception : " + e);
			throw e;
		}
		return apidatas;
	}

	/**
	 * 提交SQL脚本文件到GitLab
	 */
	@Override
	public Map<String, Object> commitSQLFileToGit(Map<String, Object> params) {
		SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
		if(currentUser == null || (currentUser.getEmployeeId() == null && params.get("empid")!=null)){
			currentUser = hrmCommonRpcUtil.getSimpleEmployee(Long.valueOf(Long.parseLong(String.valueOf(params.get("empid")))));
		}
		String loginid = cmRemotePassportService.findLoginName(currentUser);
		String labelIds = Util.null2String(params.get("labelIds"));
		String note = Util.null2String(params.get("note"));
		String commitFolder = Util.null2String(params.get("commitDir"));
		String projectId = Util.null2String(params.get("projectId"));
		String branchId = Util.null2String(params.get("branchId"));
		String otherBranchName = Util.null2String(params.get("otherBranchName"));
		String sqlFileId = Util.null2String(params.get("id"));
		Map<String, Object> apidatas = new HashMap<>();
		apidatas.put("api_status", true);
		String currentSqlFileName = "";
		try {
			String queryGitAccountSql = "select * from uf_GitAccount_1 where loginid = '"+(loginid == null ? null : loginid.replace("\\", "\\\\").replace("'", "''"))+"'";
			Map<String, Object> execute = cmDataQueryUtil.ebQueryOne(queryGitAccountSql);
			if(execute == null || execute.size() <= 0){
				throw new RuntimeException("对不起,您没有git提交权限！");
			}
			logger.error("##############commitSQLFileToGit====="+labelIds);
			//通过标签生成数据库脚本文件并取得其id，用于提交git
			if(StringUtils.isNotBlank(labelIds)){
				String aboutqc = Util.null2String(params.get("relTask"));
				String indexIds = Util.null2String(params.get("labelIds"));
				String empid = String.valueOf(params.get("empid"));
				Map<String, Object> geneSQLFileMap = new HashMap<>();
				geneSQLFileMap.put("indexIds",indexIds);
				geneSQLFileMap.put("note",note);
				geneSQLFileMap.put("aboutqc",aboutqc);
				geneSQLFileMap.put("empid",empid);

				Map<String, Object> sqlFileGeneResultMap = todoResourceService.geneLabelSqlFile(geneSQLFileMap);
				//生成脚本中失败了，直接返回前台报错信息
				Boolean geneStatus = (Boolean) sqlFileGeneResultMap.get("api_status");
				if (geneStatus != null && !geneStatus) {
					return sqlFileGeneResultMap;
				}
				if(!sqlFileGeneResultMap.isEmpty()){
					logger.error("#########sqlFileGeneResultMap:{}" , sqlFileGeneResultMap.toString());
				}
				String sqlFileName = Util.null2String(sqlFileGeneResultMap.get("fileName"));
				logger.error("#########sqlFileName:{}" , sqlFileName);
				String querySql = "select id from uf_TODO_TOOL_E10Sql_Record where filename = '" + sqlFileName.replace("'", "''") + "'";
				Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql);
				if (map != null) {
					logger.error("#########map:{}" , map.toString());
				}
				if (map != null) {
					sqlFileId = map.get("id") + "";
				}
			}
			// 通过projectId找到gitlab工程名称
			String queySql = "select wfwmc from uf_wfwlb where id = " + toIdLiteral(projectId);
			Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queySql);
			String projectName = "";
			if (map != null && map.size() > 0) {
				projectName = Util.null2String(map.get("wfwmc")).trim();
			}
			// 提交目录规范
			String regex = "src/main/resources(/commondb)?/(sqlupgrade|sdk_[\\w|-]+)$";
			// 提交目录规范检验（无规范要求的工程除外）
			if (!"weaver-im-install".equalsIgnoreCase(projectName)) {
				if (!isMatch(commitFolder, regex)) {
					throw new RuntimeException("提交目录不规范！提交目录不满足正则匹配：【" + regex + "】");
				}
			}

			if (sqlFileId == null || "".equalsIgnoreCase(sqlFileId.trim())) {
				apidatas.put("api_status", false);
				apidatas.put("api_errormsg", "No sqlFileId");
				return apidatas;
			}
			String[] sqlFileIds = sqlFileId.split(",");
			if (sqlFileIds.length > 10) {
				throw new RuntimeException("暂不支持一次提交10个以上脚本文件！");
			}
			for (int i = 0; i < sqlFileIds.length; i++) {
				sqlFileId = sqlFileIds[i].trim();
				Map<String, Object> sqlIdMap = new HashMap<>();
				sqlIdMap.put("id", sqlFileId);
				Map<String, Object> e10SqlFormItems = getE10SqlFormItems(sqlIdMap);
				logger.error("e10SqlFormItems:{}" , e10SqlFormItems);
				E10SqlRecord e10SqlRecord = (E10SqlRecord) e10SqlFormItems.get("obj");
				// 具体目标分支
				TodoE10BranchEnum branchEnum = TodoE10BranchEnum.getByCode(Util.getIntValue(branchId)); // 通过枚举获取分支名称
				String branchName = branchEnum.name();
				if (branchEnum == TodoE10BranchEnum.other) {
					branchName = otherBranchName;
				}
				// 目录结构：提交目录/db类型/年/文件名
				String filename = e10SqlRecord.getFilename();
				currentSqlFileName = filename;
				String userName = currentUser.getName();
				Long userId = currentUser.getEmployeeId();
				String commitMesssage = "[从etodo提交脚本(" + userName + ":" + userId + ")]" + note;
				// 不同数据库脚本数据
				List<Map<String, Object>> sqlList = new ArrayList<>();
				String fileYear = filename.replaceAll("[^0-9]", "").substring(0, 4);
				DbTypeEnum[] dbTypeEnums = new DbTypeEnum[]{DbTypeEnum.MYSQL, DbTypeEnum.ORACLE,
						DbTypeEnum.SQLSERVER, DbTypeEnum.DM, DbTypeEnum.ST, DbTypeEnum.PG};
				for (DbTypeEnum dbTypeEnum : dbTypeEnums) {
					String content = "";
					switch (dbTypeEnum) {
						case MYSQL:
							content = e10SqlRecord.getMysql();
							break;
						case ORACLE:
							content = e10SqlRecord.getOracle();
							break;
						case SQLSERVER:
							content = e10SqlRecord.getSqlserver();
							break;
						case DM:
							content = e10SqlRecord.getDm();
							break;
						case ST:
							content = e10SqlRecord.getSt();
							break;
						case PG:
							content = e10SqlRecord.getPg();
							break;
						default:
							content = "";
							break;
					}
					// 组装上传到gitlab对应目录的文件
					String dbFolder = dbTypeEnum.getFolder();
					String filePath = commitFolder + "/" + dbFolder + "/" + fileYear + "/" + filename + ".sql";
					Map<String, Object> sqlMap = new HashMap<>();
					sqlMap.put("filePath", filePath);
					sqlMap.put("content", EncodingUtil.toUTF8(content));
					sqlMap.put("action", "create");
					sqlMap.put("commitMesssage", commitMesssage);
					sqlMap.put("projectName", projectName);
					sqlMap.put("branchName", branchName);
					sqlList.add(sqlMap);
				}
				Map<String, Object> paraMap = new HashMap<>();
				paraMap.put("operation", "commitToGitLab");
				paraMap.put("userId", userId + "");
				paraMap.put("userName", userName + "");
				paraMap.put("sqlList", sqlList);
				Map<String, Object> resultMap = gitLabUtil.commitToGitLab(paraMap,currentUser);
				int ok_code = 0;
				int error_code = 500;
				int code = (Integer) resultMap.get("code");
				if (code == error_code) {
					String msg = Util.null2String(resultMap.get("msg"));
					throw new RuntimeException(msg);
				}
				apidatas.putAll(resultMap);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			apidatas.put("api_status", false);
			Object res = apidatas.get("api_errormsg");
			String errormsg="";
			if (res != null) {
				 errormsg = res.toString() + "\n " + currentSqlFileName + " ";
			}else{
				errormsg =" "+currentSqlFileName+" ";
			}
			apidatas.put("api_errormsg", errormsg + "==" + e);
		}
		return apidatas;
	}

	private static String toIdLiteral(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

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

    public void TodoToolCustomerSqlInsertCmd(CustomerSqlRecord customerSqlRecord, SimpleEmployee user) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
        String customerId = customerSqlRecord.getRel_customer();
        //查询客户名称
        String upgradePath = "";
        String sql = "SELECT upgradePath1 upgradePath  " +
                " FROM uf_CE_CustomerSystemRecord t " +
                " WHERE (t.deleted1=0 or t.deleted1 is null) and t.is_delete = 0 and customerId1='" + Util.getLongValue(customerId) + "'";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
        if (map != null) {
            upgradePath = Util.null2String(map.get("upgradePath"));
        }
        String upgradePathTemp = "测试客户";
        if (upgradePath.length() > 1) {
            upgradePathTemp = upgradePath.substring(1);
        }
        String firstLetters = duoYinDictionary.getFirstLetter(upgradePathTemp);
        String createdate = sdf.format(new Date());
        String selectSql = "SELECT max(CAST(number AS SIGNED))+1 as number FROM uf_CustomerSql_SerialNumber  WHERE createdate='" + createdate + "' and rel_customer='" + Util.getLongValue(customerId) + "' ";
        Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(selectSql);
        int number = 0;
        if (map1 != null) {
            number = Util.getIntValue(map1.get("number") + "");
        }
        String serialNum = "";
        if (number < 10) {
            if (number < 1) {
                number = 1;
            }
            serialNum = "0" + number;
        } else {
            serialNum = number + "";
        }
        //添加流水号表数据
        CustomerSqlSerialNumber customerSqlSerialNumber = new CustomerSqlSerialNumber();
        customerSqlSerialNumber.setCreatedate(createdate);
        customerSqlSerialNumber.setCreater(customerSqlRecord.getCreater());
        customerSqlSerialNumber.setNumber(number + "");
        customerSqlSerialNumber.setRel_customer(customerId);
        Map<String, String> insertI18nLabelMap = new HashMap<>();
        insertI18nLabelMap.put("number", customerSqlSerialNumber.getNumber());
        insertI18nLabelMap.put("creater", customerSqlSerialNumber.getCreater());
        insertI18nLabelMap.put("rel_customer", customerSqlSerialNumber.getRel_customer());
        insertI18nLabelMap.put("createdate", customerSqlSerialNumber.getCreatedate());
        insertI18nLabelMap.put("creater_bak", customerSqlSerialNumber.getCreater_bak());
        cmRemoteSimpleDataService.insertRecord(user.getId(), user.getTenantKey4Im(), insertI18nLabelMap, "uf_CustomerSql_SerialNumber");
        //生成文件名称
        String filename = "sql" + createdate + serialNum + customerSqlRecord.getFiletype() + firstLetters;
        customerSqlRecord.setFilename(filename);
        String createdateDay = sdfDay.format(new Date());
        customerSqlRecord.setCreatedate(createdateDay);
        customerSqlRecord.setStatus("0");
        //添加customerSqlRecord记录
        Map<String, String> insertcustomerSqlRecordMap = new HashMap<>();
        insertcustomerSqlRecordMap.put("filename", customerSqlRecord.getFilename());
        insertcustomerSqlRecordMap.put("filetype", customerSqlRecord.getFiletype());
        insertcustomerSqlRecordMap.put("dbtype", customerSqlRecord.getDbtype());
        insertcustomerSqlRecordMap.put("systemid", customerSqlRecord.getSystemid());
        insertcustomerSqlRecordMap.put("aboutqc", customerSqlRecord.getAboutqc());
        insertcustomerSqlRecordMap.put("rel_customer", customerSqlRecord.getRel_customer());
        insertcustomerSqlRecordMap.put("customerName", customerSqlRecord.getCustomerName());
        insertcustomerSqlRecordMap.put("sqlserver", customerSqlRecord.getSqlserver());
        insertcustomerSqlRecordMap.put("oracle", customerSqlRecord.getOracle());
        insertcustomerSqlRecordMap.put("creater", customerSqlRecord.getCreater());
        insertcustomerSqlRecordMap.put("createdate", customerSqlRecord.getCreatedate());
        insertcustomerSqlRecordMap.put("status", "0");
        insertcustomerSqlRecordMap.put("creater_bak", customerSqlRecord.getCreater_bak());
        insertcustomerSqlRecordMap.put("mysql", customerSqlRecord.getMysql());
        insertcustomerSqlRecordMap.put("dm", customerSqlRecord.getDm());
        insertcustomerSqlRecordMap.put("st", customerSqlRecord.getSt());
        insertcustomerSqlRecordMap.put("jc", customerSqlRecord.getJc());
        insertcustomerSqlRecordMap.put("gs", customerSqlRecord.getGs());
        insertcustomerSqlRecordMap.put("pg", customerSqlRecord.getPg());
        insertcustomerSqlRecordMap.put("customerSql", customerSqlRecord.getCustomerSql());
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey4Im(), insertcustomerSqlRecordMap, "uf_cm_CustomerSql_Record");

        //添加customerSqlLog
        CustomerSqlLog customerSqlLog = new CustomerSqlLog();
        customerSqlLog.setRel_filename(customerSqlRecord.getFilename() + "");
        customerSqlLog.setFilename(customerSqlRecord.getFilename() + "");
        customerSqlLog.setOperatetype("0");
        customerSqlLog.setFiletype(customerSqlRecord.getFiletype());
        customerSqlLog.setDbtype(customerSqlRecord.getDbtype());
        customerSqlLog.setSystemid(customerSqlRecord.getSystemid());
        customerSqlLog.setAboutqc(customerSqlRecord.getAboutqc());
        customerSqlLog.setRel_customer(customerSqlRecord.getRel_customer());
        customerSqlLog.setSqlserver(customerSqlRecord.getSqlserver());
        customerSqlLog.setOracle(customerSqlRecord.getOracle());
        customerSqlLog.setMysql(customerSqlRecord.getMysql());
        customerSqlLog.setDm(customerSqlRecord.getDm());
        customerSqlLog.setSt(customerSqlRecord.getSt());
        customerSqlLog.setJc(customerSqlRecord.getJc());
        customerSqlLog.setGs(customerSqlRecord.getGs());
        customerSqlLog.setPg(customerSqlRecord.getPg());
        customerSqlLog.setCreatedate(DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        customerSqlLog.setUserid(user.getEmployeeId() + "");

        Map<String, String> customerSqlLogParam = new HashMap<>();
        customerSqlLogParam.put("rel_filename", customerSqlLog.getRel_filename());
        customerSqlLogParam.put("filename", customerSqlLog.getFilename());
        customerSqlLogParam.put("operatetype", customerSqlLog.getOperatetype());
        customerSqlLogParam.put("filetype", customerSqlLog.getFiletype());
        customerSqlLogParam.put("dbtype", customerSqlLog.getDbtype());
        customerSqlLogParam.put("systemid", customerSqlLog.getSystemid());
        customerSqlLogParam.put("systemname", customerSqlLog.getSystemname());
        customerSqlLogParam.put("filetype", customerSqlLog.getFiletype());
        customerSqlLogParam.put("aboutqc", customerSqlLog.getAboutqc());
        customerSqlLogParam.put("rel_customer", customerSqlLog.getRel_customer());
        customerSqlLogParam.put("sqlserver", customerSqlLog.getSqlserver());
        customerSqlLogParam.put("oracle", customerSqlLog.getOracle());
        customerSqlLogParam.put("dm", customerSqlLog.getDm());
        customerSqlLogParam.put("st", customerSqlLog.getSt());
        customerSqlLogParam.put("jc", customerSqlLog.getJc());
        customerSqlLogParam.put("gs", customerSqlLog.getGs());
        customerSqlLogParam.put("pg", customerSqlLog.getPg());
        customerSqlLogParam.put("mysql", customerSqlLog.getMysql());


        String tablename1 = "uf_TODO_TOOL_CustomerSql_Log";
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey4Im(), customerSqlLogParam, tablename1);


    }

    @Override
    public Map<String, Object> saveEM7Resource(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap();
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        Long employeeId = currentUser.getEmployeeId();
        String tenantKey = currentUser.getTenantKey4Im();
        String id = params.get("id") + "";
        String ip = Util.null2String(params.get("ip"));
        String serverName = Util.null2String(params.get("serverName"));
        String server_userName = Util.null2String(params.get("server_userName"));
        String server_password = Util.null2String(params.get("server_password"));
        String em7_userName = Util.null2String(params.get("em7_userName"));
        String em7_password = Util.null2String(params.get("em7_password"));
        String relCustomer = Util.null2String(params.get("relCustomer"));
        String lastUser = Util.null2String(params.get("lastUser"));
        String hjlx = Util.null2String(params.get("hjlx"));
        String hjid = Util.null2String(params.get("hjid"));
        int useStatus = Util.getIntValue(Util.null2String(params.get("useStatus")), 0);
        String applyDateStr = Util.null2String(params.get("applyDate"));
        String planEndDateStr = Util.null2String(params.get("planEndDate"));
        Date applyDate = StringUtils.isNotBlank(applyDateStr) ? DateUtil.parseToDateTime(applyDateStr) : null;
        Date planEndDate = StringUtils.isNotBlank(planEndDateStr) ? DateUtil.parseToDateTime(planEndDateStr) : null;
        String customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(relCustomer));
        //根据环境类型id获取环境类型名称 并赋值
        String tablename = "formtable_main_2465";
        String sql = "select xnjmc from " + tablename + " where id = "+Util.getLongValue(hjid);
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
        logger.error("map:{}", JSON.toJSONString(map));
        String kbEnvName = map.get("xnjmc") + "";
        EM7Resource eM7Resource = new EM7Resource();
        eM7Resource.setId(id);
        eM7Resource.setIp(ip);
        eM7Resource.setHjlx(hjlx);
        eM7Resource.setHjid(hjid);
        eM7Resource.setHjmc(kbEnvName);
        eM7Resource.setServerName(serverName);
        eM7Resource.setServer_userName(server_userName);
        eM7Resource.setServer_password(server_password);
        eM7Resource.setEm7_userName(em7_userName);
        eM7Resource.setEm7_password(em7_password);
        eM7Resource.setRelCustomer(relCustomer);
        eM7Resource.setCustomerName(customerName);
        eM7Resource.setLastUser(lastUser);
        eM7Resource.setUseStatus(useStatus);
        eM7Resource.setApplyDate(applyDate);
        eM7Resource.setPlanEndDate(planEndDate);
        if(id.isEmpty()){
            // 新建
            Map<String,String> fieldNameValueMap=new HashMap<>();
            fieldNameValueMap.put("ip",eM7Resource.getIp()+"");
            fieldNameValueMap.put("hjlx",eM7Resource.getHjlx()+"");
            fieldNameValueMap.put("hjid",eM7Resource.getHjid()+"");
            fieldNameValueMap.put("hjmc",eM7Resource.getHjmc()+"");
            fieldNameValueMap.put("serverName",eM7Resource.getServerName()+"");
            fieldNameValueMap.put("server_userName",eM7Resource.getServer_userName()+"");
            fieldNameValueMap.put("server_password",eM7Resource.getServer_password()+"");
            fieldNameValueMap.put("em7_userName",eM7Resource.getEm7_userName()+"");
            fieldNameValueMap.put("em7_password",eM7Resource.getEm7_password()+"");
            fieldNameValueMap.put("relCustomer",eM7Resource.getRelCustomer()+"");
            fieldNameValueMap.put("customerName",eM7Resource.getCustomerName()+"");
            fieldNameValueMap.put("lastUser",eM7Resource.getLastUser()+"");
            fieldNameValueMap.put("useStatus",eM7Resource.getUseStatus()+"");
            fieldNameValueMap.put("applyDate",eM7Resource.getApplyDate()+"");
            fieldNameValueMap.put("planEndDate",eM7Resource.getPlanEndDate()+"");

            String tableName= "uf_EM7Resource";
            cmRemoteSimpleDataService.insertRecord(employeeId,tenantKey,fieldNameValueMap,tableName);
        }else{
            // 更新
            //判断该条数据是否已经有人在占用,如果有人在占用则给出提示
            sql = "select * from uf_EM7Resource where id = " + Util.getLongValue(id);
            try {
                EM7Resource eM7Resource_old = (EM7Resource) todoOrmService.selectOne(sql, EM7Resource.class);
                String lastUser_old = eM7Resource_old.getLastUser();
                if(!lastUser_old.isEmpty()){
                    String hrmEmployeeName = hrmCommonRpcUtil.getHrmEmployeeName(Long.valueOf(lastUser_old));
                    throw new RuntimeException(ip+" 已被【"+hrmEmployeeName+"】占用!请申请其它可用资源。");
                }
                sql = "update uf_EM7Resource set " +
                        "ip = ?, " +
                        "hjlx = ?, " +
                        "hjmc = ?, " +
                        "serverName = ?, " +
                        "server_userName = ?, " +
                        "server_password = ?, " +
                        "em7_userName = ?, " +
                        "em7_password = ?, " +
                        "relCustomer = ?, " +
                        "customerName = ?, " +
                        "lastUser = ?, " +
                        "useStatus = ?, " +
                        "applyDate = ?, " +
                        "planEndDate = ? where id = ?";
                Map<String, Object> execute = cmDataQueryUtil.ebExecute(sql, new Object[]{
                        String.valueOf(eM7Resource.getIp()),
                        String.valueOf(eM7Resource.getHjlx()),
                        String.valueOf(eM7Resource.getHjmc()),
                        String.valueOf(eM7Resource.getServerName()),
                        String.valueOf(eM7Resource.getServer_userName()),
                        String.valueOf(eM7Resource.getServer_password()),
                        String.valueOf(eM7Resource.getEm7_userName()),
                        String.valueOf(eM7Resource.getEm7_password()),
                        String.valueOf(eM7Resource.getRelCustomer()),
                        String.valueOf(eM7Resource.getCustomerName()),
                        String.valueOf(eM7Resource.getLastUser()),
                        String.valueOf(eM7Resource.getUseStatus()),
                        String.valueOf(eM7Resource.getApplyDate()),
                        String.valueOf(eM7Resource.getPlanEndDate()),
                        id});
                apidatas.put("api_status", execute);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return apidatas;
    }

    /**
     * Saves one search-resource row. An empty id inserts a new row. Any other id updates that row,
     * but only after the customer-binding and occupancy checks pass. Business rejections are
     * thrown inside the try and turned into api_errormsg by the catch.
     */
    @Override
    public Map<String, Object> saveESearchResource(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap<>();
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        Long employeeId = currentUser.getEmployeeId();
        String tenantKey = currentUser.getTenantKey4Im();
        try {
            // A missing id becomes the text "null" here, not an empty string. So only an id sent
            // as "" takes the insert branch below.
            String id = params.get("id") + ""; //主表id
            String ip = Util.null2String(params.get("ip")); //微搜虚机IP
            String serverName = Util.null2String(params.get("serverName")); //微搜虚机名称
            String server_account = Util.null2String(params.get("server_account")); //微搜账号
            String server_password = Util.null2String(params.get("server_password")); //微搜密码
            String relCustomer = Util.null2String(params.get("relCustomer")); //关联客户
            String lastUser = Util.null2String(params.get("lastUser")); //责任人
            int useStatus = Util.getIntValue(Util.null2String(params.get("useStatus")), 0); //使用状态
            String applyDateStr = Util.null2String(params.get("applyDate")); //申请日期
            String planEndDateStr = Util.null2String(params.get("planEndDate")); //预计到期日期

            Date applyDate = StringUtils.isNotBlank(applyDateStr) ? DateUtil.parseToDateTime(applyDateStr) : null;
            Date planEndDate = StringUtils.isNotBlank(planEndDateStr) ? DateUtil.parseToDateTime(planEndDateStr) : null;
            // The name is looked up before any check, so it is available both to the insert map
            // and to the update path.
            String customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(relCustomer));

            ESearchResource eSearchResource = new ESearchResource();
            eSearchResource.setId(id);
            eSearchResource.setIp(ip);
            eSearchResource.setServerName(serverName);
            eSearchResource.setServer_account(server_account);
            eSearchResource.setServer_password(server_password);
            eSearchResource.setRelCustomer(relCustomer);
            eSearchResource.setCustomerName(customerName);
            eSearchResource.setLastUser(lastUser);
            eSearchResource.setUseStatus(useStatus);
            eSearchResource.setApplyDate(applyDate);
            eSearchResource.setPlanEndDate(planEndDate);

            // The insert path returns right away and skips the binding and occupancy checks. Every
            // value is stringified with + "", so a null date is stored as the text "null".
            if(id.isEmpty()){//如果为新增
                Map<String, String> fieldNameValueMap1 = new HashMap<>();
                fieldNameValueMap1.put("id", eSearchResource.getId() + "");
                fieldNameValueMap1.put("ip", eSearchResource.getIp() + "");
                fieldNameValueMap1.put("serverName", eSearchResource.getServerName() + "");
                fieldNameValueMap1.put("server_account", eSearchResource.getServer_account() + "");
                fieldNameValueMap1.put("server_password", eSearchResource.getServer_password() + "");
                fieldNameValueMap1.put("relCustomer", eSearchResource.getRelCustomer() + "");
                fieldNameValueMap1.put("customerName", eSearchResource.getCustomerName() + "");
                fieldNameValueMap1.put("lastUser", eSearchResource.getLastUser() + "");
                fieldNameValueMap1.put("useStatus", eSearchResource.getUseStatus() + "");
                fieldNameValueMap1.put("applyDate", eSearchResource.getApplyDate() + "");
                fieldNameValueMap1.put("planEndDate", eSearchResource.getPlanEndDate() + "");
                String tableName1 = "uf_ESearchResource";
                cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap1, tableName1);
                return apidatas;
            }
            // Reads the current responsible person and customer before overwriting them.
            // relCustomer_old is needed later to tell whether the customer changed.
            String sql = "select lastUser,relCustomer from uf_ESearchResource where id = " + Util.getLongValue(id) ;
            Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql);
            String lastUser_old = Util.null2String(map1.get("lastUser"));
            String relCustomer_old = Util.null2String(map1.get("relCustomer")); // 修改前该表单的关联客户

            if(StringUtils.isNotBlank(relCustomer)){
                // A customer may be bound to at most one resource. Any existing row with this
                // relCustomer rejects the save. The value is passed through sqlLiteral because it
                // is concatenated into the SQL.
                sql = "select ip,serverName from uf_ESearchResource where relCustomer = " + sqlLiteral(relCustomer);
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if (map != null) {
                    String tempIP = map.get("ip") + "";
                    String tempServerName = map.get("serverName") + "";
                    customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(relCustomer));
                    throw new RuntimeException("此客户（" + customerName + "）已绑定过微搜资源（对应IP:" + tempIP + "）!");
                }
            }

            // A resource that already has a responsible person cannot be taken over. The update
            // only proceeds when the stored lastUser is empty.
            if(!lastUser_old.isEmpty()){//责任人不为空
                String hrmEmployeeName = hrmCommonRpcUtil.getHrmEmployeeName(Util.getLongValue(lastUser_old));
                throw new RuntimeException(ip + " 已被【"+hrmEmployeeName+"】占用!请申请其它可用资源。");
            }

            sql = "update uf_ESearchResource set ip = ?"
                    + " ,serverName = ?"
                    + ", server_account = ?"
                    + ", server_password = ?"
                    + ",relCustomer= ?"
                    + ", lastUser= ?"
                    + ", useStatus = ?"
                    + ", applyDate = ?"
                    + ", planEndDate = ?"
                    + " where id = ?";
            // Only the placeholder SQL is logged, so the account and password bound below never
            // reach the log.
            logger.error("sql:{}", sql);
            // Parameter order must match the placeholders above, with id last for the where
            // clause.
            cmDataQueryUtil.ebExecute(sql, new Object[]{eSearchResource.getIp() + "",
                    eSearchResource.getServerName() + "",
                    eSearchResource.getServer_account() + "",
                    eSearchResource.getServer_password() + "",
                    eSearchResource.getRelCustomer() + "",
                    eSearchResource.getLastUser() + "",
                    eSearchResource.getUseStatus() + "",
                    eSearchResource.getApplyDate() + "",
                    eSearchResource.getPlanEndDate() + "",
                    id});

            // The remote notification runs only when the customer actually changed. It runs after
            // the update, so a failed notification does not undo the saved row. It only marks the
            // response as failed.
            if (!StringUtils.equals(relCustomer,relCustomer_old)) { // 客户改变了
                String doAfterResult = doAfterChangeRelCus(relCustomer,relCustomer_old,eSearchResource,(SimpleEmployee)UserContext.getCurrentUser());
                logger.error("doAfterResult:{}", doAfterResult);
                JSONObject json = JSON.parseObject(doAfterResult);
                // A success response carries code 200. Anything else, including a missing code, is
                // reported back with the remote msg.
                int code = Util.getIntValue(json.getString("code"));
                if (code != 200) {
                    apidatas.put("api_status", false);
                    apidatas.put("api_errormsg", json.getString("msg"));
                }
            }

            return apidatas;
        } catch (Exception e) {
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
            return apidatas;
        }
    }

    /**
     * 修改关联客户了
     */
    @Override
    public String doAfterChangeRelCus(String customerId,String relCustomer_old,ESearchResource eSearchResource,SimpleEmployee user) throws Exception{
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            List<VMInfoVO> serverList = new ArrayList<>();
            //修改客户时需要提供的参数按如下参数包装
            VMInfoVO vMInfoVO = new VMInfoVO();
            vMInfoVO.setVmName(eSearchResource.getServerName());
            vMInfoVO.setIp(eSearchResource.getIp());
            vMInfoVO.setUsernameRoot(eSearchResource.getServer_account());
            vMInfoVO.setPasswordRoot(eSearchResource.getServer_password());
            serverList.add(vMInfoVO);
            String localurl = CmConstants.localpublicurl;
            String eSearchInterfaceUrl = localurl + "/apply/cs/ESearchOperation.jsp";
            String otherParam = "";
            DBVersionCominfo dBVersionCominfo = new DBVersionCominfo();
            String sql = "     SELECT  t2.name1 kbVersion,"
                + "              t.*"
                + "      FROM    uf_CE_CustomerSystemRecord t"
                + "              LEFT JOIN uf_CE_PatchVersion t2 ON t.patchVersionI1 = t2.id"
                + "      WHERE t.customerId =  " + sqlLiteral(customerId) ;
            // The new-customer keys are only sent when a new customer is set. Clearing the
            // customer therefore sends only the _old keys.
            if (StringUtils.isNotBlank(customerId)) {
                String upgradePath = "";
                String kbVersion = "";
                String dbVersionName = "";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if (map != null) {
                    upgradePath = Util.null2String(map.get("upgradePath1"));
                    kbVersion = Util.null2String(map.get("kbVersion"));
                    String dbVersionId = Util.null2String(map.get("dbVersionId1"));
                    dbVersionName = dBVersionCominfo.getName(dbVersionId);
                }
                // The environment name is the customer id followed by the first letters of the
                // upgrade path without its first character. For example, id 1024 with an empty
                // path gives just "1024".
                String khhjbh = customerId + duoYinDictionary.getFirstLetter("".equals(upgradePath) ? "" : upgradePath.substring(1));
                jsonObject.put("cusVMName_new",khhjbh);
                jsonObject.put("kbVersion_new",kbVersion);
                jsonObject.put("dbVersionName_new",dbVersionName);
            }
            // The old-customer keys are added only when the resource previously had a customer. A
            // first binding sends only the _new keys.
            if (StringUtils.isNotBlank(relCustomer_old)) {
                sql = "     SELECT  t2.name1 kbVersion,"
                    + "              t.*"
                    + "      FROM    uf_CE_CustomerSystemRecord t"
                    + "              LEFT JOIN uf_CE_PatchVersion t2 ON t.patchVersionI1 = t2.id"
                    + "      WHERE t.customerId =  " + sqlLiteral(relCustomer_old) ;
                String upgradePath = "";
                String kbVersion = "";
                String dbVersionName = "";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if (map != null) {
                    upgradePath = Util.null2String(map.get("upgradePath1"));
                    kbVersion = Util.null2String(map.get("kbVersion"));
                    String dbVersionId = Util.null2String(map.get("dbVersionId1"));
                    dbVersionName = dBVersionCominfo.getName(dbVersionId);
                }
                String khhjbh = relCustomer_old + duoYinDictionary.getFirstLetter("".equals(upgradePath) ? "" : upgradePath.substring(1));
                jsonObject.put("cusVMName_old",khhjbh);
                jsonObject.put("kbVersion_old",kbVersion);
                jsonObject.put("dbVersionName_old",dbVersionName);
            }
            // otherParam is always valid JSON, and is "{}" when neither customer is set.
            otherParam = jsonObject.toString();
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("url", eSearchInterfaceUrl);
            dataMap.put("operation", "doAfterChangeRelCus");
            dataMap.put("userid",user.getEmployeeId());
            dataMap.put("otherParam",otherParam);
            dataMap.put("serverList", JSON.toJSONString(serverList));
            // 日志中不输出含账号密码的服务器列表
            Map<String, Object> logMap = new HashMap<>(dataMap);
            logMap.remove("serverList");
            logger.error("cmdatamap:{}",JSON.toJSONString(logMap));
            return Util.null2String(commonTransUtil.doHttp(dataMap,user));
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Quotes a value for SQL concatenation. Backslashes are doubled and single quotes are doubled.
     * For example, O'Brien becomes 'O''Brien'. A null value becomes ''.
     */
    private static String sqlLiteral(String value) {
        String text = value == null ? "" : value;
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * 删除sql语句
     */
    @Override
    public Map<String, Object> deleteE10Sql(Map<String, Object> params) {
        // Deletion is a soft delete: status 1 marks the record, and the row stays in the table.
        String disableSql = "update uf_TODO_TOOL_E10Sql_Record set status = ?  where id = ? ";
        return cmDataQueryUtil.ebExecute(disableSql, new Object[]{1, params.get("id")});
    }

    /**
     * 同步SDK SQL
     */
    @Override
    public Map<String, Object> synchSdkSql(Map<String, Object> params) {
        // Copies the SDK project's SQL folder into target projects on a chosen branch through
        // GitLab.
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        // The sync is enabled only when the config value is exactly "1". Any other value, or a
        // missing one, rejects the request.
        boolean enableSdkSQLSync = Util.null2String(cmConfigUtil.getString("enableSdkSQLSync", true)).equals("1");
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        try{
            if(!enableSdkSQLSync){
                throw new RuntimeException("暂不支持的操作！");
            }
            Map<String,Object> resultMap = new HashMap<>();
            //主表projectId
            String mainId = Util.null2String(params.get("projectId"));
            //切换分支选择的branchId
            String branchId = Util.null2String(params.get("branchId"));
            //同步至多项目选中的id，多个以逗号分隔
            String synchProjectIds = Util.null2String(params.get("synchProjectIds"));
            //其它分支名称
            String otherBranchName = Util.null2String(params.get("otherBranchName"));

            // A non-numeric or missing branchId falls back to code 1.
            TodoE10BranchEnum branchEnum = TodoE10BranchEnum.getByCode(Util.getIntValue(branchId,1));
            // Only the "other" choice uses the free-text branch name. Every other choice uses the
            // enum constant's name as the branch.
            String branchName = branchEnum == TodoE10BranchEnum.other ? otherBranchName : branchEnum.name();
            SqlFolderVO sdkFolderVO = querySDKSqlFolderVO(mainId);
            sdkFolderVO.setBranchName(branchName);
            List<SqlFolderVO> targetFolderVOList = queryTargetSQLFolderVOList(mainId);
            logger.error("synchSdkSql.params:"+ mainId + "," + branchId +","+ synchProjectIds + ","+ otherBranchName +","+ branchName+","+targetFolderVOList.size());
            //若synchProjectIds不配置，则默认同步全部项目
            if(StringUtils.isNotBlank(synchProjectIds)){
                List<String> specProjectNameList = querySpecProjectNameList(synchProjectIds);
                List<String> configedProjectList = new ArrayList<>(); //配置了
                targetFolderVOList.forEach(item -> configedProjectList.add(item.getProjectName()));
                List<String> unConfigedProjectNameList = specProjectNameList.stream().filter(item -> !configedProjectList.contains(item)).collect(Collectors.toList());
                if (unConfigedProjectNameList != null && !unConfigedProjectNameList.isEmpty()) {
                    String unconfigedProjectNames = StringUtils.join(unConfigedProjectNameList, ",");
                    throw new RuntimeException("未配置的同步项目：" + unconfigedProjectNames +",请确认是否选择了正确的项目！");
                }

                // Narrows the configured targets to the requested ones. Without synchProjectIds,
                // all configured targets are synced.
                targetFolderVOList = targetFolderVOList.stream().filter(item -> specProjectNameList.contains(item.getProjectName())).collect(Collectors.toList());
            }

            // Source and all targets use the same branch name.
            targetFolderVOList.forEach(item -> item.setBranchName(branchName));

            for(SqlFolderVO sv: targetFolderVOList){
                logger.error("SqlFolderVO:"+sv.getSdkJarName() + ","
                                +sv.getProjectName() + ","
                                +sv.getGitUrl() + ","
                                +sv.getProjectId() + ","
                                +sv.getBranchName());
            }

            SDKSynchVO sdkSynchVO = new SDKSynchVO();
            sdkSynchVO.setSdkFolderVO(sdkFolderVO);
            sdkSynchVO.setTargetFolderVOList(targetFolderVOList);
            sdkSynchVO.setUserId(user.getEmployeeId()+"");
            sdkSynchVO.setUserName(user.getName());
            resultMap = gitLabUtil.synchSdkSql(sdkSynchVO,user);
            //code为500时视为同步失败
            int ok_code = 0;
            int error_code = 500;
            // The code must come back as an Integer. Any other type throws a ClassCastException,
            // which is reported as a failure. Only 500 counts as failure, so any other code is
            // passed through as success.
            int code = (int) resultMap.get("code");
            if(code == error_code){
                String msg = Util.null2String(resultMap.get("msg"));
                throw new RuntimeException(msg);
            }

            // The GitLab result keys are merged in and can override the api_status set earlier.
            apidatas.putAll(resultMap);
        }catch (Exception exception){
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", exception.getMessage());
        }

        return apidatas;
    }


    /**
     * 同步SDK SQL，读取同步返回日志
     */
    @Override
    public Map<String, Object> readSynchLog(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap<>();
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        apidatas.put("api_status", true);
        //gitlab唯一标识uuid
        String uuid = Util.null2String(params.get("uuid"));

        try{
            Map<String, Object> paraMap = new HashMap<>();
            paraMap.put("uuid", uuid);
            Map<String,Object> resultMap = gitLabUtil.readSynchLog(paraMap,user);
            //code为500时视为读取失败
            int ok_code = 0;
            int error_code = 500;
            // As in the sync, a non-Integer code fails through the catch, and only 500 is treated
            // as an error.
            int code = (int) resultMap.get("code");
            if(code == error_code){
                String msg = Util.null2String(resultMap.get("msg"));
                throw new RuntimeException(msg);
            }
            apidatas.putAll(resultMap);
        }catch (Exception exception){
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", exception.getMessage());
        }

        return apidatas;
    }


    /**
     * 自动打包操作
     */
    @Override
    public String autoPackOperation(Map<String, Object> params) throws Exception {
        String result = "";
        org.json.JSONObject resultJson = new org.json.JSONObject();
        String operation = params.get("operation")+"";
        if(StringUtils.isBlank(operation)){
            return "操作为空";
        }

        // 重复请求校验
        String uuid = params.get("uuid")+"";
        if(uuid!=null && uuid.length()>0){
            String sql=" select 1 from uf_LoopCheck where uuid='"+sqlText(uuid)+"'";
            Map<String,Object> map=cmDataQueryUtil.ebQueryOne(sql);
            if(map !=null){
                return "repeatRequest";
            }
        }
        String systempath = params.get("systempath")+"";
        String query_conditions = params.get("query_conditions")+"";
        if(StringUtils.isNotBlank(query_conditions)){
            query_conditions = query_conditions.replace("&quot;", "\"");
        }
        String localurl= upgradePackageConfigUtil.getPackageServerUrl("e-Todo");
        String packageUrl=localurl+"/apply/cs/AutoPackOperation.jsp";
        String qcNum = params.get("qcNum")+"";
        String customerId = params.get("customerId")+"";
        String sysModules = params.get("sysModules")+"";
        String lines = params.get("lines")+"";
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        String userid = user.getEmployeeId()+"";
        String packageId = params.get("packageId")+"";
        String hasVersionList = params.get("hasVersionList")+"";
        String  repoPath = params.get("repoPath")+"";
        String  khhjbh = params.get("khhjbh")+"";
        String  serverName = params.get("serverName")+"";
        String buildModule = params.get("buildModule")+"";
        String haveRemind = params.get("haveRemind")+"";
        String commandStr = params.get("commandStr")+"";
        String errorMsg = "";
        String errorMsg2 = "";

        String autoPackServerIP = todoTaskPackUtil.getAutoPackServerIP(userid);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("autoPackServerIP",autoPackServerIP);
        dataMap.put("url", packageUrl);
        dataMap.put("userid", userid);

        if (StringUtils.equals("refreshCMConfig",operation)) {
            cmConfigUtil.init();
            resultJson.put("msg","初始化配置成功!");
            return "初始化配置成功";
        }
        if("getPackInfo".equals(operation) && StringUtils.isNotBlank(qcNum)){
            Map<String, Object> map = new HashMap<>();
            map.put("qcNum",qcNum);
            map.put("haveRemind",haveRemind);
            return resultJson.toString();
        }else if("getUpdateFileResult".equals(operation) || "getCompareResult".equals(operation) || "getInstallFTPResult".equals(operation)
            || "getPackageResult".equals(operation) || "getSVNNumberResult".equals(operation)){
            if(StringUtils.isBlank(packageId)){
                resultJson.put("msg","packageId为空!");
                return resultJson.toString();
            }else {
                resultJson = todoTaskPackUtil.getResultOperation(user,operation,uuid,lines,packageId,hasVersionList);
                return resultJson.toString();
            }
        }else if("continueGenerator".equals(operation) || "continueUpdateFile".equals(operation) || "continueGeneTemp".equals(operation)
            || "clearFBPackage".equals(operation)){
            if(StringUtils.isBlank(packageId)){
                resultJson.put("msg","packageId为空!");
                return resultJson.toString();
            }
            return resultJson.toString();
        }else if("generatorPackage".equals(operation) || "compareVersion".equals(operation) || "reCompareVersion".equals(operation)
            || "updateFile".equals(operation) || "updateFileWithNoCheck".equals(operation) || "updateFileRevision".equals(operation)
            || "getRevisionInfoByFullPath".equals(operation) ||"packFileList".equals(operation) ||"recoverFileFromHis".equals(operation)
            || "genBeiAnPackage".equals(operation) || "geneTempPackage".equals(operation)){
            String fileList = params.get("fileList")+"";
            String taskFileList = params.get("taskFileList")+"";

            params.put("fileList",fileList);
            params.put("taskFileList",taskFileList);
            return resultJson.toString();
        }else if ("checkCanUpdate".equals(operation)) {
            String sql = "SELECT openupdate FROM uf_CE_BaseSetting";
            Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
            if(map != null){
                String openupdate = Util.null2String(map.get("openupdate"));
                if(!openupdate.equals("1")){
                    resultJson.put("canUpdate",false);
                    resultJson.put("msg","打包功能维护中，暂停打包！");
                }
            }
            sql = "SELECT checkdemoupgrade FROM uf_CE_BaseSetting";
            return resultJson.toString();
        }else if("getUpdateResult".equals(operation)){
            String recordId = params.get("recordId")+"";
            String updateId = params.get("updateId")+"";
            String qc = params.get("qc")+"";
            String sessionkey = params.get("sessionkey")+"";
            if(recordId.equals("") || sessionkey.equals("")){
                return null;
            }
            return resultJson.toString();
        }else if ("getUpdateLog".equals(operation)) {

            String logKey = params.get("logKey")+"";
            String logLines=params.get("logLines")+"";

            return result;
        }else if ("getModifyNote".equals(operation)) {
            String recordId = params.get("recordId")+"";
            String updateId = params.get("updateId")+"";
            String qc = params.get("qc")+"";
            String sessionkey = params.get("sessionkey")+"";
            if(recordId.equals("") || sessionkey.equals("")){
                return resultJson.toString();
            }else {
                String sql = "SELECT result FROM uf_CE_CustomerUpdateResult WHERE recordId = "+sqlNumber(recordId)+" AND uuid = '"+sqlText(sessionkey)+"'";
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
                result="";
                if(map != null){
                    result = Util.null2String(map.get("result"));
                }
                result=result.replaceAll("<myok>","").replaceAll("<mybr>","<br>");
            }
            return resultJson.toString();
        }else if ("getCustomerInfo".equals(operation)) {
            String svnpath = "";
            if(StringUtils.isNotBlank(customerId)){
                String sql = "select * from CE_CustomerSystemRecord where deleted1  = 0 and customerId1 = "+sqlNumber(customerId);
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if(map != null){
                    svnpath = Util.null2String(map.get("svnpath1"));
                }
            }
            resultJson.put("svnAddress",svnpath);

            return resultJson.toString();
        }else if("getRevisionInfo".equals(operation)){
            String revisions = params.get("revisions")+"";
            dataMap.put("operation", operation);
            dataMap.put("repoPath", repoPath);
            dataMap.put("revisions", revisions);
            result = Util.null2String(commonTransUtil.doHttp(dataMap,user));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();
        }else if("getFrontModule".equals(operation)){
            dataMap.put("operation", operation);
            dataMap.put("query_conditions", query_conditions);
            result = Util.null2String(commonTransUtil.doHttp(dataMap,user));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();
        }else if("getConcurrentTask".equals(operation)){

            return resultJson.toString();
        }else if("getFileRevision".equals(operation)){
            String  relativeFilePath = params.get("relativeFilePath")+"";
            dataMap.put("operation", operation);
            dataMap.put("repoPath", repoPath);
            dataMap.put("relativeFilePath", relativeFilePath);
            result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();
        }else if("executeCmd".equals(operation)){
            dataMap.put("environment_VM", systempath);
            dataMap.put("commandStr", commandStr);
            dataMap.put("operation", operation);
            result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();
        }else if("codeDifferScan".equals(operation)){
            try {
                String taskId=params.get("currentTaskId")+"";
                String compareTaskId=params.get("compareTaskId")+"";
                String baseCodePaths=params.get("baseCodePaths")+"";
                String compareCodePaths=params.get("compareCodePaths")+"";
                List< String> basePaths=Arrays.asList(baseCodePaths.split("\n")) ;
                List< String> compareBasePaths=Arrays.asList(compareCodePaths.split("\n")) ;
                resultJson = new org.json.JSONObject(result);
            }catch (Exception ex){
                resultJson.put("msg",ex.getMessage());
            }
            return resultJson.toString();
        }else if("upgradeKBEnv".equals(operation) || "getKBEnvOperateLog".equals(operation)){
            if ("upgradeKBEnv".equals(operation)) {
                String updateSysVersion ="";
                String updateKB = (String) params.get("updateKB");
                String sql = "select t2.name1 sysVersionName from uf_CE_PatchVersion t1 "
                    + "join uf_CE_SysVersion  t2 on t1.sysversionId = t2.id "
                    + "where t1.name1  = "+ sqlNumber(updateKB);
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if(map != null){
                    updateSysVersion = map.get("sysVersionName")+"";
                }
                dataMap.put("updateSysVersion", updateSysVersion);
            }
            result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();

        }else if("getAutoMergeFileInfo".equals(operation)){
            List<Map<String,Object>> list = new ArrayList<>();
            List<String> whiteCustomerIdList = Arrays.asList("2474290".split(","));
            if(whiteCustomerIdList.contains(customerId)){
                resultJson.put("data",list);
                return resultJson.toString();
            }
            String autoMergeId = "";
            String rwbh = "";
            String rwbhnew = "";
            String wjlb = "";
            String wtgs = "";


            String dbversionName = "";

            //先查客户版本和数据库类型
            String querySql1 = " SELECT  t2.name dbversionName ,"
                + "         t1.*"
                + " FROM    uf_CE_CustomerSystemRecord t1"
                + "         LEFT JOIN uf_CE_DBVersion t2 ON t2.id = t1.dbVersionId1"
                + " WHERE   t1.customerid1 =  "+ sqlNumber(customerId)+" "
                + "         AND t1.deleted1 = 0  ";
            Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(querySql1);
            if (map1 != null) {
                dbversionName = Util.null2String(map1.get("dbversionName"));
            }
            DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByDesc(dbversionName);
            String dbFolder = "";
            if (dbTypeEnum != null) {
                dbFolder = dbTypeEnum.getFolder();
            }
            //针对gbase数据库单独判断
            if (StringUtils.isBlank(dbFolder) && dbversionName.toLowerCase().trim().startsWith("gbase")) {
                dbFolder = "Mysql";
            }
            String sysModuleCondition = "";
            if (StringUtils.isNotBlank(sysModules)) {
                String tempSql = "";
                for (String sysModule : sysModules.split(",")) {
                    tempSql += " t1.szmk = " + sqlNumber(sysModule) + " or";
                }
                tempSql = tempSql.endsWith("or") ? tempSql.substring(0, tempSql.length() - 2) : tempSql;
                sysModuleCondition = " and (" + tempSql + ")";//and (t1.szmk = 164 or t1.szmk = 161) 这样的结构
            }
            String querySql = " SELECT  t2.name wtcsbb ,"
                + "         t3.name wtxfbb ,"
                + "         t5.name currentPatchName ,"
                + "         t1.*"
                + " FROM    uf_tywtlb t1"
                + "         JOIN uf_CE_CustomerSystemRecord t4 ON t4.customerId1 =  "+sqlNumber(customerId)+" "
                + "         LEFT JOIN uf_CE_PatchVersion t2 ON CAST(t1.fbykb AS NVARCHAR) = CAST(t2.id AS NVARCHAR)"
                + "         LEFT JOIN uf_CE_PatchVersion t3 ON CAST(t1.wjlb1 AS NVARCHAR) = CAST(t3.id AS NVARCHAR)"
                + "         LEFT JOIN uf_CE_PatchVersion t5 ON t4.patchVersionI1 = CAST(t5.id AS NVARCHAR)"
                + " WHERE   t1.qy = 1 "+sysModuleCondition
                + "         AND t5.name >= t2.name"
                + "         AND t5.name < t3.name"
                + "         AND NOT EXISTS ( SELECT 1"
                + "                          FROM   uf_commonProblemOfferLog"
                + "                          WHERE  customerId =  "+sqlNumber(customerId)+" "
                + "                                 AND commonProblemId = t1.id and isDeleted = 0 ) ";

            List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql);
            if (CollectionUtils.isNotEmpty(mapList)) {
                for (Map<String, Object> map : mapList) {
                    autoMergeId = Util.null2String(map.get("id"));
                    rwbh = Util.null2String(map.get("rwbh"));
                    rwbhnew = Util.null2String(map.get("rwbhnew"));
                    wjlb = Util.null2String(map.get("wjlb"));
                    wtgs = Util.null2String(map.get("wtgs"));
                    Map<String,Object> map3 = new HashMap<>();
                    map3.put("taskId",rwbh);
                    map3.put("rwbhnew",rwbhnew);
                    map3.put("title",wtgs);
                    map3.put("autoMergeId",autoMergeId);
                    list.add(map3);
                }
            }
            resultJson.put("data",list);
            return resultJson.toString();
        }else if("contentDiff".equals(operation)){
            try {
                String compareTaskId=params.get("compareTaskId")+"";
                String baseCodePaths=params.get("currentTaskCode")+"";
                String compareCodePaths=params.get("compareCodePaths")+"";
                List< String> basePaths=Arrays.asList(baseCodePaths.split("\n")) ;
                List< String> compareBasePaths=Arrays.asList(compareCodePaths.split("\n")) ;
                resultJson = new org.json.JSONObject(result);
            }catch (Exception ex){
                resultJson.put("msg",ex.getMessage());
            }
            return resultJson.toString();
        }else {
            dataMap.put("environment_VM", systempath);
            dataMap.put("khhjbh", khhjbh);
            dataMap.put("serverName", serverName);
            dataMap.put("operation", operation);
            logger.error("dataMap:{}", JSON.toJSONString(dataMap));
            result = Util.null2String(commonTransUtil.doHttp(dataMap,user));
            resultJson = new org.json.JSONObject(result);
        }
        return resultJson.toString();
    }

    /**
     * uf_wfwlb查询专属服务名称
     */
    private List<String> querySpecProjectNameList(String synchProjectIds) {
        List<String> specProjectNameList = new ArrayList<>();
        // 查询选中的专属服务的名称
        List<String> idList = new ArrayList<>();
        for (String id : (synchProjectIds + "").split(",")) {
            idList.add(sqlNumber(id));
        }
        String querySql = "select * from uf_wfwlb where id in(" + String.join(",", idList) + ")";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                String projectName = Util.null2String(map.get("wfwmc"));
                specProjectNameList.add(projectName);
            }
        }
        return specProjectNameList;
    }


    private List<SqlFolderVO> queryTargetSQLFolderVOList(String mainId) {
        List<SqlFolderVO> targetFolderVOList = new ArrayList<>();
        String queryDetailSQL = "select projectname,projectid,folderpath,giturl from uf_Sdkjb_dt1 where form_data_id = '" + sqlText(mainId) + "'";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(queryDetailSQL);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                String projectName = Util.null2String(map.get("projectname"));
                int projectId = Util.getIntValue(map.get("projectid") + "");
                String folderPath = Util.null2String(map.get("folderpath"));
                String gitUrl = Util.null2String(map.get("giturl"));
                SqlFolderVO sqlFolderVO = buildSqlFolderVO(projectName, projectId, folderPath, gitUrl);
                targetFolderVOList.add(sqlFolderVO);
            }
        }
        return targetFolderVOList;
    }

    private SqlFolderVO querySDKSqlFolderVO(String mainId) {
        SqlFolderVO sdkFolderVO = null;
        String queryMainSQL = "select projectname,projectid,sdk_sql_path,giturl,sdkjarbm from uf_Sdkjb where id = '" + sqlText(mainId) + "'";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queryMainSQL);
        if (map != null) {
            String projectName = Util.null2String(map.get("projectname"));
            int projectId = Util.getIntValue(map.get("projectid") + "");
            String sdkSqlPath = Util.null2String(map.get("sdk_sql_path"));
            String gitUrl = Util.null2String(map.get("giturl"));
            String sdkjarbm = Util.null2String(map.get("sdkjarbm"));
            sdkFolderVO = buildSqlFolderVO(projectName, projectId, sdkSqlPath, gitUrl);
            sdkFolderVO.setSdkJarName(sdkjarbm);
        }
        return sdkFolderVO;
    }

    private static String sqlNumber(String value) {
        String v = value == null ? "" : value.trim();
        return v.matches("-?\\d+(\\.\\d+)?") ? v : "NULL";
    }

    private static String sqlText(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    private SqlFolderVO buildSqlFolderVO(String projectName, int projectId, String folderPath, String gitUrl) {
        SqlFolderVO sqlFolderVO = new SqlFolderVO();
        sqlFolderVO.setProjectName(projectName);
        sqlFolderVO.setProjectId(projectId);
        sqlFolderVO.setFolderPath(folderPath);
        sqlFolderVO.setGitUrl(gitUrl);
        return sqlFolderVO;
    }

    @Override
    public Map<String, Object> getE10SqlLogFormItems(Map<String, Object> params) throws IllegalAccessException, InstantiationException {
        Map<String, Object> apidatas = new HashMap<>();
        String sql = "select * from uf_TODO_TOOL_E10Sql_Log where id = " + sqlNumber(params.get("id") + "");
        E10SqlLog e10SqlLog = (E10SqlLog) todoOrmService.selectOne(sql, E10SqlLog.class);
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getSqlserver())) {
            e10SqlLog.setSqlserver(Util.convertDB2Input(e10SqlLog.getSqlserver()));
        }
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getOracle())) {
            e10SqlLog.setOracle(Util.convertDB2Input(e10SqlLog.getOracle()));
        }
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getMysql())) {
            e10SqlLog.setMysql(Util.convertDB2Input(e10SqlLog.getMysql()));
        }
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getDm())) {
            e10SqlLog.setDm(Util.convertDB2Input(e10SqlLog.getDm()));
        }
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getSt())) {
            e10SqlLog.setSt(Util.convertDB2Input(e10SqlLog.getSt()));
        }
        apidatas.put("obj", e10SqlLog);
        return apidatas;
    }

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


// 单引号内的内容转义制表符、换行、反斜杠和双引号
private String convertSql_4display2(String sql) {
    // Null, blank and "undefined" input is returned as it is, so callers get back exactly what
    // they passed in those cases.
    if (sql == null || "".equals(sql.trim()) || "undefined".equalsIgnoreCase(sql.trim())) {
        return sql;
    }
    String sql_rep = sql;
    StringBuffer sb = new StringBuffer();
    int start = -1, end = -1;
    // Quotes are taken in pairs: the first quote opens a literal and the next one closes it. Only
    // the text between them, including the closing quote, is escaped. If the last quote has no
    // partner, the loop ends and the rest is appended without escaping.
    while (sql_rep.indexOf("'") > -1) {
        if (start == -1) {
            start = sql_rep.indexOf("'");
            sb.append(sql_rep.substring(0, start + 1));
            sql_rep = sql_rep.substring(start + 1, sql_rep.length());
        } else if (end == -1) {
            end = sql_rep.indexOf("'");
            sb.append(convertSqlPartReplace2(sql_rep.substring(0, end + 1)));
            sql_rep = sql_rep.substring(end + 1, sql_rep.length());
            start = -1;
            end = -1;
        }
    }
    sb.append(sql_rep);
    return sb.toString();
}

/**
 * Escapes tab, newline, backslash and double quote as two-character sequences. For example, a tab
 * becomes a backslash followed by t. All other characters, including carriage return, are copied
 * unchanged.
 */
private String convertSqlPartReplace2(String sql) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < sql.length(); i++) {
        if (sql.charAt(i) == '\t') {
            sb.append("\\t");
        } else if (sql.charAt(i) == '\n') {
            sb.append("\\n");
        } else if (sql.charAt(i) == '\\') {
            sb.append("\\\\");
        } else if (sql.charAt(i) == '\"') {
            sb.append("\\\"");
        } else {
            sb.append(sql.charAt(i));
        }
    }
    return sb.toString();
}



    /**
     * Ends the output with two CRLF pairs, after whatever statements genSingleSql produced.
     */
    private String genAllSql(String dbtype, String dbLineSeparator, String ids) throws Exception {
        String gensql = genSingleSql(ids, dbtype, dbLineSeparator) + "\r\n" +
        "\r\n";

        return gensql;
    }

    private String genSingleSql(String ids, String dbtype, String dbLineSeparator) throws Exception {
        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        String genSql = "";
        for (String indexid : ids.split(",")) {
            // 表id，只接受数字
            if (!StringUtils.isNumeric(indexid.trim())) {
                continue;
            }
            String querySql = "select name1 name,primary_key,convert(fieldinfo,CHAR) fieldinfo,convert(dbindexinfo,CHAR) dbindexinfo from uf_todo_tool_e10_table where id = " + indexid.trim();
            Map<String,Object> map_t = cmDataQueryUtil.ebQueryOne(querySql);
            String tableName = Util.null2String(map_t.get("name"));
            String primary_key = Util.null2String(map_t.get("primary_key"));
            String fieldInfo = Util.null2String(map_t.get("fieldinfo"));
            String dbIndexInfo = Util.null2String(map_t.get("dbindexinfo"));

            List<DbField> dbFieldList =  JSON.parseArray(fieldInfo,DbField.class);
            List<String> fieldSqlList = new ArrayList<>();
            for (DbField dbField :dbFieldList){
                String columnName = dbField.getColumn_name();
                int data_type = Util.getIntValue(dbField.getData_type());
                String dbfield_type = DbFieldTypeConstant.getDbFieldType(dbtype, data_type);
                String length = dbField.getLength();
                String default_value = dbField.getDefault_value();
                boolean is_not_null = dbField.is_not_null();
                boolean is_foreign_key = dbField.is_foreign_key();
                // A column named "id" is always made the primary key, whatever its is_primary_key
                // flag says.
                boolean is_primary_key = dbField.isIs_primary_key()||(columnName.equals("id"));
                String comment = dbField.getColumn_desc();
                String tempSql = "  "+columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                if (StringUtils.isNotBlank(default_value)) {
                    String defaultValStr = SqlManageBiz.transDefaultValStr(dbTypeEnum, columnName, data_type, default_value);
                    tempSql += " default " + defaultValStr;
                }
                if (is_not_null) {
                    tempSql += " not null";
                }

                if (is_primary_key) {
                    tempSql += " primary key ";
                }

                // 字段描述
                if (StringUtils.isNotBlank(comment) && dbTypeEnum == DbTypeEnum.MYSQL) {
                    tempSql += " comment '"+comment+"' ";
                }
                fieldSqlList.add(tempSql);
            }
            String sql = "create table " + tableName;
            sql += "\r\n";
            sql += "(";
            sql += "\r\n";
            // Column definitions are joined with a comma and CRLF, so the last one has no trailing
            // comma.
            sql += StringUtils.join(fieldSqlList,",\r\n");
            sql += "\r\n";
            sql += ")";
            genSql += sql;
            genSql += dbLineSeparator;
            genSql += "\r\n";

            // Index statements are emitted only when the table row has index info. Each one
            // follows its create table and ends with dbLineSeparator and CRLF.
            if (dbIndexInfo != null && !dbIndexInfo.equals("")) {
                List<DbIndex> dbIndexList = JSON.parseArray(dbIndexInfo, DbIndex.class);
                for (DbIndex dbIndex : dbIndexList) {
                    String indexName = dbIndex.getIndex_name();
                    String indexColumns = dbIndex.getIndex_columns();
                    String indexType = dbIndex.getIndex_type();
                    String indexSql = "";
                    // Here an index is unique when index_type is "1" or "true". The diff in
                    // geneDiffDbIndexSql accepts only "1".
                    if(Util.null2String(indexType).equals("1") || Util.null2String(indexType).equals("true")){
                        String indexTypeDesc= "unique";
                        indexSql = "create " + indexTypeDesc + " index "+indexName+" on " + tableName + "("+indexColumns+")";
                    }else{
                        indexSql = "create index "+indexName+" on " + tableName + "("+indexColumns+")";
                    }
                    genSql += indexSql;
                    genSql += dbLineSeparator;
                    genSql += "\r\n";
                }
            }
        }
        return genSql;

    }

    /**
     * Appends a length suffix to tempSql. A blank length, or a type not listed below, leaves
     * tempSql unchanged.
     */
    public String setLength(DbTypeEnum dbTypeEnum, int data_type, String length, String tempSql) {
        if (StringUtils.isNotBlank(length)) {
            // Plain "(length)" is written for types 1 and 13 on every database, and for types 2
            // and 3 only on MYSQL.
            if (data_type == DbFieldTypeConstant.VARCHAR || data_type == DbFieldTypeConstant.CHAR || (dbTypeEnum == DbTypeEnum.MYSQL && (data_type == DbFieldTypeConstant.INT || data_type == DbFieldTypeConstant.BIGINT))) {
                tempSql += "("+length+")";
            }else if(data_type == DbFieldTypeConstant.DECIMAL){
                // For type 4, length is used as the scale and the precision is 38 minus it. For
                // example, length "2" gives "(36,2)".
                tempSql += "("+(38-Util.getIntValue(length))+","+length+")";
            }
        }
        return tempSql;
    }

    private String genSingleSql(String dbtype, String dbLineSeparator, long newTableId, long oldTableId) throws Exception {
        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        // 自增长字段sql
        String auto_increment_sql = " IDENTITY(1, 1) ";
        if (dbTypeEnum == DbTypeEnum.MYSQL) {
            auto_increment_sql = " AUTO_INCREMENT ";
        }
        String sql = "select name1,fieldinfo from uf_todo_tool_table_log where id = " + newTableId;
        Map<String,Object> newMap = cmDataQueryUtil.ebQueryOne(sql);
        String newTableName = Util.null2String(newMap.get("name1"));
        String lastFieldInfo = Util.null2String(newMap.get("fieldinfo"));
        String genSql = "";

        List<DbField> lastDbFieldList =  JSON.parseArray(lastFieldInfo,DbField.class);

        sql = "select fieldinfo from uf_todo_tool_table_log where id = " + oldTableId;
        Map<String,Object> oldMap = cmDataQueryUtil.ebQueryOne(sql);
        String oldFieldInfo = Util.null2String(oldMap.get("fieldinfo"));
        List<DbField> oldDbFieldList =  JSON.parseArray(oldFieldInfo,DbField.class);
        List<String> fieldNameList1 = new ArrayList<>();
        for (DbField field : lastDbFieldList) {
            fieldNameList1.add(field.getColumn_name());
        }
        List<String> fieldNameList2 = new ArrayList<>();
        for (DbField field : oldDbFieldList) {
            fieldNameList2.add(field.getColumn_name());
        }
        // 新增的字段
        List<DbField> addFieldList = lastDbFieldList.stream().filter(item -> !oldDbFieldList.stream().map(e -> e.getColumn_name()).collect(Collectors.toList()).contains(item.getColumn_name())).collect(Collectors.toList());
        // 待删除字段
        List<DbField> delFieldList = oldDbFieldList.stream().filter(item -> !lastDbFieldList.stream().map(e -> e.getColumn_name()).collect(Collectors.toList()).contains(item.getColumn_name())).collect(Collectors.toList());

        // 可能修改了字段名、字段类型、字段是否空，默认值、长度
        List<DbField> commonFieldList = lastDbFieldList.stream().filter(item -> oldDbFieldList.stream().map(e -> e.getColumn_name()).collect(Collectors.toList()).contains(item.getColumn_name())).collect(Collectors.toList());
        List<String>  deleteColumnList = new ArrayList<>();
        for(DbField dbField:commonFieldList){
            String columnName = dbField.getColumn_name();
            int data_type = Util.getIntValue(dbField.getData_type());
            String dbfield_type = DbFieldTypeConstant.getDbFieldType(dbtype, data_type);
            String length = dbField.getLength();
            String default_value = dbField.getDefault_value();
            boolean is_not_null = dbField.is_not_null();
            boolean is_foreign_key = dbField.is_foreign_key();
            List<DbField> dbField2List =  oldDbFieldList.stream().filter(item->item.getColumn_name().equals(columnName)).collect(Collectors.toList());

            // commonFieldList only holds names found in the old list, so a match always exists. If
            // a name appears twice, the first old entry is used.
            DbField dbField2 = dbField2List.get(0);
            int data_type2 = Util.getIntValue(dbField2.getData_type());
            String dbfield_type2 = DbFieldTypeConstant.getDbFieldType(dbtype, data_type2);
            String length2 = dbField2.getLength();
            String default_value2 = dbField2.getDefault_value();
            boolean is_not_null2 = dbField2.is_not_null();
            boolean is_foreign_key2 = dbField2.is_foreign_key();

            String tempSql = "";
            // Columns whose type, length, default and nullability are all unchanged produce no
            // statement. The foreign-key flag is not part of this check.
            if(data_type == data_type2 && StringUtils.equals(length,length2) && StringUtils.equals(default_value,default_value2) && is_not_null == is_not_null2){
                continue;
            }
            // One column's statements build up in tempSql in a fixed order: type or length change,
            // then default, then nullability. Each step ends with dbLineSeparator and CRLF.
            if (data_type != data_type2 || !StringUtils.equals(length,length2)) {
                if (dbTypeEnum == DbTypeEnum.MYSQL) {
                    tempSql = "alter table " + newTableName + " modify column " + columnName + " " + dbfield_type;
                } else if (dbTypeEnum == DbTypeEnum.PG) {
                    tempSql = "alter table " + newTableName + " alter column " + columnName + " type " + dbfield_type;
                } else if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                    tempSql = "alter table " + newTableName + " alter column " + columnName + " " + dbfield_type;
                } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
                    tempSql = "alter table " + newTableName + " modify " + columnName + " " + dbfield_type;
                }else{
                    tempSql = "alter table " + newTableName + " modify " + columnName + " " + dbfield_type;
                }
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += dbLineSeparator;
                tempSql += "\r\n";
            }

            // A default that was removed, i.e. the new value is blank, produces no statement. Only
            // a new non-blank default is written.
            if (!StringUtils.equals(default_value,default_value2) && StringUtils.isNotBlank(default_value)) {
                tempSql = setDefaultValue(dbLineSeparator, dbTypeEnum, newTableName, columnName, dbfield_type, data_type, length, default_value, is_not_null, tempSql);
                tempSql += dbLineSeparator;
                tempSql += "\r\n";
            }

            // The MYSQL and SQLSERVER forms restate the type and length, so they use the new
            // column's type.
            if (is_not_null != is_not_null2) {
                tempSql = setNotNull(dbLineSeparator, dbTypeEnum, newTableName, columnName, dbfield_type, data_type, is_not_null, length, tempSql);
                tempSql += dbLineSeparator;
                tempSql += "\r\n";
            }
            genSql += tempSql;
        }
        boolean isModifyColumnName = false;
        // A rename is assumed only when exactly one column disappeared and exactly one appeared,
        // and every attribute, including the foreign-key flag, matches. Any other mix is treated
        // as plain adds and drops.
        if(delFieldList.size() == 1 && addFieldList.size() == 1){
            DbField delDbField = delFieldList.get(0);
            String delColumnName = delDbField.getColumn_name();
            int data_type = Util.getIntValue(delDbField.getData_type());
            String dbfield_type = DbFieldTypeConstant.getDbFieldType(dbtype, data_type);
            String length = delDbField.getLength();
            String default_value = delDbField.getDefault_value();
            boolean is_not_null = delDbField.is_not_null();
            boolean is_foreign_key = delDbField.is_foreign_key();

            DbField addDbField = addFieldList.get(0);
            String addColumnName = addDbField.getColumn_name();
            int data_type2 = Util.getIntValue(addDbField.getData_type());
            String length2 = addDbField.getLength();
            String default_value2 = addDbField.getDefault_value();
            boolean is_not_null2 = addDbField.is_not_null();
            boolean is_foreign_key2 = addDbField.is_foreign_key();

            if(data_type == data_type2 && StringUtils.equals(length,length2) && StringUtils.equals(default_value,default_value2)
            && is_not_null == is_not_null2 && is_foreign_key == is_foreign_key2){
                isModifyColumnName = true;
                // The sp_rename form is the starting value. The SQLSERVER branch writes the same
                // text again, and every other database replaces it.
                String tempSql = "execute sp_rename '"+newTableName+"."+delColumnName+"','"+addColumnName+"'";
                if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                    tempSql = "execute sp_rename '"+newTableName+"."+delColumnName+"','"+addColumnName+"'" ;
                } else if (dbTypeEnum == DbTypeEnum.MYSQL) {
                    // MYSQL's change clause needs the full column type, so it is rebuilt from the
                    // deleted column's type and length.
                    tempSql = "alter table " + newTableName + " change " + delColumnName + " "+addColumnName+" " + dbfield_type;
                    tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                } else if (dbTypeEnum == DbTypeEnum.PG) {
                    tempSql = "alter table " + newTableName + " rename " + delColumnName + " to "+addColumnName+"";
                } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
                    tempSql = "alter table " + newTableName + " rename column " + delColumnName + " to "+addColumnName+"";
                }else{
                    tempSql = "alter table " + newTableName + " rename column " + delColumnName + " to "+addColumnName+"";
                }

                genSql += tempSql;
                genSql += dbLineSeparator;
                genSql += "\r\n";
            }

        }

        // add 直接加字段
        if(!isModifyColumnName){
            for (DbField dbField : addFieldList) {
                String columnName = dbField.getColumn_name();
                int data_type = Util.getIntValue(dbField.getData_type());
                String dbfield_type = DbFieldTypeConstant.getDbFieldType(dbtype, data_type);

                String length = dbField.getLength();
                String default_value = dbField.getDefault_value();
                boolean is_not_null = dbField.is_not_null();
                boolean is_foreign_key = dbField.is_foreign_key();


                String tempSql = "alter table " + newTableName + " add " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += dbLineSeparator;
                tempSql += "\r\n";

                //设置默认值
                if (StringUtils.isNotBlank(default_value)) {
                    tempSql = setDefaultValue(dbLineSeparator, dbTypeEnum, newTableName, columnName, dbfield_type, data_type, length, default_value, is_not_null, tempSql);
                    tempSql += dbLineSeparator;
                    tempSql += "\r\n";
                }

                genSql += tempSql;
            }
        }


        // Columns are dropped only when nothing was added. If columns were both added and removed,
        // and it was not a single rename, the removed columns get no drop statement.
        if(addFieldList.size() == 0 && delFieldList.size() >0){
            for (DbField dbField : delFieldList) {
                String columnName = dbField.getColumn_name();
                String tempSql = "alter table " + newTableName + " drop column " + columnName;
                // MYSQL uses "drop"; every other database uses "drop column".
                if (dbTypeEnum == DbTypeEnum.MYSQL) {
                    tempSql = "alter table " + newTableName + " drop " + columnName;
                }
                genSql += tempSql;
                genSql += dbLineSeparator;
                genSql += "\r\n";
            }
        }

        // 索引
        String indexDiffSql = geneDiffDbIndexSql(dbtype, dbLineSeparator, oldTableId, newTableId);
        if(StringUtils.isNotBlank(indexDiffSql)){
            genSql += indexDiffSql;
        }
        return genSql;
    }

    /**
     * Appends one nullability statement to tempSql and returns it. PG, ORACLE and the default
     * branch change only the null flag, while MYSQL and SQLSERVER restate the type with its
     * length.
     */
    private String setNotNull(String dbLineSeparator, DbTypeEnum dbTypeEnum, String newTableName, String columnName, String dbfield_type, int data_type, boolean is_not_null, String length, String tempSql) {
        if (is_not_null) {
            if (dbTypeEnum == DbTypeEnum.PG) {
                tempSql += "alter table " + newTableName + " alter column " + columnName + " set not null ";
            } else if (dbTypeEnum == DbTypeEnum.MYSQL) {
                tempSql += "alter table " + newTableName + " modify " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += " not null ";
            } else if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                tempSql += "alter table " + newTableName + " alter column " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += " not null ";
            } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
                tempSql += "alter table " + newTableName + " modify " + columnName + " not null";
            }else{
                tempSql += "alter table " + newTableName + " modify " + columnName + " not null";
            }
        } else {
            if (dbTypeEnum == DbTypeEnum.PG) {
                tempSql += "alter table " + newTableName + " alter column " + columnName + " drop not null";
            } else if (dbTypeEnum == DbTypeEnum.MYSQL) {
                tempSql += "alter table " + newTableName + " modify " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += " null ";
            } else if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                tempSql += "alter table " + newTableName + " alter column  " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += " null ";
            } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
                tempSql += "alter table " + newTableName + " modify " + columnName + " null";
            }else{
                tempSql += "alter table " + newTableName + " modify " + columnName + " null";
            }
        }
        return tempSql;
    }

    private String geneDiffDbIndexSql(String dbtype, String dbLineSeparator, long oldTableId, long newTableId) throws Exception {
        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        // Both records are read from the log table. The table name is taken from the new record
        // only.
        String sql = "select name1, dbindexinfo from uf_todo_tool_table_log where id = " + newTableId;
        Map<String,Object> newMap = cmDataQueryUtil.ebQueryOne(sql);

        sql = "select dbindexinfo from uf_todo_tool_table_log where id = " + oldTableId;
        Map<String,Object> oldMap = cmDataQueryUtil.ebQueryOne(sql);

        String lastDbIndexInfo = Util.null2String(newMap.get("dbindexinfo"));
        // 上一个record
        String oldDbIndexInfo = Util.null2String(oldMap.get("dbindexinfo"));

        String tableName = Util.null2String(newMap.get("name1"));

        String genSql = "";
        List<DbIndex> lastDbIndexList =  JSON.parseArray(lastDbIndexInfo,DbIndex.class);
        // Index info that is empty or parses to null counts as no indexes, so the name lists below
        // are never null.
        lastDbIndexList = lastDbIndexList == null ? new ArrayList<>():lastDbIndexList;
        List<DbIndex> oldDbIndexList =  JSON.parseArray(oldDbIndexInfo,DbIndex.class);
        oldDbIndexList = oldDbIndexList == null ? new ArrayList<>():oldDbIndexList;

        List<String> newIndexNameList = new ArrayList<>();
        for (DbIndex dbIndex : lastDbIndexList) {
            newIndexNameList.add(dbIndex.getIndex_name());
        }
        List<String> oldIndexNameList = new ArrayList<>();
        for (DbIndex dbIndex : oldDbIndexList) {
            oldIndexNameList.add(dbIndex.getIndex_name());
        }
        // 新增的索引
        List<DbIndex> addIndexList = lastDbIndexList.stream().filter(item -> !oldIndexNameList.contains(item.getIndex_name())).collect(Collectors.toList());
        // 待删除索引
        List<DbIndex> delIndexList = oldDbIndexList.stream().filter(item -> !newIndexNameList.contains(item.getIndex_name())).collect(Collectors.toList());

        // Create statements for new indexes come before drops of removed ones.
        for (DbIndex dbIndex: addIndexList){
            String indexName = dbIndex.getIndex_name();
            String indexColumns = dbIndex.getIndex_columns();
            String indexType = dbIndex.getIndex_type();
            String indexSql = "";
            // Only index_type "1" makes a unique index in the diff; any other value, including
            // "true", gives a plain index.
            if(Util.null2String(indexType).equals("1")){
                String indexTypeDesc = Util.null2String(indexType).equals("1")?"unique":"";
                indexSql = "create " + indexTypeDesc + " index "+indexName+" on " + tableName + "("+indexColumns+")";
            }else{
                indexSql = "create index "+indexName+" on " + tableName + "("+indexColumns+")";
            }
            genSql += indexSql;
            genSql += dbLineSeparator;
            genSql += "\r\n";
        }
        for (DbIndex dbIndex: delIndexList) {
            String indexName = dbIndex.getIndex_name();
            String tempSql = "";
            // MYSQL and SQLSERVER need the table named in drop index. Other databases drop by
            // index name alone.
            if (dbTypeEnum == DbTypeEnum.MYSQL || dbTypeEnum == DbTypeEnum.SQLSERVER) {
                tempSql = "drop index " + indexName + " on " + tableName;
            } else {
                tempSql = "drop index " + indexName;
            }
            genSql += tempSql;
            genSql += dbLineSeparator;
            genSql += "\r\n";
        }
        return genSql;
    }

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
    /**
     * Returns null for null, blank, non-numeric, fractional or out-of-range input, so callers only
     * build SQL from a verified whole number.
     */
    private Long toIdValue(Object value) {
        if (value == null) {
            return null;
        }
        try {
            // BigDecimal accepts "12", "12.0" and "1e3"; longValueExact throws ArithmeticException
            // when a fraction remains or the value exceeds long range, so "12.5" yields null
            // rather than a truncated 12.
            return new BigDecimal(String.valueOf(value).trim()).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }
    /**
     * Builds a new map per row with the same keys, replacing lookup ids with display names; the
     * input maps are not modified.
     */
    private List<Map<String, Object>> convertDatas(List<Map<String, Object>> datas) {
        List<Map<String, Object>> rstdatas = new ArrayList<>();
        for (Map<String, Object> m : datas) {
            Map<String, Object> tmpdata = new HashMap<>();
            for (String key : m.keySet()) {
                if("sys_module".equalsIgnoreCase(key)){
                    Long moduleId = toIdValue(m.get(key));
                    Map<String, Object> map = null;
                    if(moduleId != null){
                        // The id is concatenated only after toIdValue has reduced it to a Long, so
                        // nothing but digits and a sign can reach the statement.
                        String sql = "select mkmc from uf_mkfzr where id = "+moduleId;
                        map = cmDataQueryUtil.ebQueryOne(sql);
                    }
                    // When the id is unparsable or no row matches, the raw value is kept so the
                    // row still carries its original key.
                    if(map!=null && map.size()>0){
                        tmpdata.put(key,map.get("mkmc"));
                    } else {
                        tmpdata.put(key,m.get(key));
                    }
                } else if("db_name".equalsIgnoreCase(key)){
                    Long dbId = toIdValue(m.get(key));
                    Map<String, Object> map = null;
                    if(dbId != null){
                        String sql = "select id,yysjkmc from uf_yysjkmc where id = "+dbId;
                        map = cmDataQueryUtil.ebQueryOne(sql);
                    }
                    if(map!=null && map.size()>0){
                        tmpdata.put(key,map.get("yysjkmc"));
                    } else {
                        tmpdata.put(key,m.get(key));
                    }
                } else if("id".equalsIgnoreCase(key)){
                    Object idp = m.get(key);
                    if(idp!=null && !"".equals(String.valueOf(idp))){
                        try {
                            tmpdata.put(key, Util.null2String(idp));
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("id:"+m.get(key) + " "+ e.getMessage(),e);
                        }
                    } else {
                        tmpdata.put(key,m.get(key));
                    }
                } else if("form_data_id".equalsIgnoreCase(key)){
                    Object idp = m.get(key);
                    if(idp!=null && !"".equals(String.valueOf(idp))){
                        try {
                            tmpdata.put(key, Util.null2String(idp));
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("form_data_id:"+m.get(key)  + " "+ e.getMessage(),e);
                        }
                    } else {
                        tmpdata.put(key,m.get(key));
                    }
                }else if("creator".equalsIgnoreCase(key) || "charger".equalsIgnoreCase(key)){
                    Object emp = m.get(key);
                    if(emp!=null && !"".equals(String.valueOf(emp))){
                        try {
                            // Text before the first dot is parsed, so "15.0" becomes 15; any
                            // failure, including a missing employee, falls back to the raw value
                            // and is logged.
                            Long empid = Long.parseLong(String.valueOf(emp).split("\\.")[0]);
                            String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
                            tmpdata.put(key,name);
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("creator/charger:"+m.get(key)  + " "+ e.getMessage(),e);
                        }
                    } else {
                        tmpdata.put(key,m.get(key));
                    }

                }else if("iscommonconfig".equalsIgnoreCase(key)){
                    Object iscommonconfig = m.get(key);
                    if(iscommonconfig!=null && !"".equals(String.valueOf(iscommonconfig))){
                        // Unlike the other branches this parse is not caught, so a non-numeric
                        // value such as "x" throws out of convertDatas for the whole list.
                        Integer iscommon = Integer.parseInt(String.valueOf(iscommonconfig).split("\\.")[0]);
                        if(iscommon == 1){
                            // The output key is renamed to camel case and the source key is
                            // dropped; anything other than 1 counts as no.
                            tmpdata.put("isCommonConfig","是");
                        } else {
                            tmpdata.put("isCommonConfig","否");
                        }
                    } else {
                        tmpdata.put("isCommonConfig","否");
                    }
                }else if("tabletype".equalsIgnoreCase(key)){
                    Object tabletype = m.get(key);
                    if(tabletype!=null && !"".equals(String.valueOf(tabletype))){
                        // Same uncaught parse as above; values other than 0, 1 or 2 leave
                        // tableType absent while the original tabletype key is still dropped.
                        Integer tabletypen = Integer.parseInt(String.valueOf(tabletype).split("\\.")[0]);
                        if(tabletypen == 0){
                            tmpdata.put("tableType","普通表");
                        } else if(tabletypen == 1){
                            tmpdata.put("tableType","SDK表");
                        } else if(tabletypen == 2){
                            tmpdata.put("tableType","同步表");
                        }
                    } else {
                        // Null or empty defaults to the ordinary table type.
                        tmpdata.put("tableType","普通表");
                    }
                }
                else {
                    tmpdata.put(key,m.get(key));
                }
            }
            rstdatas.add(tmpdata);
        }
        return rstdatas;
    }
    private List<Map<String, Object>> toListMap(String json){
        List<Map<String, Object>> rst = new ArrayList<>();
        try{
            // Null or empty input yields an empty list rather than an error.
            if(json == null || "".equals(json)){
                return rst;
            }
            List<Object> list = JSON.parseArray(json);
            for (Object o : list) {
                // Elements are assumed to be JSON objects; a non-object element throws
                // ClassCastException, which is logged and returns only the rows collected so far.
                Map<String, Object> tmp = (Map<String, Object>) o;
                rst.add(tmp);
            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return rst;
    }

}
