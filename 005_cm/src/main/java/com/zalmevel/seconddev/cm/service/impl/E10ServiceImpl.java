/*
 * Drives environment-provisioning requests from workflow form records. EnvOperation and gitCreate
 * pick a branch by the operation string, read one form row for the request, build a parameter map
 * and post it through applyEnvBuild, or fetch a test-environment login token through
 * getLoginToken. EnvOperation queries with bound parameters through cmDataQueryUtil; after a
 * successful build it writes deployment and database details back to the form and submits the
 * workflow. gitCreate sends Base64-encoded SQL through dataSetService and returns the remote reply
 * parsed as a JSONObject. The static getApplicationEnv can only run after Spring has injected the
 * data-set service into the static field.
 */
package com.zalmevel.seconddev.cm.service.impl;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.seconddev.cm.action.GitProjectCreateAction;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.E10Service;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模块 E10新建开发项目Service
 */
@Service
public class E10ServiceImpl implements E10Service {
	/**
	 * Used by gitCreate and, through the static copy, by getApplicationEnv; every query goes in as
	 * Base64-encoded SQL text together with a source type and a data source name.
	 */
	@Autowired
	private DataSetService dataSetService;// 查询接口
	
	/**
	 * Filled only by the setter below, so it stays null until Spring has wired this bean, and
	 * getApplicationEnv would throw NullPointerException before then.
	 */
	private static DataSetService staticDataSetService;// 供静态方法使用
	
	/**
	 * Spring calls autowired methods, private ones included, after construction; this one copies
	 * the injected instance bean into the static field.
	 */
	@Autowired
	private void setStaticDataSetService(DataSetService dataSetService) {
		E10ServiceImpl.staticDataSetService = dataSetService;
	}
	@Autowired 
	private RequestIdUtil requestIdUtil;
	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	private CommonTransUtil  commonTransUtil;
	
	@Autowired
	private CmWorkFlowRpcUtil  cmWorkFlowRpcUtil;
	
	@Autowired
	private HrmCommonRpcUtil   hrmCommonRpcUtil;
	
	@Autowired
	private GitLabUtil     gitLabUtil ;
	
	/**
	 * Supplies the base port from which new projects get four consecutive ports.
	 */
	@Autowired 
	private GitProjectCreateAction gitProjectCreateAction ;
	
	private static final Logger log = LoggerFactory.getLogger(E10ServiceImpl.class);

