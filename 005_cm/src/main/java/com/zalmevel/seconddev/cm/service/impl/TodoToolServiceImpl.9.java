package com.zalmevel.seconddev.cm.service.impl;
import com.beust.jcommander.internal.Maps;
import com.zalmevel.common.mybatis.crypto.handler.EncodingUtil;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoE10BranchEnum;
import com.zalmevel.seconddev.cm.entity.tool.DbTableLog;
import com.zalmevel.seconddev.cm.entity.tool.E10SqlRecord;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoResourceService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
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
	private HrmCommonRpcUtil hrmCommonRpcUtil;

	@Autowired
	private TodoResourceService todoResourceService;

	@Autowired
	private GitLabUtil gitLabUtil;

	@Autowired
	CMRemotePassportService cmRemotePassportService;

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
			String queryGitAccountSql = "select * from uf_GitAccount_1 where loginid = '"+(loginid == null ? null : loginid.replace("'", "''"))+"'";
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

}
