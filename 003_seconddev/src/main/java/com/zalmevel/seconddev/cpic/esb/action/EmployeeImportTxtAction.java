/*
 * Imports employee records from a pipe-delimited text file attached to a form record, then reports
 * how many were inserted, updated or failed. execute loads the form's main data to find the
 * attachment id, downloads the file and reads every line. It then loads the department and
 * dictionary lookup maps once and maps each line onto the fixed column order from
 * getEmployeeExpFieldList. Each row's raw codes are translated through those maps, and rows with
 * an action, department and ID number go to the sync service. The tallies are written back to the
 * same form record; if any exception is thrown in the try block, the method returns a 500 failure
 * instead.
 */
package com.zalmevel.seconddev.cpic.esb.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.cpic.constant.Constants;
import com.zalmevel.seconddev.cpic.dao.EmployeeImportTxtDao;
import com.zalmevel.seconddev.cpic.service.EmployeeImportTxtService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a named Spring bean; as an ESB serverless interface, execute is its single entry
 * point and receives the call parameters as a map.
 */
@Service("Cpic_EmployeeImportTxtAction")
public class EmployeeImportTxtAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(EmployeeImportTxtAction.class);
    @Autowired
    private FileDownloadService fileDownloadService;
    @Autowired
    EmployeeImportTxtDao employeeImportTxtDao;
    @Autowired
    EmployeeImportTxtService employeeImportTxtService;
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        List<Map<String, String>> employeeList = new ArrayList<>();
        // String.valueOf turns a missing key into the text "null" rather than a null reference, so
        // the DAO queries are still made with that text.
        String form_data_id = String.valueOf(params.get("form_data_id"));
        List<String> lineList = new ArrayList();
        log.error("CreatePerformanceWorkflowAction:form_data_id:"+form_data_id);
        try {
            List<String> fieldList = getEmployeeExpFieldList();
            Map<String, Object> mainData = employeeImportTxtDao.queryMainDataByFormDataId(Constants.TENANT_KEY,form_data_id);
            // "drwj" holds the attachment's file id. A missing key yields "null", which passes
            // isNotBlank and then makes Long.valueOf throw, ending in the failure result below.
            String drwj = String.valueOf(mainData.get("drwj"));
            // With a blank id, lineList stays empty and the import finishes with all counts at
            // zero, which are still written back.
            if(StringUtils.isNotBlank(drwj)){
                FileData fileData = fileDownloadService.downloadFile(Long.valueOf(drwj));
                InputStream inputStream = fileData.getInputStream();
                // InputStreamReader is built without a charset, so the platform default decodes
                // the file. The try-with-resources closes the reader and with it the downloaded
                // stream.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        lineList.add(line);
                    }
                }
            }

            // Keyed by position number; each value map supplies "departmentid" and "positionid"
            // for the row.
            Map<String,Map<String, String>> departmentMap = employeeImportTxtDao.getHrmDepartmentCode(Constants.TENANT_KEY);
            // Dictionary maps are keyed by the raw code found in the file and are read through
            // containsKey checks further down.
            Map<String,Object> politicsMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"politicsStatus");
            Map<String,Object> nationMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"nation");
            Map<String,Object> educationMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"education");
            Map<String,Object> householdTypeMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"householdType");
            Map<String,Object> degreeMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"degree");
            // Gender and marriage maps come from the service and are read without a containsKey
            // check, so an unknown code yields null.
            Map<String,String> genderMap = employeeImportTxtService.covertEmployeeData("gender");
            Map<String,String> marriageMap = employeeImportTxtService.covertEmployeeData("marriage");
            // Native-place lookup, keyed by the raw NATIVE_PLACE_CHN text.
            Map<String,String> nativePaceMap = employeeImportTxtDao.queryPropDataByDl(Constants.TENANT_KEY,"0");
            log.error("politicsMap:"+JSON.toJSONString(politicsMap));
            log.error("nationMap:"+JSON.toJSONString(nationMap));
            log.error("educationMap:"+JSON.toJSONString(educationMap));
            log.error("householdTypeMap:"+JSON.toJSONString(householdTypeMap));
            log.error("politicsMap:"+JSON.toJSONString(politicsMap));
            log.error("genderMap:"+JSON.toJSONString(genderMap));
            log.error("marriageMap:"+JSON.toJSONString(marriageMap));
            log.error("nativePaceMap:"+JSON.toJSONString(nativePaceMap));
            log.error("degreeMap:"+JSON.toJSONString(degreeMap));
            // 每行以竖线分隔，按字段列表顺序映射
            for(int i = 0 ; i < lineList.size() ; i++){
                String line = lineList.get(i);
                log.error("line:"+line);
                Map<String,String> employeeMap = new HashMap<>();
                // The regex needs the escaped pipe. String.split drops trailing empty strings, so
                // "g1|d1||" gives two values and only GUID and DATE1 are set. Values past the 28
                // known columns are skipped by the size check.
                String[] employeeData = line.split("\\|");
                log.error("employeeData:"+employeeData.length);
                for(int k = 0 ; k < employeeData.length;k++){
                    String value = employeeData[k];
                    log.error("value:"+value);
                    if(k < fieldList.size()){
                        String key = fieldList.get(k).toUpperCase();
                        employeeMap.put(key,value);
                    }
                }
                log.error("employeeMap:"+JSON.toJSONString(employeeMap));
                // A line of only pipes such as "|||" splits into zero values and is skipped here.
                // An empty line splits into one empty value, so it is kept with just GUID set.
                if(employeeMap.size() > 0){
                    employeeList.add(employeeMap);
                }
            }
            // total counts every parsed row, including rows skipped later for missing required
            // fields, so it can exceed the sum of the three counters.
            int total = employeeList.size();
            int upCount = 0;
            int errCount = 0;
            int inCount = 0;
            // Second pass turns each parsed row into the argument list for the sync service; the
            // lookup maps are shared by all rows.
            for(int i = 0 ; i < employeeList.size() ; i++){
                Map<String,String> employeeMap = employeeList.get(i);
               // 必填 动作
                String action = employeeMap.get("ACTION");
                String idNo = "";
                    // 必填 部门ID
                String departmentid = "";
                String positionid = "";
                String jobNum = "";
                // Fixed value sent for every row; maritalStatus keeps its "3" default only when
                // MAR_STATUS is blank.
                String personnelStatus = "3";
                String account = "";
                // Plain concatenation: a missing part becomes the text "null", e.g. no LAST_NAME
                // and FIRST_NAME "Li" gives "nullLi".
                String userName = employeeMap.get("LAST_NAME")+employeeMap.get("FIRST_NAME");
                String birthday = employeeMap.get("BIRTHDATE");
                String maritalStatus = "3";
                String nation = "";
                String gender = "";
                String mardate = employeeMap.get("DATE2");
                String firstWorkDate = "";
                String hireDate = "";
                String nativePlace = "";
                String household_type = "";
                String politicsStatus = "";
                String jkzk = "";
                String mobile = "";
                String zjlx = "";
                String education = "";
                String degree = "";
                String graduate_school = "";
                String graduate_date = "";
                String major = "";
                String wbxtgh = "";
                String marStatus = employeeMap.get("MAR_STATUS");
                if(StringUtils.isNotBlank(marStatus)){
                    // A code absent from marriageMap replaces the "3" default with null.
                    maritalStatus = marriageMap.get(marStatus);
                }
                String sex = employeeMap.get("SEX");
                if(StringUtils.isNotBlank(sex)){
                    gender = genderMap.get(sex);
                }
                // idNo jobNum national_id
                String nationalId = employeeMap.get("NATIONAL_ID");
                // The national ID fills both the ID number and the job number; without it the row
                // fails the required check below.
                if(StringUtils.isNotBlank(nationalId)){
                    idNo = nationalId;
                    jobNum = nationalId;
                }

                // 民族代码 民族值 nation
                String ethnicGrpCd = employeeMap.get("ETHNIC_GRP_CD");
                if(StringUtils.isNotBlank(ethnicGrpCd)){
                    // Only a mapped code changes nation; an unmapped code leaves it empty. A key
                    // mapped to null becomes the text "null" via String.valueOf.
                    if(nationMap.containsKey(ethnicGrpCd)){
                        nation = String.valueOf(nationMap.get(ethnicGrpCd));
                    }
                }
                //参加工作时间 firstWorkDate
                String startDtChn = employeeMap.get("START_DT_CHN");
                if(StringUtils.isNotBlank(startDtChn)){
                    firstWorkDate = startDtChn;
                }
                // departmentid positionid
                String positionNbr = employeeMap.get("POSITION_NBR");

                // One position lookup sets both department and position. With no match,
                // departmentid stays empty and the row is neither synced nor counted.
                if(StringUtils.isNotBlank(positionNbr)){
                    if(departmentMap.containsKey(positionNbr)){
                        Map<String, String> postMap = departmentMap.get(positionNbr);
                        departmentid = String.valueOf(postMap.get("departmentid"));
                        positionid = String.valueOf(postMap.get("positionid"));
                    }
                }
                // 入职日期 hireDate
                String dcCoEntryDt = employeeMap.get("DC_CO_ENTRY_DT");
                if(StringUtils.isNotBlank(dcCoEntryDt)){
                    hireDate = dcCoEntryDt;
                }
                // 籍贯 nativePlace
                String nativePlaceChn = employeeMap.get("NATIVE_PLACE_CHN");
                if(StringUtils.isNotBlank(nativePlaceChn)){
                    // Same pattern as the dictionary lookups: unmapped places leave nativePlace
                    // empty.
                    if(nativePaceMap.containsKey(nativePlaceChn)){
                        nativePlace = String.valueOf(nativePaceMap.get(nativePlaceChn));
                    }
                }
                // 户籍类型 household_type
                String hukouTypeChn = employeeMap.get("HUKOU_TYPE_CHN");
                if(StringUtils.isNotBlank(hukouTypeChn)){
                    // Household type is translated through the "householdType" dictionary;
                    // unmapped values stay empty.
                    if(householdTypeMap.containsKey(hukouTypeChn)){
                        household_type = String.valueOf(householdTypeMap.get(hukouTypeChn));
                    }
                }
                // 政治面貌 politicsStatus
                String politicalStaChn = employeeMap.get("POLITICAL_STA_CHN");
                if(StringUtils.isNotBlank(politicalStaChn)){
                    // Political status is translated through the "politicsStatus" dictionary.
                    if(politicsMap.containsKey(politicalStaChn)){
                        politicsStatus = String.valueOf(politicsMap.get(politicalStaChn));
                    }
                }
                // 健康状况 jkzk
                String dcHealthStatus = employeeMap.get("DC_HEALTH_STATUS");
                if(StringUtils.isNotBlank(dcHealthStatus)){
                    // Health status is passed through untranslated.
                    jkzk = dcHealthStatus;
                }
                log.error("jkzk:"+jkzk);
                // 手机 mobile account
                String phone = employeeMap.get("PHONE");
                // The phone number serves as both mobile and login account.
                if(StringUtils.isNotBlank(phone)){
                    mobile = phone;
                    account = phone;
                }
                // 证件类型 zjlx
                String nationalIdType = employeeMap.get("NATIONAL_ID_TYPE");
                if(StringUtils.isNotBlank(nationalIdType)){
                    zjlx = nationalIdType;
                }

                // 学历   education
                String dcEducation = employeeMap.get("DC_EDUCATION");
                if(StringUtils.isNotBlank(dcEducation)){
                    // Education and degree below use their own dictionaries, keyed by the raw file
                    // codes.
                    if(educationMap.containsKey(dcEducation)){
                        education = String.valueOf(educationMap.get(dcEducation));
                    }
                }
                // 最高学位 degree
                String dcDegree = employeeMap.get("DC_DEGREE");
                if(StringUtils.isNotBlank(dcDegree)){
                    if(degreeMap.containsKey(dcDegree)){
                        degree = String.valueOf(degreeMap.get(dcDegree));
                    }
                }
                // 毕业院校  graduate_school
                String dcSchool = employeeMap.get("DC_SCHOOL");
                if(StringUtils.isNotBlank(dcSchool)){
                    graduate_school = dcSchool;
                }
                // 毕业日期  graduate_date
                String dcStartDt = employeeMap.get("DC_START_DT");
                if(StringUtils.isNotBlank(dcStartDt)){
                    graduate_date = dcStartDt;
                }
                // 所学专业 major
                String dcMajor = employeeMap.get("DC_MAJOR");
                if(StringUtils.isNotBlank(dcMajor)){
                    major = dcMajor;
                }
                // GUID wbxtgh
                String guid = employeeMap.get("GUID");
                // The file's GUID is passed on as wbxtgh.
                if(StringUtils.isNotBlank(guid)){
                    wbxtgh = guid;
                }



                log.error("action:"+action);
                log.error("userName:"+userName);
                log.error("departmentid:"+departmentid);
                log.error("idNo:"+idNo);
                log.error("birthday:"+birthday);
                log.error("positionid:"+positionid);
                log.error("maritalStatus:"+maritalStatus);
                log.error("nation:"+nation);
                log.error("action:"+action);
                log.error("personnelStatus:"+personnelStatus);
                log.error("account:"+account);
                log.error("firstWorkDate:"+firstWorkDate);
                log.error("mobile:"+mobile);
                log.error("gender:"+gender);
                log.error("hireDate:"+hireDate);
                log.error("nativePlace:"+nativePlace);
                log.error("household_type:"+household_type);
                log.error("politicsStatus:"+politicsStatus);
                log.error("jobNum:"+jobNum);
                log.error("wbxtgh:"+wbxtgh);
                // Action, department and ID number are the required fields. A row missing any of
                // them is skipped silently and adds to none of the three counters.
                if(StringUtils.isNotBlank(action) && StringUtils.isNotBlank(departmentid) && StringUtils.isNotBlank(idNo)){
                    // Arguments are positional, so their order must match syncEmployeeData. idNo
                    // is passed twice, once as the ID number and again after hireDate.
                    Map<String,String> codeMap = employeeImportTxtService.syncEmployeeData(action,userName,departmentid,idNo,
                            birthday,positionid,maritalStatus,nation,personnelStatus,account,firstWorkDate,mobile,gender,hireDate,idNo,
                            nativePlace,household_type,politicsStatus,jobNum,graduate_date,graduate_school,degree,education,mardate,zjlx
                    ,major,jkzk,wbxtgh);

                    log.error("codeMap:"+JSON.toJSONString(codeMap));
                    String status = codeMap.get("status");
                    // Status is compared without regard to case. Any other value, including null,
                    // counts as an error.
                    if ("SUCCESS".equalsIgnoreCase(status)) {
                        String operate =  codeMap.get("operate");
                        // Only an "UPDATE" operate counts as an update. Any other successful
                        // result, including a missing operate, counts as an insert.
                        if ("UPDATE".equalsIgnoreCase(operate)){
                            upCount += 1;
                        }else{
                            inCount += 1;
                        }
                    } else {
                        errCount += 1;
                    }
                }
            }

            log.error("upCount:"+upCount);
            log.error("inCount:"+inCount);
            log.error("errCount:"+errCount);
            // All four counts are stored as strings on the originating form record. This runs only
            // when the whole loop finished without an exception.
            employeeImportTxtDao.updateEmployeeImpResult(Constants.TENANT_KEY,form_data_id,String.valueOf(total),String.valueOf(inCount),String.valueOf(upCount),String.valueOf(errCount));
        } catch (Exception e) {
            log.error("EmployeeImportTxtAction failed, form_data_id:" + form_data_id, e);
            // A failure returns code 500 without writing counts, so the form keeps whatever result
            // it had before.
            return WeaResult.fail(500, "创建子流程异常");
        }
        // The success payload carries code 200 inside the result map as well as the success
        // wrapper.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "创建流程成功");
        return WeaResult.success(actionMap);
    }
    /**
     * Defines the column order of the import file: the value at position k in a line is stored
     * under the kth name. Inserting or reordering a name shifts every later column. The map keys
     * read in execute must match these names exactly.
     */
    public List<String> getEmployeeExpFieldList(){
        List<String> fieldList = new ArrayList<>();
        fieldList.add("GUID");
        fieldList.add("DATE1");
        fieldList.add("BIRTHDATE");
        fieldList.add("LAST_NAME");
        fieldList.add("FIRST_NAME");
        fieldList.add("DATE2");
        fieldList.add("MAR_STATUS");
        fieldList.add("SEX");
        fieldList.add("NATIONAL_ID");
        fieldList.add("ETHNIC_GRP_CD");
        fieldList.add("DATE3");
        fieldList.add("START_DT_CHN");
        fieldList.add("ACTION");
        fieldList.add("POSITION_NBR");
        fieldList.add("DC_CO_ENTRY_DT");
        fieldList.add("DC_CPIC_ENTRY_DT");
        fieldList.add("DC_LAST_ENTRY_DT");
        fieldList.add("NATIVE_PLACE_CHN");
        fieldList.add("HUKOU_TYPE_CHN");
        fieldList.add("POLITICAL_STA_CHN");
        fieldList.add("DC_HEALTH_STATUS");
        fieldList.add("PHONE");
        fieldList.add("NATIONAL_ID_TYPE");
        fieldList.add("DC_EDUCATION");
        fieldList.add("DC_DEGREE");
        fieldList.add("DC_SCHOOL");
        fieldList.add("DC_START_DT");
        fieldList.add("DC_MAJOR");
        return fieldList;
    }
}