	/**
	 * Returns the remote reply, an exception message, or the unsupported-operation text; every
	 * exception is caught, so callers can tell errors from replies only by content. When
	 * buildE10Env finds no row, msg stays null.
	 */
	@Override
	public String EnvOperation(String operation, String requestid) {
		String msg = null;
		try {
			if (StringUtils.equals(operation, "buildE10Env")) { // 新建E10 环境
				// 根据requestId获取dataId
				String dataId = requestIdUtil.getDataId(requestid);

				// 端口号
				String dkh = "";
				// 微服务名称
				String xxm = "";
				// 地址
				String kdz = "";
				// 项目名称
				String xkmc = "";
				// 项目类型
				String xmlx = "";
				// 群组id
				String qz = "";
				//应用jar包路径
        		String yylj = "";
				// 1 根据流程获取相关信息
				String querySql = "select d,xxm,kdz,xkmc,xmlx,qz,yylj,warlj,warbmc"
						+ " from formtable_main_2807 where id = ?";	
				// Returns null when no row matches, which skips the whole build and leaves msg
				// null.
				Map<String,Object> rowMap = cmDataQueryUtil.workflowQueryOne(querySql,new Object[] {dataId});		
				if (rowMap != null) {
					dkh = Util.null2String(rowMap.get("d"));
        			xxm = Util.null2String(rowMap.get("xxm"));
        			kdz = Util.null2String(rowMap.get("kdz"));
        			xkmc = Util.null2String(rowMap.get("xkmc"));
        			xmlx = Util.null2String(rowMap.get("xmlx"));
        			qz = Util.null2String(rowMap.get("qz"));
        			yylj = Util.null2String(rowMap.get("yylj"));
					String warPath = Util.null2String(rowMap.get("warlj"));
					String warName = Util.null2String(rowMap.get("warbmc"));
					//传给后台构建一个新的部署端口 否则手动输入端口 或者是服务器中找一个
					List<String> portList = new ArrayList<>();
					// 端口
					if (StringUtils.isNotBlank(dkh)) {//不为空
						// Expects entries like "server1:8081/8082,server2:8083/8084", which
						// collect to [8081, 8082, 8083, 8084]; an entry without a colon throws
						// ArrayIndexOutOfBoundsException, and the outer catch returns its message.
						String serverPorts[] = dkh.split(",");
						//收集端口
						for(String sp : serverPorts) {
							String[] ports = sp.split(":")[1].split("/");
							for(String p : ports) {
								portList.add(p);
							}
						}
					} else { //为空时 是新项目 构建新的端口
						// Only type "0" gets fresh ports; other types with a blank port field go
						// on with an empty list, so tomcatPorts is sent as "".
						if(StringUtils.equals(xmlx, "0")) {
							int startPort = gitProjectCreateAction.getStartPort();
							// With startPort 9000 this yields 9001 to 9004 and the stored value
							// "server1:9001/9002,server2:9003/9004".
							int [] portArr= new int[]{startPort+1,startPort+2,startPort+3,startPort+4};
							for(int p :portArr) {
								portList.add(p+"");
							}
							dkh ="server1:"+portArr[0]+"/"+portArr[1]+",server2:"+portArr[2]+"/"+portArr[3];
							//构建完更新流程字段
							 String updateSql = "update formtable_main_2807 set d = ? where id = ? ";
							 // Writing the generated value to both the form row and uf_wfwlb
							 // (keyed by xxm) means the next run takes the non-blank branch and
							 // reuses the same ports.
							 cmDataQueryUtil.workflowExecute(updateSql,new Object[] {dkh,dataId});
							 //更新到ebuilder中位服务提供
							 String updateSql2 = "update uf_wfwlb set dkh = ? where wfwmc = ?";
							 cmDataQueryUtil.ebExecute(updateSql2,new Object[] {dkh,xxm});
						} 
					}
					// 项目组名
					String grouppath = gitLabUtil.getGroupsById(qz);
					String jobName = xxm;
					String projectName = xxm;

					String regex = "http://.*?\\.git";
					String gitUrl = getMatch(kdz, regex, 0);
					// ### 入参
					// tomcatPorts，projectName，xkmc，xmlx，gitUrl，grouppath, warName, warPath
					Map<String, Object> params = new HashMap<String, Object>();
					// Comma-joined, e.g. "9001,9002,9003,9004".
					params.put("tomcatPorts", org.apache.commons.lang3.StringUtils.join(portList,","));
					params.put("projectName", projectName);
					params.put("xkmc", xkmc);
					params.put("xmlx", xmlx);
					params.put("gitUrl", gitUrl);
					params.put("grouppath", grouppath);
					params.put("warName", warName);
					params.put("warPath", warPath);
					params.put("operation", operation);

					msg = applyEnvBuild(params);
					// The reply must be JSON with an integer "code"; otherwise the constructor or
					// getInt throws and the exception message becomes the return value.
					JSONObject jsonObject = new JSONObject(msg);
					log.error("cmmsg:{}", JSON.toJSONString(jsonObject));
					String code = Integer.toString(jsonObject.getInt("code"));
					log.info("code:{}",code);
					// Only code 0 leads to the write-back and submission; any other code returns
					// the raw reply unchanged.
					if (StringUtils.equals(code, "0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						log.error("cmdata:{},xmlx:{}", JSON.toJSONString(data),xmlx);
						String projectName1 = data.getString("projectName");
						String serverIP = data.getString("serverIP");
						String appDbIP = null,pubDbIP = null;
						// org.json getString throws when a key is missing, so this inner catch
						// leaves the database IPs null and the write-back still runs.
						try {
							appDbIP = data.getString("appDbIP");
							pubDbIP = data.getString("pubDbIP");;
						}catch(Exception e) {
							log.error("e:{}",e);
						}
						
						// Type "2" keeps the path read from the form. Type "1" points into the
						// workflow build folder with "-weapp-" removed from the returned name,
						// e.g. "abc-weapp-x" becomes "abcx"; other types list both server1 and
						// server2 folders.
						if(!StringUtils.equals(xmlx, "2")) {//E10 私有化和项目 
							if(StringUtils.equals(xmlx, "1")) {//研发项目 流程部署路径
							 yylj = "IP："+serverIP+" 路径：/opt/eteams/server1/weapp-workflow/build/"+projectName1.replace("-weapp-", "");
							} else {
							 yylj = "IP："+serverIP+" 路径：/opt/eteams/server1/"+projectName1+"；/opt/eteams/server2/"+projectName1;
							}
						}
						String yysjkxx1 ="";
						String gysjkxx ="";
						if(!StringUtils.isEmpty(appDbIP) ||appDbIP == null) { 
							
						 // Both blocks use port 3306 and the form's xkmc as the database name;
						 // they differ only in host and password text.
						 yysjkxx1  = "IP："+appDbIP+":3306\r\n" + 
									"DBName："+xkmc+"\r\n" + 
									"DBUser：database\r\n" + 
									"Passwd：<APP_DB_PASSWORD>";
						 gysjkxx = "IP："+pubDbIP+":3306\r\n" + 
									"DBName："+xkmc+"\r\n" + 
									"DBUser：database\r\n" + 
									"Passwd：<PUB_DB_PASSWORD>";
						}
						
						// 配置信息写回
						String sql = "update formtable_main_2807 set yylj = ?, yysjkxx1 = ? "
												+ " ,gysjkxx = ? where id = ? ";	
						log.error("cmsql:{}", sql);
						// Written before submission so the submitted workflow already carries the
						// deployment details.
						cmDataQueryUtil.workflowExecute(sql, new Object[] {yylj, yysjkxx1, gysjkxx, dataId});
						// 提交流程
						SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435564501352073L);
						cmWorkFlowRpcUtil.submitRequest(requestid, "系统自动提交", user);

					}
				}

			} else if (StringUtils.equals(operation, "getTestEnvAccessCode")) { //获取uat环境授权码
				// 获取当前用户手机号 作为登录账号
				SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
				String mobilePhone = currentUser.getMobile();

				// 调远程接口
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("operation", "getLoginToken");
				paramMap.put("mobilePhone", mobilePhone);
				log.info("paramMap:{}",JSON.toJSONString(paramMap));
				msg = getLoginToken(paramMap);
				// Parsing with fastjson and serializing again returns the reply in normalized JSON
				// form; a non-JSON reply throws and its message is returned.
				com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
				msg = jsonObject.toJSONString();

			} else if (StringUtils.equals(operation, "buildGrayTestEnv")) { // 灰度测试环境
				// 根据requestId获取dataId
				String dataId = requestIdUtil.getDataId(requestid);

				String branchName = "", xmmc = "", yyhj = "";

				// 1 根据流程获取相关信息
				String querySql = "select * from formtable_main_3437 where id = ?";
				// The grey-test form keeps the branch name in its xkmc column and the environment
				// as a select value in yyhj.
				Map<String,Object> rowMap = cmDataQueryUtil.workflowQueryOne(querySql,new Object[] {dataId});		
				if (rowMap != null) {
					xmmc = Util.null2String(rowMap.get("xmmc"));
					branchName = Util.null2String(rowMap.get("xkmc"));
					String yyhjId = Util.null2String(rowMap.get("yyhj"));
					// 解析应用环境参数
					yyhj = getApplicationEnv(yyhjId);
				}

				// E10项目名称
				String projectName = getE10ProjectName(xmmc);

				// ### 入参
				// branchName，projectName，applyEnv
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("branchName", branchName);
				params.put("projectName", projectName);
				params.put("applyEnv", yyhj);
				params.put("operation", operation);

				msg = applyEnvBuild(params);

			} else {
				msg = "不支持的操作";
			}
		} catch (Exception e) {
			log.error("devuser:{}", e);
			msg = e.getMessage();
		}

		return msg;
	}

