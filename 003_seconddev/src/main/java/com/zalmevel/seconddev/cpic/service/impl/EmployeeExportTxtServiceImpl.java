/*
 * Builds a pipe-delimited text export of employee rows and records each export as one audit record
 * in the "uf_employee_imp" form. queryEmployeeExpTxt drives the flow: it reads DAO rows and
 * formats them in getEmployeeExportFieldList order. It then resolves the form id and field ids and
 * hands one record to saveModeData, which sends it through RemoteSimpleDataService. The two query
 * methods return the DAO rows for type "0" and do not write an audit record.
 */
package com.zalmevel.seconddev.cpic.service.impl;

import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqHeader;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cpic.constant.Constants;
import com.zalmevel.seconddev.cpic.dao.EmployeeExportTxtDao;
import com.zalmevel.seconddev.cpic.service.EmployeeExportTxtService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 人员导出服务类
 */
@Service
public class EmployeeExportTxtServiceImpl implements EmployeeExportTxtService {

    private final Logger log = LoggerFactory.getLogger(EmployeeExportTxtServiceImpl.class);

    @Autowired
    private EmployeeExportTxtDao employeeExportTxtDao;

    /**
     * Remote form-data service bound through the RPC group "ebuilderform"; in this class only
     * saveModeData calls it.
     */
    @RpcReference(
            group = "ebuilderform"
    )
    private RemoteSimpleDataService remoteSimpleDataService;

    /**
     * 查询员工离职信息列表
     */
    @Override
    public List<Map<String,Object>> queryEmployeeBase(String tenant_key) {
        // Reads rows for the fixed Constants.TENANT_KEY and type "0"; queryEmployeeCustom makes
        // the identical call.
        return employeeExportTxtDao.queryEmployeeBaseList(Constants.TENANT_KEY,"0");
    }

    /**
     * 查询离职报表结果
     */
    @Override
    public List<Map<String,Object>> queryEmployeeCustom(String tenant_key) {
        return employeeExportTxtDao.queryEmployeeBaseList(Constants.TENANT_KEY,"0");
    }

    /**
     * 导出员工离职信息
     */
    @Override
    public String queryEmployeeExpTxt(String tenant_key, String type) {
        // Sets the column order of every output line; each name is lower-cased before lookup, so
        // rows must carry keys such as "emplid".
        List<String> fieldList = getEmployeeExportFieldList();
        String message = "";
        // The size of this list later becomes the recorded export count and success flag.
        List<Map<String,Object>> employyeeList = employeeExportTxtDao.queryEmployeeBaseList(Constants.TENANT_KEY,type);
        for(int i=0;i<employyeeList.size();i++){
            Map<String, Object> employeeMap = employyeeList.get(i);
            // n marks a row's first field so no separator leads it.
            int n = 0;
            for(String key : fieldList){
                if(n==0){
                    // A missing key or null value is appended as the text "null" by string
                    // concatenation.
                    message += employeeMap.get(key.toLowerCase());
                }else{
                    // Example: a row with emplid "E1" and empl_rcd "0" gives "E1|0|..."; if the
                    // very first value is an empty string, message is still blank, so the second
                    // value is added without a leading "|".
                    message += StringUtils.isBlank(message) ?  employeeMap.get(key.toLowerCase()) : "|" + employeeMap.get(key.toLowerCase());
                }
                n++;
            }
            // Each row, the last included, ends with the line separator; no rows gives an empty
            // string.
            message += System.lineSeparator();
        }
        log.error("message:" + message);
        //获取当前操作用户
        SimpleEmployee simpleEmployee = (SimpleEmployee)UserContext.getCurrentUser();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");	//日期格式化
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");	//时间格式化
        String formName = "uf_employee_imp";
        String dataKey = "'dcsl','sfdccg','dcr','dcrq','dcsj','dclx'";
        String formId = employeeExportTxtDao.queryTableFormId(Constants.TENANT_KEY,formName);
        log.error("formId:" + formId);
        // Maps each quoted data key in dataKey to a field id; a missing key becomes the text
        // "null" through String.valueOf.
        Map<String, Object> fieldMap = employeeExportTxtDao.queryFromTableField(Constants.TENANT_KEY,formName,dataKey);
        List<EBDataReqDto> insertEbDataReqDtoList = Lists.newArrayList();
        EBDataReqDto ebDataReqDto = new EBDataReqDto();
        List<EBDataReqDetailDto> mainData = Lists.newArrayList();
        log.error("dcsl:" + String.valueOf(fieldMap.get("dcsl")));
        log.error("sfdccg:" + String.valueOf(fieldMap.get("sfdccg")));
        log.error("dcr:" + String.valueOf(fieldMap.get("dcr")));
        log.error("dcrq:" + String.valueOf(fieldMap.get("dcrq")));
        log.error("dcsj:" + String.valueOf(fieldMap.get("dcsj")));
        // Only type "1" is recorded as "1"; any other value, null included, is recorded as "0".
        String dclx = "0";
        if("1".equals(type)){
            dclx = "1";
        }else{
            dclx = "0";
        }
        // For 5 rows the count is "5" and success "1"; for 0 rows, "0" and "0".
        mainData.add(new EBDataReqDetailDto(String.valueOf(fieldMap.get("dcsl")),String.valueOf(employyeeList.size())));	//导出数量
        mainData.add(new EBDataReqDetailDto(String.valueOf(fieldMap.get("sfdccg")),employyeeList.size()>0?"1":"0"));	//是否导出成功
        mainData.add(new EBDataReqDetailDto(String.valueOf(fieldMap.get("dcr")),String.valueOf(simpleEmployee.getEmployeeId())));	//导出人
        mainData.add(new EBDataReqDetailDto(String.valueOf(fieldMap.get("dcrq")),sdfDate.format(new Date())));	//导出日期
        mainData.add(new EBDataReqDetailDto(String.valueOf(fieldMap.get("dcsj")),sdfTime.format(new Date())));	//导出时间
        mainData.add(new EBDataReqDetailDto(String.valueOf(fieldMap.get("dclx")),dclx));	//导出类型(0：人力数据平台数据、1：员工花名册数据)
        ebDataReqDto.setMainDatas(mainData);
        insertEbDataReqDtoList.add(ebDataReqDto);
        log.error("getEmployeeId:" + String.valueOf(simpleEmployee.getEmployeeId()));
        // Save failures are only logged inside saveModeData, so the export text is returned either
        // way.
        saveModeData(formId,String.valueOf(simpleEmployee.getEmployeeId()),tenant_key,insertEbDataReqDtoList);
        return message;
    }

