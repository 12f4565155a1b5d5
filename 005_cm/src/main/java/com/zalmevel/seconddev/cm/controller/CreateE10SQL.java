/*
 * Serves a tool endpoint for SQL scripts and i18n labels. Each request must carry a code that
 * passes a salted MD5 check, and its "operation" field chooses the work. A target tenant key is
 * set for the call when none is present, and the script creator is resolved from a mobile number.
 * Depending on the operation, it converts a Base64 MySQL script into other dialects and saves
 * them, imports, updates or exports labels and generates label SQL files, commits label SQL files
 * to Git, or updates glossary entries and label names. Errors inside an operation come back as
 * code 500 in the result map, and any tenant key added here is removed in the finally block.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.biz.tool.TodoI18nBiz;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoResourceService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.MD5;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/papi/secondev/cm/createE10SQL")
@WeaPermission(publicPermission=true)
public class CreateE10SQL {
    private final Logger logger = LoggerFactory.getLogger(CmTestController.class);
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    TodoResourceService todoResourceService;
    @Autowired
    private TodoToolService todoToolService;
    @Autowired
    HrmCommonUtil hrmCommonUtil;
    @Autowired
    TodoI18nBiz todoI18nBiz;
    @Autowired
    SqlManageBiz sqlManageBiz;

    @PostMapping("/execute")
    public WeaResult execute(@RequestBody Map<String,Object> params){
        Map<String,Object> rst = new HashMap<>();
        // Records whether this call set the target tenant key, so that the finally block removes
        // only a key this call added.
        boolean hasAdd = false;
        try{

            String tenant_key = TenantRpcContext.getCurrentTenantKey();
            // A null or empty current tenant is replaced by "all_teams" for the duration of the
            // request.
            if(tenant_key ==null || "".equals(tenant_key)){
                TenantRpcContext.setTargetTenantKey("all_teams");
                hasAdd = true;
            }
            try {
                String code = Util.null2String(params.get("code"));
                String operation = Util.null2String(params.get("operation"));
                // A rejected code or an empty operation returns a success result with code 500
                // inside. Callers must therefore inspect the inner code.
                if (!checkCode(code)) {
                    rst.put("code", 500);
                    rst.put("data", "you hava no right to connect this url!");
                    return WeaResult.success(rst);
                }
                if (StringUtils.isBlank(operation)) {
                    rst.put("code", 500);
                    rst.put("data", "operation is empty");
                    return WeaResult.success(rst);
                }
                //按手机号查找脚本创建人
                String creator = params.get("creator")+"";
                String mobile = params.get("mobile")+"";
                String querysql = "SELECT id FROM eteams.EMPLOYEE E where E.STATUS != 'unavailable' AND E.PERMANENTLY_DELETE = 0  AND E.TYPE = 'inside' AND E.MOBILE=? and tenant_key = 't7akvdnf84'";
                Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(querysql, new Object[]{mobile});
                if(rs != null && !rs.isEmpty()){
                    creator = Util.null2String(rs.get("id"));
                    params.put("empid",creator);
                }

                SimpleEmployee se=(SimpleEmployee) UserContext.getCurrentUser();
                // Falls back to loading the employee by empid. If there is no current user and no
                // empid, parsing the text "null" throws NumberFormatException, which the inner
                // catch reports as code 500.
                if(se==null  || (se.getEmployeeId()==null && params.get("empid")!=null)){
                    se= hrmCommonUtil.getSimpleEmployee(Long.parseLong(String.valueOf(params.get("empid"))));
                }
                int empid = Util.getIntValue(creator,1);
                if("createAuthSql".equals(operation)||"createLabelSql".equals(operation)){
                    String aboutqc = (String)(params.get("aboutqc"));
                    String note = (String)(params.get("note"));
                    // The file type is 04 for authorization SQL and 05 for label SQL.
                    String filetype = "04";
                    if("createLabelSql".equals(operation)){
                        filetype = "05";
                    }
                    String mysql = (String)(params.get("mysql"));
                    // mysql must be Base64 of UTF-8 text. Invalid Base64 throws
                    // IllegalArgumentException, which the inner catch reports as code 500.
                    String mysql_decode = new String(Base64.getDecoder().decode(mysql), StandardCharsets.UTF_8);
                    String oracle = sqlManageBiz.covertAuthSql(mysql_decode, DbTypeEnum.MYSQL.name(), DbTypeEnum.ORACLE.name());
                    String sqlserver = sqlManageBiz.covertAuthSql(mysql_decode, DbTypeEnum.MYSQL.name(), DbTypeEnum.SQLSERVER.name());
                    String dm = sqlManageBiz.covertAuthSql(mysql_decode, DbTypeEnum.MYSQL.name(), DbTypeEnum.DM.name());
                    String st = sqlManageBiz.covertAuthSql(mysql_decode, DbTypeEnum.MYSQL.name(), DbTypeEnum.ST.name());
                    String pg = sqlManageBiz.covertAuthSql(mysql_decode, DbTypeEnum.MYSQL.name(), DbTypeEnum.PG.name());

                    // Each converted script is Base64-encoded again, so all six scripts in the
                    // saved map share one encoding. The MySQL script is passed along in its
                    // original encoded form.
                    String oracle_encode = new String(Base64.getEncoder().encode(oracle.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
                    String sqlserver_encode = new String(Base64.getEncoder().encode(sqlserver.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
                    String dm_encode = new String(Base64.getEncoder().encode(dm.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
                    String st_encode = new String(Base64.getEncoder().encode(st.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
                    String pg_encode = new String(Base64.getEncoder().encode(pg.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
                    Map<String,Object> map = new HashMap<>();
                    map.put("mysql",mysql);
                    map.put("oracle",oracle_encode);
                    map.put("sqlserver",sqlserver_encode);
                    map.put("dm",dm_encode);
                    map.put("st",st_encode);
                    map.put("pg",pg_encode);
                    map.put("creator", creator);
                    map.put("filetype", filetype);
                    map.put("aboutqc", aboutqc);
                    map.put("note", note);
                    map.put("empid",creator);
                    // The resolved creator is passed twice, both as creator and as empid.
                    Map<String, Object> resultMap = todoToolService.saveE10Sql(map);
                    rst.put("resultMap",resultMap);
                    rst.put("code", 200);
                }else if ("geneLabelSqlFile".equals(operation)){
                    //导入标签并生成标签sql文件
                    Map<String, Object> resultMap = todoResourceService.importE10Label(params);
                    // importE10Label must return indexIds as a string and the index-to-UUID
                    // mapping. Other types fail these casts with ClassCastException.
                    String indexIds = (String) resultMap.get("indexIds");
                    Map<String, String> indexIdToModuleLabelUUIDMap = (Map<String, String>) resultMap.get("indexIdToModuleLabelUUIDMap");
                    List<Map<String, Object>> labelInfoList = todoResourceService.exportE10LabelInfo(indexIds, indexIdToModuleLabelUUIDMap);
                    Map<String,Object> params2 = new HashMap<>();
                    String aboutqc = (String)(params.get("aboutqc"));
                    String note = (String)(params.get("note"));
                    params2.put("indexIds",indexIds);
                    params2.put("note", note);
                    params2.put("aboutqc", aboutqc);
                    params2.put("empid",creator);
                    Map<String, Object> resultMap2 = todoResourceService.geneLabelSqlFile(params2);
                    // The exported label info is attached to the file-generation result, so one
                    // response carries both.
                    resultMap2.put("labelInfo", labelInfoList);
                    rst.put("resultMap",resultMap2);
                } else if ("exportLabelModuleUuid".equals(operation)){
                    Map<String, Object> resultMap = todoResourceService.exportLabelModuleUuid(params);
                    rst.put("resultMap",resultMap);
                } else if ("updateI18nLabel".equals(operation)){
                    //更新标签后重新生成标签sql文件
                    Map<String, Object> resultMap = todoResourceService.updateE10Label(params);
                    // Regenerates label SQL files the same way as geneLabelSqlFile, but from the
                    // ids returned by the update, and without label info.
                    String indexIds = (String) resultMap.get("indexIds");
                    Map<String,Object> params2 = new HashMap<>();
                    String aboutqc = (String)(params.get("aboutqc"));
                    String note = (String)(params.get("note"));
                    params2.put("indexIds",indexIds);
                    params2.put("note", note);
                    params2.put("aboutqc", aboutqc);
                    params2.put("empid",creator);
                    Map<String, Object> resultMap2 = todoResourceService.geneLabelSqlFile(params2);
                    rst.put("resultMap",resultMap2);
                } else if ("importE10LabelWithUuId".equals(operation)){
                    Map<String, Object> resultMap = todoResourceService.importE10LabelWithUuId(params);
                    rst.put("resultMap",resultMap);
                } else if ("commitLabelToGit".equals(operation)){
                    String labelIds = (String) params.get("labelIds");
                    List<String> indexIdList = new ArrayList<String>();
                    //只保留标签索引表中存在的id
                    for(String indexId : labelIds.split(",")){
                        Map<String, Object> row = cmDataQueryUtil.ebQueryOne("select 1  from uf_todo_res_i18n_labelindex where indexid = ?", new Object[]{indexId});
                        if(row != null && !row.isEmpty()){
                            indexIdList.add(indexId);
                        }
                    }

                    String indexIds = StringUtils.join(indexIdList, ",");
                    params.put("labelIds", indexIds);
                    Map<String, Object> resultMap= todoToolService.commitSQLFileToGit(params);
                    rst.put("code", 200);
                    rst.put("resultMap",resultMap);
                } else if ("updateI18nGlossaryCloud".equals(operation)) {
                    // Uses the resolved employee, which may have been loaded from empid above.
                    todoI18nBiz.updateI18nGlossaryCloud(params, se);
                    rst.put("code", 200);
                } else if ("updateLabelName".equals(operation)) {
                    Map<String, Object> resultMap = todoI18nBiz.updateLabelName(params, se);
                    rst.put("resultMap", resultMap);
                    rst.put("code", 200);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
                rst.put("code", 500);
                rst.put("message", e.getMessage());
            }
            return WeaResult.success(rst);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return WeaResult.fail(e.getMessage());
        }finally {
            if(hasAdd){
                TenantRpcContext.removeTargetTenantKey();
            }
        }
    }
    /**
     * Treats the first 8 characters as a random prefix. The rest must exactly equal the MD5 of
     * that prefix followed by a fixed salt. Codes of 8 characters or fewer are always rejected.
     */
    private boolean checkCode(String code){
        if(code.length() > 8){
            String randomStr = code.substring(0, 8);
            String md5Str = code.substring(8);
            MD5 m=new MD5();
            String md5Str2= m.getMD5ofStr(randomStr+"CHECK_CODE_SALT_PLACEHOLDER");
            if(md5Str.equals(md5Str2)){
                return true;
            }
        }
        return false;
    }
}