	/**
	 * Mirrors EnvOperation but matches rows on the requestid column, sends no warName or warPath,
	 * and does no write-back or submission. Any msg that is not JSON, such as an error message or
	 * the unsupported-operation text, yields null.
	 */
	@Override
	public JSONObject gitCreate(String operation, int requestid) {
		String msg = null;
		try {
			if (StringUtils.equals(operation, "buildE10Env")) { // 新建E10 环境
				// 端口号
				String dkh = "";
				// 微服务名称
				String xxm = "";
				// 地址
				String kdz = "";
				// 项目名称
				String xkmc = "";
				// 项目类型
				String xmlx = "";
				// 群组id
				String qz = "";

				// 1 根据流程获取相关信息
				String querySql = "select * from formtable_main_2807 where requestid = " + requestid;
				
				Map<String,	Object> result = dataSetService.executeSql(SourceType.LOGIC,
						"weaver-workflow-report-serviceworkflowreport", Base64.encode(querySql));
				// ReturnUtil extracts the row list from the executeSql result; only the first row
				// is used.
				List records = ReturnUtil.getRecords(result);
				if (records.size() > 0) {
					Map rowMap = (Map) records.get(0);
					dkh = Util.null2String(rowMap.get("d"));
					xxm = Util.null2String(rowMap.get("xxm"));
					kdz = Util.null2String(rowMap.get("kdz"));
					xkmc = Util.null2String(rowMap.get("xkmc"));
					xmlx = Util.null2String(rowMap.get("xmlx"));
					qz = Util.null2String(rowMap.get("qz"));
					
					//传给后台构建一个新的部署端口 否则手动输入端口 或者是服务器中找一个
					List<String> portList = new ArrayList<>();
					// 端口
					if (StringUtils.isNotBlank(dkh)) {//不为空
						String serverPorts[] = dkh.split(",");
						//收集端口
						for(String sp : serverPorts) {
							String[] ports = sp.split(":")[1].split("/");
							for(String p : ports) {
								portList.add(p);
							}
						}
					} else { //为空时 是新项目 构建新的端口
						if(StringUtils.equals(xmlx, "0")) {
							int startPort = gitProjectCreateAction.getStartPort();
							int [] portArr= new int[]{startPort+1,startPort+2,startPort+3,startPort+4};
							for(int p :portArr) {
								portList.add(p+"");
							}
							dkh ="server1:"+portArr[0]+"/"+portArr[1]+",server2:"+portArr[2]+"/"+portArr[3];
							//构建完更新流程字段
							 String updateSql = "update formtable_main_2807 set d = '"+dkh+"' where requestid = "+requestid;
							 dataSetService.executeSql(SourceType.LOGIC,
										"weaver-workflow-report-serviceworkflowreport", Base64.encode(updateSql));
							 //更新到ebuilder中位服务提供
							 String updateSql2 = "update uf_wfwlb set dkh ='"+dkh+"' where wfwmc ='"+xxm+"'";
							 // The uf_wfwlb update goes through the FORM source type and a
							 // separate data source name, unlike the workflow-form queries.
							 dataSetService.executeSql(SourceType.FORM,
										"weaver-ebuilder-form-service", Base64.encode(updateSql2));
						} 
					}
					// 项目组名
					String grouppath = gitLabUtil.getGroupsById(qz);
					String jobName = xxm;
					String projectName = xxm;

					String regex = "http://.*?\\.git";
					String gitUrl = getMatch(kdz, regex, 0);
					// ### 入参
					// tomcatPorts，projectName，xkmc，xmlx，gitUrl，grouppath
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("tomcatPorts", org.apache.commons.lang3.StringUtils.join(portList,","));
					params.put("projectName", projectName);
					params.put("xkmc", xkmc);
					params.put("xmlx", xmlx);
					params.put("gitUrl", gitUrl);
					params.put("grouppath", grouppath);
					params.put("operation", operation);
					
					msg = applyEnvBuild(params);
				}

			} else if (StringUtils.equals(operation, "getTestEnvAccessCode")) { //获取uat环境授权码
				// 获取当前用户手机号 作为登录账号
				SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
				String mobilePhone = currentUser.getMobile();

				// 调远程接口
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("operation", "getLoginToken");
				paramMap.put("mobilePhone", mobilePhone);

				msg = getLoginToken(paramMap);
				com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
				msg = jsonObject.toJSONString();

			} else if (StringUtils.equals(operation, "buildGrayTestEnv")) { // 灰度测试环境
				

				String branchName = "", xmmc = "", yyhj = "";

				// 1 根据流程获取相关信息
				String querySql = "select * from formtable_main_3437 where requestid =  " + requestid;
				Map<String, Object> result = dataSetService.executeSql(SourceType.LOGIC,
						"weaver-workflow-report-serviceworkflowreport", Base64.encode(querySql));
				List records = ReturnUtil.getRecords(result);
				if(records.size()>0) {
					Map rowMap = (Map) records.get(0);
					xmmc = Util.null2String(rowMap.get("xmmc"));
					branchName = Util.null2String(rowMap.get("xkmc"));
					String yyhjId = Util.null2String(rowMap.get("yyhj"));
					// 解析应用环境参数
					yyhj = getApplicationEnv(yyhjId);
				}

				// E10项目名称
				String projectName = getE10ProjectName(xmmc);

				// ### 入参
				// branchName，projectName，applyEnv
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("branchName", branchName);
				params.put("projectName", projectName);
				params.put("applyEnv", yyhj);
				params.put("operation", operation);
				
				msg = applyEnvBuild(params);

			} else {
				msg = "不支持的操作";
			}
		} catch (Exception e) {
			msg = e.getMessage();
		}
		try {
			// A null msg makes the constructor throw, so that case also returns null.
			return new JSONObject(msg);
		} catch (Exception e) {
			return null;
		}
	}
	