    /**
     * 同步表单数据
     */
    public void saveModeData(String objid,String operator,String tenant_key,List<EBDataReqDto> datas){
        log.error("saveModeData-objid:" + objid);
        log.error("saveModeData-operator:" + operator);
        log.error("saveModeData-tenant_key:" + tenant_key);
        log.error("saveModeData-datas:" + datas.size());
        try {
            EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
            ebDataChangeReqDto.setHeader(new EBDataReqHeader(objid, operator, tenant_key));
            ebDataChangeReqDto.setDatas(datas);
            EBDataChangeResult insertEbDataChangeResult = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
            log.error("insertEbDataChangeResult:" + insertEbDataChangeResult.getMessage());
            log.error("insertEbDataChangeResult:" + insertEbDataChangeResult.toString());
            log.error("insertEbDataChangeResult:" + insertEbDataChangeResult.getStatus());
        }catch (Exception e){
            log.error("e:" + e);
        }
    }

    /**
     * 获取导出字段名
     * @return 导出字段名列表
     */
    public List<String> getEmployeeExportFieldList(){
        // 22 columns; their order here is the order of values in each exported line.
        List<String> fieldList = new ArrayList<>();
        fieldList.add("EMPLID"); //员工编号
        fieldList.add("EMPL_RCD");// 员工记录编号
        fieldList.add("DC_EMPL_NO");
        fieldList.add("DC_EMPL_STATUS");
        fieldList.add("DC_HR_STATUS");
        fieldList.add("POSITION_NBR");
        fieldList.add("DC_DESCR50");
        fieldList.add("COMPANY");// 所属公司
        fieldList.add("DESCR");
        fieldList.add("DEPTID");
        fieldList.add("DC_DESCR50_2");
        fieldList.add("DC_CO_ENTRY_DT");
        fieldList.add("TERMINATION_DT");
        fieldList.add("DC_BZGW_NWSERV");
        fieldList.add("DEPT_ENTRY_DT");
        fieldList.add("POSITION_ENTRY_DT");
        fieldList.add("EMPL_CLASS");
        fieldList.add("DC_GRADE_CD");
        fieldList.add("JOB_FUNCTION");
        fieldList.add("DESCRSHORT");
        fieldList.add("DC_DISCRIPTION");
        fieldList.add("EFFDT");
        return fieldList;
    }

}
