package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlLog;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlRecord;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlSerialNumber;
import com.zalmevel.seconddev.cm.entity.tool.EM7Resource;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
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
    private TodoOrmService todoOrmService;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;

    @Autowired
    private DuoYinDictionary duoYinDictionary;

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

}
