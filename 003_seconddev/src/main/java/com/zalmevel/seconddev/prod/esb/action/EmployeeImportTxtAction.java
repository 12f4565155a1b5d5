/*
 * Imports employees from a pipe-delimited text file attached to a form record and writes the
 * import counts back to that record. execute loads the record by form_data_id and downloads the
 * file whose id is in its drwj field. Each line is split into columns, and each column is named by
 * its position in getEmployeeExpFieldList. Coded values are then translated through dictionary
 * maps from the DAO and the service. Each row that has an action, a department and an ID number
 * goes to syncEmployeeData, and the result is tallied as an update, an insert or an error before
 * updateEmployeeImpResult stores the totals.
 */
package com.zalmevel.seconddev.prod.esb.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.cpic.constant.Constants;
import com.zalmevel.seconddev.prod.dao.EmployeeImportTxtDao;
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
 * Registered as a Spring bean under this explicit name, and execute is the implemented entry point
 * of the ESB remote interface that receives the caller's parameter map.
 */
@Service(value = "Cpic_Prod_EmployeeImportTxtAction")
public class EmployeeImportTxtAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(EmployeeImportTxtAction.class);

    /**
     * Used only to fetch the uploaded text file by its numeric id.
     */
    @Autowired
    private FileDownloadService fileDownloadService;
    /**
     * Supplies the main form data, the position-to-department table and the dictionary maps, and
     * receives the final counts.
     */
    @Autowired
    EmployeeImportTxtDao employeeImportTxtDao;
    /**
     * Supplies the gender and marriage code maps and performs the per-employee insert or update.
     */
    @Autowired
    EmployeeImportTxtService employeeImportTxtService;

    /**
     * Parses every line before any sync call, so a bad file fails before any employee is written.
     * Any exception thrown anywhere in the body returns a 500 failure, and in that case no counts
     * are stored.
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {


        // Holds one column-name-to-value map per parsed line, in file order.
        List<Map<String, String>> employeeList = new ArrayList<>();
        // A missing key becomes the text "null" through String.valueOf, and that text is what the
        // DAO is queried with.
        String form_data_id = String.valueOf(params.get("form_data_id"));
        List<String> lineList = new ArrayList<>();
        log.error("CreatePerformanceWorkflowAction:form_data_id:" + form_data_id);
        try {
            // 获取字段
            List<String> fieldList = getEmployeeExpFieldList();
            // 获取主表数据
            Map<String, Object> mainData = employeeImportTxtDao.queryMainDataByFormDataId(Constants.TENANT_KEY, form_data_id);
            // The value must parse as a Long. Non-numeric text, including the "null" produced for
            // an absent key, makes Long.valueOf throw, which ends in the catch block. A blank
            // value skips the download, leaves lineList empty and records a total of 0.
            String drwj = String.valueOf(mainData.get("drwj"));
            if (StringUtils.isNotBlank(drwj)) {
                FileData fileData = fileDownloadService.downloadFile(Long.valueOf(drwj));
                // The stream is closed when the try-with-resources below closes the reader that
                // wraps it. The reader decodes bytes with the platform default charset.
                InputStream inputStream = fileData.getInputStream();
                // 读取数据行
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line;
                    // All lines are buffered before processing, and an empty line is kept as a
                    // row.
                    while ((line = reader.readLine()) != null) {
                        lineList.add(line);
                    }
                }
            }
            // 获取部门、岗位数据编码
            Map<String, Map<String, String>> departmentMap = employeeImportTxtDao.getHrmDepartmentCode(Constants.TENANT_KEY);

            // 获取其政治面貌（POLITICAL_STA_CHN【字段】）
            Map<String, Object> politicsMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "politicsStatus");
            // 获取其民族（ETHNIC_GRP_CD【字段】）
            Map<String, Object> nationMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "nation");
            // 获取其學歷（DC_EDUCATION【字段】）

            Map<String, Object> educationMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "education");
            // 获取其户口类别（HUKOU_TYPE_CHN【字段】）
            Map<String, Object> householdTypeMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "householdType");

            // 获取其学位（DC_DEGREE【字段】）
            Map<String, Object> degreeMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "degree");
            // 性别（GENDER）
            Map<String, String> genderMap = employeeImportTxtService.covertEmployeeData("gender");
            // 婚姻状况（marriage）
            Map<String, String> marriageMap = employeeImportTxtService.covertEmployeeData("marriage");
            // 籍贯（NATIVE_PLACE_CHN【字段】)
            Map<String, String> nativePaceMap = employeeImportTxtDao.queryPropDataByDl(Constants.TENANT_KEY, "0");
            // Dumps every lookup map at error level, so that a value that failed to translate can
            // be checked against its dictionary.
            log.error("politicsMap:" + JSON.toJSONString(politicsMap));
            log.error("nationMap:" + JSON.toJSONString(nationMap));
            log.error("educationMap:" + JSON.toJSONString(educationMap));
            log.error("householdTypeMap:" + JSON.toJSONString(householdTypeMap));
            log.error("politicsMap:" + JSON.toJSONString(politicsMap));
            log.error("genderMap:" + JSON.toJSONString(genderMap));
            log.error("marriageMap:" + JSON.toJSONString(marriageMap));
            log.error("nativePaceMap:" + JSON.toJSONString(nativePaceMap));
            log.error("degreeMap:" + JSON.toJSONString(degreeMap));
            // Turns each raw line into a map keyed by column name.
            for (int i = 0; i < lineList.size(); i++) {
                String line = lineList.get(i);
                log.error("line:" + line);
                Map<String, String> employeeMap = new HashMap<>();
                // The pipe is escaped because split takes a regex. split drops trailing empty
                // strings, so "a|b||" yields two values, and an empty line yields one empty value,
                // which is stored as GUID.
                String[] employeeData = line.split("\\|");
                log.error("employeeData:" + employeeData.length);
                for (int k = 0; k < employeeData.length; k++) {
                   String value = employeeData[k];
                    log.error("value:" + value);
                    // Columns past the 28 named ones are ignored. A row shorter than 13 columns
                    // has no ACTION entry, and later it fails the sync guard.
                    if (k < fieldList.size()) {
                        String key = fieldList.get(k).toUpperCase();
                        employeeMap.put(key, value);
                    }
                }
                log.error("employeeMap:" + JSON.toJSONString(employeeMap));
                if (employeeMap.size() > 0) {
                    employeeList.add(employeeMap);
                }
            }
            // Counts every parsed row, including rows the guard below skips, so total can exceed
            // inCount + upCount + errCount.
            int total = employeeList.size();
            int upCount = 0;
            int errCount = 0;
            int inCount = 0;
            // Maps each row to the sync arguments. Each field that is not present keeps its
            // default, which is "" in most cases and "3" for status and marital state.
            for (int i = 0; i < employeeList.size(); i++) {
                Map<String, String> employeeMap = employeeList.get(i);

                // 操作
                String action = employeeMap.get("ACTION");
                // 身份证号码
                String idNo = "";
                // 部门
                String departmentid = "";
                // 岗位
                String positionid = "";
                // 工号
                String jobNum = "";
                // 员工状态
                String personnelStatus = "3";
                // 登录账号
                String account = "";
                // 员工姓名
                String userName = employeeMap.get("LAST_NAME") + employeeMap.get("FIRST_NAME");
                // 出生日期
                String birthday = employeeMap.get("BIRTHDATE");
                // 婚姻状况
                String maritalStatus = "3";
                // 民族
                String nation = "";
                // 性别
                String gender = "";
                // 结婚日
                String mardate = employeeMap.get("DATE2");
                // 参加工作时间
                String firstWorkDate = "";
                // 入职时间
                String hireDate = "";
                /**
                 * 籍贯
                 */
                String nativePlace = "";
                /**
                 * 户口性质
                 */
                String household_type = "";
                /**
                 * 政治面貌
                 */
                String politicsStatus = "";
                /**
                 * 健康状况
                 */
                String jkzk = "";


                // 手机号
                String mobile = "";
                // 证件类型
                String zjlx = "";
                // 毕业院校
                String graduate_school = "";
                // 专业
                String major = "";
                // 学历
                String education = "";
                // 学位
                String degree = "";
                // 毕业时间
                String graduate_date = "";

                // There is no containsKey check here, unlike the dictionary lookups below. A
                // marital code missing from marriageMap therefore sets maritalStatus to null
                // rather than leaving "3".
                String marStatus = employeeMap.get("MAR_STATUS");
                if (StringUtils.isNotBlank(marStatus)) {
                    maritalStatus = marriageMap.get(marStatus);

                }
                // An unmapped sex code likewise makes gender null rather than "".
                String sex = employeeMap.get("SEX");
                if (StringUtils.isNotBlank(sex)) {
                    gender = genderMap.get(sex);
                }
                // The national ID serves as both the ID number and the job number, and a blank
                // value leaves idNo empty so the row is skipped.
                String nationalId = employeeMap.get("NATIONAL_ID");
                if (StringUtils.isNotBlank(nationalId)) {
                    idNo = nationalId;
                    jobNum = nationalId;
                }
                // Dictionary lookups keep "" when the code is absent, so an unknown ethnic code is
                // sent as an empty value rather than the raw code.
                String ethnicGrpCd = employeeMap.get("ETHNIC_GRP_CD");
                if (StringUtils.isNotBlank(ethnicGrpCd)) {
                    if (nationMap.containsKey(ethnicGrpCd)) {
                        nation = String.valueOf(nationMap.get(ethnicGrpCd));
                    }
                }
                String startDtChn = employeeMap.get("START_DT_CHN");
                if (StringUtils.isNotBlank(startDtChn)) {
                    firstWorkDate = startDtChn;
                }
                // An unmatched position leaves departmentid as "". Such a row then fails the guard
                // below and is counted in none of the three tallies.
                String positionNbr = employeeMap.get("POSITION_NBR");
                if (StringUtils.isNotBlank(positionNbr)) {
                    if (departmentMap.containsKey(positionNbr)) {
                        Map<String, String> postMap = departmentMap.get(positionNbr);
                        departmentid = String.valueOf(postMap.get("departmentid"));
                        positionid = String.valueOf(postMap.get("positionid"));
                    }
                }
                String dcCoEntryDt = employeeMap.get("DC_CO_ENTRY_DT");
                if (StringUtils.isNotBlank(dcCoEntryDt)) {
                    hireDate = dcCoEntryDt;
                }
                // Native place is resolved through the property data for category "0", not through
                // the HR dictionary.
                String nativePlaceChn = employeeMap.get("NATIVE_PLACE_CHN");
                if (StringUtils.isNotBlank(nativePlaceChn))  {
                    if (nativePaceMap.containsKey(nativePlaceChn)) {
                        nativePlace = String.valueOf(nativePaceMap.get(nativePlaceChn));
                    }
                }
                String hukouTypeChn = employeeMap.get("HUKOU_TYPE_CHN");
                if (StringUtils.isNotBlank(hukouTypeChn))   {   if(householdTypeMap.containsKey(hukouTypeChn)){
                    household_type = String.valueOf(householdTypeMap.get(hukouTypeChn));
                } }
                String politicalStaChn = employeeMap.get("POLITICAL_STA_CHN");
                if (StringUtils.isNotBlank(politicalStaChn))    {if(politicsMap.containsKey(politicalStaChn)){
                    politicsStatus = String.valueOf(politicsMap.get(politicalStaChn));
                } }
                // Health status, ID type, school, start date and major are passed through as raw
                // text without translation.
                String dcHealthStatus = employeeMap.get("DC_HEALTH_STATUS");
                if (StringUtils.isNotBlank(dcHealthStatus)) {   jkzk = dcHealthStatus; }

                // The phone number becomes both the mobile number and the login account.
                String phone = employeeMap.get("PHONE");
                if (StringUtils.isNotBlank(phone)) { mobile = phone;account = phone; }
                String nationalIdType = employeeMap.get("NATIONAL_ID_TYPE");
                if (StringUtils.isNotBlank(nationalIdType)){ zjlx = nationalIdType; }
                String dcEducation = employeeMap.get("DC_EDUCATION");
                if (StringUtils.isNotBlank(dcEducation))    {
                    if(educationMap.containsKey(dcEducation)){
                        education =String.valueOf(educationMap.get(dcEducation));
                    }
                }

                String dcDegree = employeeMap.get("DC_DEGREE");
                if (StringUtils.isNotBlank(dcDegree))    {
                    if(degreeMap.containsKey(dcDegree)){
                        degree = String.valueOf(degreeMap.get(dcDegree));
                    }
                }
                String dcSchool = employeeMap.get("DC_SCHOOL");if (StringUtils.isNotBlank(dcSchool))    {  graduate_school=dcSchool;}
                // DC_START_DT from the file is what is sent as the graduation date.
                String dcStartDt = employeeMap.get("DC_START_DT");if (StringUtils.isNotBlank(dcStartDt))    { graduate_date = dcStartDt; }
                String dcMajor = employeeMap.get("DC_MAJOR");if (StringUtils.isNotBlank(dcMajor))    { major = dcMajor; }
                log.error("action:" + action);
                log.error("userName:" + userName);
                log.error("departmentid:" + departmentid);
                log.error("idNo:" + idNo);
                log.error("birthday:" + birthday);
                log.error("positionid:" + positionid);
                log.error("maritalStatus:" + maritalStatus);
                log.error("nation:" + nation);
                log.error("action:" + action);
                log.error("personnelStatus:" + personnelStatus);
                log.error("account:" + account);
                log.error("firstWorkDate:" + firstWorkDate);
                log.error("mobile:" + mobile);
                log.error("gender:" + gender);
                log.error("hireDate:" + hireDate);
                log.error("nativePlace:" + nativePlace);
                log.error("household_type:" + household_type);
                log.error("politicsStatus:" + politicsStatus);
                log.error("jobNum:" + jobNum);
                // A row is synced only if ACTION, departmentid and idNo are all non-blank. Any
                // other row is skipped silently and not counted.
                if (StringUtils.isNotBlank(action)) {
                    if (StringUtils.isNotBlank(departmentid)) {
                        if (StringUtils.isNotBlank(idNo)) {
                            // Arguments are positional and must follow the service signature
                            // exactly. idNo is passed twice, as the 4th and 15th arguments.
                            Map<String, String> codeMap = employeeImportTxtService.syncEmployeeData(action, userName, departmentid, idNo, birthday, positionid, maritalStatus, nation, personnelStatus, account, firstWorkDate, mobile, gender, hireDate, idNo, nativePlace, household_type, politicsStatus, jobNum,graduate_date, graduate_school, degree, education, mardate,zjlx,major,jkzk);
                            log.error("codeMap:" + JSON.toJSONString(codeMap));
                            // A null codeMap would throw here and abort the whole import, and the
                            // counts would not be saved.
                            String status = codeMap.get("status");
                            // The comparison ignores case. A successful result whose operate is
                            // anything other than UPDATE, null included, counts as an insert. Any
                            // status other than SUCCESS, including a missing one, counts as an
                            // error.
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                String operate = codeMap.get("operate");
                                if ("UPDATE".equalsIgnoreCase(operate)) {
                                    upCount++;
                                } else {
                                    inCount++;
                                }
                            } else {
                                errCount++;
                            }
                        }
                    }

                }
            }
            log.error("upCount:" + upCount);
            log.error("inCount:" + inCount);
            log.error("errCount:" + errCount);
            // Reached only when every row has been processed without an exception, and all four
            // counts are stored as strings.
            employeeImportTxtDao.updateEmployeeImpResult(Constants.TENANT_KEY, form_data_id, String.valueOf(total), String.valueOf(inCount), String.valueOf(upCount), String.valueOf(errCount));
        } catch (Exception e) {
            // The whole import is abandoned here. Rows already synced stay synced, but the form
            // record gets no counts.
            log.error("EmployeeImportTxtAction failed, form_data_id:" + form_data_id, e);
            return WeaResult.fail(500, "创建子流程异常");
        }
        // The success payload always carries code 200, whatever the error count.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "创建流程成功");
        return WeaResult.success(actionMap);
    }

    /**
     * List position defines the column each name reads: index k names the (k+1)th pipe-separated
     * value, so ACTION at index 12 reads the 13th column. Inserting, removing or reordering a name
     * shifts every later field.
     */
    public List<String> getEmployeeExpFieldList() {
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