	// 返回特定规则的一段字符串，
	public static String getMatch(String str,String regex,int groupsId){  
        Pattern pa = Pattern.compile(regex, Pattern.CANON_EQ);  
        String result = null;  
        Matcher ma = pa.matcher(str);  
        if(ma.find()){  
            result = ma.group(groupsId);  
            return result;  
        }else{  
            return result;  
        }  
    } 
	
	/**
	 * 应用部署接口, 发送post请求
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String applyEnvBuild(Map<String, Object> params) throws Exception {
		// A null base URL becomes "", leaving only the relative path as the target.
		String remoteUrl = Util.null2String(CmConstants.localpublicurl);
		log.error("params:{}",JSON.toJSONString(params));
		// A null reply from sendPost becomes "", which callers that parse it as JSON then fail on.
		return Util.null2String(commonTransUtil.sendPost(remoteUrl + "/apply/vm/apply.jsp", params));
	}
	
	/**
	 * 获取测试环境登录token, 发送post请求
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String getLoginToken(Map<String, Object> params) throws Exception {
		String remoteUrl = Util.null2String(CmConstants.localpublicurl);
		// Same base URL as applyEnvBuild, but a different endpoint; the caller puts the operation
		// name and mobile number into params.
		return Util.null2String(commonTransUtil.sendPost(remoteUrl + "/apply/cs/E10/TestEnvOperation.jsp", params));
	}
	
	/**
	 * 根据id值获取应用环境
	 */
	public static String getApplicationEnv(String id) {
		DataSetService dataSetService = staticDataSetService;
		String applicationEnv = "";
		// Returns "" for any id that is not all digits, which also keeps the id from being
		// appended to SQL text.
		if (!org.apache.commons.lang3.StringUtils.isNumeric(id)) {
			return applicationEnv;
		}
		// The "top 1" form picks a single option row for one fixed field; its selectname is the
		// readable label for the stored select value.
		String querySql = "SELECT top 1  t1.* FROM workflow_SelectItem t1 WHERE t1.fieldid = 78306 AND t1.selectvalue = "+id;
		
		Map<String,	Object> result = dataSetService.executeSql(SourceType.LOGIC,
				"weaver-workflow-report-serviceworkflowreport", Base64.encode(querySql));
		List records = ReturnUtil.getRecords(result);
		if(records.size()>0) {
			Map rowMap = (Map) records.get(0);
			applicationEnv = Util.null2String(rowMap.get("selectname"));
		}
		return applicationEnv;
	}
	
	/**
	 * 根据项目id获取E10项目名称
	 * @param id
	 * @return
	 */
	public String getE10ProjectName(String id) {
		String projectName = "";
		DataSetService dataSetService = null;
		// Non-numeric ids return "" without querying, so the id is only ever appended to the SQL
		// as digits.
		if (!org.apache.commons.lang3.StringUtils.isNumeric(id)) {
			return projectName;
		}
		String sql = "select wfwmc from uf_wfwlb where id = "+id;
		// ebQueryOne returns null when no uf_wfwlb row has this id, which leaves the name empty.
		Map<String,	Object> rowMap = cmDataQueryUtil.ebQueryOne(sql);
		if(rowMap != null) {
			projectName = Util.null2String(rowMap.get("wfwmc"));
		}
		return projectName;
	}

}
