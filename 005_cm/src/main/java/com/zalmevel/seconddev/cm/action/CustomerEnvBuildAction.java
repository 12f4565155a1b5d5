/*
 * Runs the environment build when an application workflow reaches this action. It stores the
 * customer's database version name and database user on the request's form row, starts the
 * deployment, and writes the returned deployId back to that row. The workflow id selects both the
 * form table and the deployment path. The history version workflow adds end-package settings and a
 * temporary GP, while the build-and-registration workflow passes only the customer and build type.
 * execute hands its result map to applyEnvBuild and turns any exception into status false with the
 * exception's message.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.CusEnvBuildUtil;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.HistoryEnvUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_customerEnvBuildAction")
public class CustomerEnvBuildAction implements EsbRpcRemoteInterface {

    @Autowired
    private DBVersionCominfo dBVersionCominfo;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private HistoryEnvUtil historyEnvUtil;
    @Autowired
    private CusEnvBuildUtil cusEnvBuildUtil;
    @Autowired
    private CustomerEnvUtil customerEnvUtil;
    private static final Logger log = LoggerFactory.getLogger(CustomerEnvBuildAction.class);



    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        Map<String, Object> res = new HashMap<>();
        res.put("status", true);
        try {
            String requestid = (String) params.get("requestid");
            String workflowid = (String) params.get("workflowid");

            log.info("上下文件中的requestId:{}:{}",requestid,workflowid);
            // execute ignores the return value, because applyEnvBuild fills res in place. A null
            // workflowid becomes the string "null" here and matches neither workflow id.
            applyEnvBuild(workflowid+"",requestid,"CustomerEnvBuildAction",res);

        } catch (Exception e) {
            log.info("e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
        }
        return res;
    }

    public Map<String, Object> applyEnvBuild(String workflowid, String requestid, String source, Map<String, Object> res) throws Exception {

        final String workflowid_khhjdjsq= "100003460000000314";//客户环境搭建与登记申请
        final String workflowid_khlskfhj = "100003460000001842";   //客户历史版本环境创建
        String tableName = "";

        // These two ids choose the form table here, and the same comparisons choose the deployment
        // path further down.
        if(StringUtils.equals(workflowid,workflowid_khhjdjsq)){
            tableName = "formtable_main_61";
        }else if(StringUtils.equals(workflowid,workflowid_khlskfhj)){
            tableName = "formtable_main_2427";
        }

        String customerId = "";
        String hasEcology = "";
        String hasEmobile = "";
        String djlx = "";
        String sqr = "";
        String ydzxsjb = "";

        String dataId = requestIdUtil.getDataId(requestid );
        // The data id is parsed as a long before it is concatenated, so a non-numeric id throws
        // before any query runs.
        String queryWorkflowInfoSql = "select * from "+tableName+" where id  = " + Long.parseLong(dataId.trim());
        Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(queryWorkflowInfoSql);
        log.info("rowMap:{}", JSON.toJSONString(rowMap));
        customerId = Util.null2String(rowMap.get("khmc"));
        hasEcology = Util.null2String(rowMap.get("ecology"));
        hasEmobile = Util.null2String(rowMap.get("emobile"));
        djlx = (rowMap.get("djlx") == null ? "" : rowMap.get("djlx").toString());
        sqr = (rowMap.get("sqr") == null ? "" : rowMap.get("sqr").toString());
        ydzxsjb = (rowMap.get("ydzxsjb") == null ? "" : rowMap.get("ydzxsjb").toString());

        //数据库类型
        String dbVersionName ="";
        Long sysVersionId = null;
        String queryDbInfoSql = "SELECT dbversionid1 from uf_ce_customersystemrecord WHERE customerid1 = ? and (deleted1=0 or deleted1 is null ) and is_delete= 0";
        Map<String, Object> rs1 = cmDataQueryUtil.ebQueryOne(queryDbInfoSql, customerId);
        log.info("rs1:{},queryDbInfoSql:{}", rs1, queryDbInfoSql);
        // A customer without an active system record goes to the else branch and fails with the
        // unregistered-customer message. All build work happens inside this branch.
        if(!ObjectUtils.isEmpty(rs1)){
            sysVersionId = Util.getLongValue( rs1.get("dbversionid1")+"");
            String dbVersionId = Util.null2String(rs1.get("dbversionid1"));
            dbVersionName = dBVersionCominfo.getName(dbVersionId);
            String yhm="";
            // A version name starting with "sql", in any letter case, gets database user "sa".
            // Every other name gets "ecology".
            if(dbVersionName.toLowerCase().startsWith("sql")){
                yhm = "sa";
            }else{
                yhm = "ecology";
            }
            // 更新表单中的数据库版本和数据库用户名
            String updateDbInfoSql = "update " + tableName + " set sjkbb=?, yhm=?";
            log.info("sysVersionId:{},hasEmobile:{},hasEcology:{}",sysVersionId,hasEmobile,hasEcology);
            Long sysVersionId_E8 = CmConstants.sysVersionId_E8;
            // ",emobile =1" is appended only when the version id is positive and at most
            // CmConstants.sysVersionId_E8, ecology is "1" and emobile is not. The local hasEmobile
            // keeps the value read earlier, so the emobile-only test below still sees the old
            // value.
            if(sysVersionId > 0 && sysVersionId <= sysVersionId_E8 && !"1".equals(hasEmobile) && "1".equals(hasEcology)){
                updateDbInfoSql += ",emobile =1 ";
            }
            updateDbInfoSql += " where id = ?";
            log.info("updateDbInfoSql:{}", updateDbInfoSql);
            cmDataQueryUtil.workflowExecute(updateDbInfoSql, dbVersionName, yhm, dataId);

            //只搭建emobile，不需要建库
            log.info("hasEmobile:{}，hasEcology：{}",hasEmobile,hasEcology);
            // An emobile-only request stops here and returns null, after the database info update
            // and with no deployment; res still holds status true from execute.
            if (("1").equals(hasEmobile) && !"1".equals(hasEcology)) {
                return null;
            }

            /**
             * 客户建库、投放
             */
            String deployId = "";

            //客户历史版本环境创建
            if(StringUtils.equals(workflowid,workflowid_khlskfhj)){
                //查询客户基本信息
                Map<String, Object> params = customerEnvUtil.getCusInfo(customerId, "envBuild");

                // When no customer info comes back, no deployment starts and deployId stays empty,
                // yet it is still written back below.
                if(ObjectUtils.isNotEmpty(params)){
                    //设置端包版本对应的系统版本
                    customerEnvUtil.setSysVersionForEndPackage(customerId,params,ydzxsjb);

                    //端包版本
                    params.put("packend",ydzxsjb.substring(ydzxsjb.lastIndexOf("-") + 1 ));
                    //搭建类型
                    params.put("buildType",djlx);

                    String khhjbh = Util.null2String(params.get("khhjbh"));
                    params.put("userid", sqr);    //申请人用户id
                    // The applicant id is appended to the environment number, so "env01" and
                    // applicant 42 give "env01_42".
                    params.put("khhjbh", khhjbh + "_" + sqr);    //环境编号+申请人
                    deployId = cusEnvBuildUtil.applyEnvBuild(params);
                    log.info("customerId:{},ydzxsjb:{},params:{}", customerId, ydzxsjb,deployId);
                    //生成临时gp
                    historyEnvUtil.createTempGP(customerId,ydzxsjb,deployId);
                }
            }else if(StringUtils.equals(workflowid,workflowid_khhjdjsq)){
                log.info("customerId:{},djlx:{}", customerId, djlx);
                deployId = cusEnvBuildUtil.applyEnvBuild(customerId,djlx);
            }

            //关联deployId
            String updateDeployIdSql = "update " + tableName + " set deployId = ? where id = ?";
            log.info("updateDeployIdSql:{}", updateDeployIdSql);
            // Writes back whichever deployId the selected path produced, then reports status true
            // with message "1".
            cmDataQueryUtil.workflowExecute(updateDeployIdSql, deployId, dataId);
            res.put("status",true);
            res.put("message","1");
            return res;
        }else{
            //处理无效流程情况，客户账号无法带出，提示有同名客户存在，请人工确认
            throw new RuntimeException("当前客户没有备案,请重新选择客户!（注意是否含同名客户）。");
        }
    }
}
