/*
 * Imports employees from a pipe-delimited text file and syncs each record through the service.
 * imptxt6 downloads the file by id, reads every line, and maps each line's values by position onto
 * the column names from getEmployeeExpFieldList. It then loads lookup tables from the DAO and
 * service and turns raw codes into the stored values. Each record that has an action, a department
 * and an ID number goes to syncEmployeeData, and the results are counted as inserts, updates and
 * errors. The counts are saved to a form record when form_data_id is given and are returned.
 * imptxt2 looks up an employee id by national ID number, and imptxt1 returns a fixed map.
 */
package com.zalmevel.seconddev.prod.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.cpic.constant.Constants;
import com.zalmevel.seconddev.prod.dao.EmployeeImportTxtDao;
import com.zalmevel.seconddev.cpic.service.EmployeeImportTxtService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 员工信息导入 txt文件
 */
@RestController
@RequestMapping("/api/secondev/cpicprod/employeeimp")
public class EmployeeImportTxtController {
    /**
     * Every diagnostic in this class, including per-line and per-field traces, is written at error
     * level.
     */
    private final Logger log = LoggerFactory.getLogger(EmployeeImportTxtController.class);

    /**
     * Used only by imptxt6, to fetch the uploaded file's content by its numeric id.
     */
    @Autowired
    private FileDownloadService fileDownloadService;

    /**
     * Supplies the lookup maps, stores the import summary, and finds employees by national ID;
     * every call passes Constants.TENANT_KEY.
     */
    @Autowired
    EmployeeImportTxtDao employeeImportTxtDao;

    /**
     * Supplies the gender and marriage code maps and performs the insert-or-update of each
     * employee record.
     */
    @Autowired
    EmployeeImportTxtService employeeImportTxtService;

    /**
     * 读取文件
     */
    @WeaPermission(publicPermission = false)
    @GetMapping("/imptxt6")
    public WeaResult<Object> imptxt6(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // One map per parsed line, keyed by the upper-case column name taken from the field list.
        List<Map<String, String>> employeeList = new ArrayList<>();

        // fileid must parse as a long, because Long.valueOf throws NumberFormatException
        // otherwise; if it is blank, no lines are read and the response reports zero for every
        // count.
        String fileid = request.getParameter("fileid");
        String form_data_id = request.getParameter("form_data_id");

        List<String> lineList = new ArrayList<>();
        // The list order fixes the column positions: value i of a line is stored under field i.
        List<String> fieldList = getEmployeeExpFieldList();
        log.error("imptxt6----66666");
        log.error("fieldList:" + fieldList.size());
        // 读取数据
        if (StringUtils.isNotBlank(fileid)) {
            FileData fileData = fileDownloadService.downloadFile(Long.valueOf(fileid));
            // 文件字节流
            InputStream inputStream = fileData.getInputStream();

            // No charset is given, so the bytes are decoded with the JVM's default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            //读文件（一行一行）
            String line;
            // Try-with-resources closes the reader, and with it the download stream, even if
            // readLine throws; the whole file is held in lineList before any record is processed.
            try (BufferedReader br = reader) {
                while ((line = br.readLine()) != null) {

                    lineList.add(line);
                }
            }
        }

        // Keyed by position number; each inner map carries the departmentid and positionid that a
        // record with that POSITION_NBR receives.
        Map<String, Map<String, String>> departmentMap = employeeImportTxtDao.getHrmDepartmentCode(Constants.TENANT_KEY);
        // Dictionary maps keyed by the raw code found in the file; matched values are turned into
        // text with String.valueOf.
        Map<String, Object> politicsMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "politicsStatus");
        Map<String, Object> nationMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "nation");
        Map<String, Object> educationMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "education");
        Map<String, Object> householdTypeMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "householdType");
        Map<String, Object> degreeMap = employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY, "degree");

        // These two maps are read with get and no containsKey check, so a non-blank code with no
        // entry sets the target value to null instead of keeping its default.
        Map<String, String> genderMap = employeeImportTxtService.covertEmployeeData("gender");
        Map<String, String> marriageMap = employeeImportTxtService.covertEmployeeData("marriage");

        Map<String, String> nativePaceMap = employeeImportTxtDao.queryPropDataByDl(Constants.TENANT_KEY, "0");

        log.error("politicsMap:" + JSON.toJSONString(politicsMap));
        log.error("nationMap:" + JSON.toJSONString(nationMap));
        log.error("educationMap:" + JSON.toJSONString(educationMap));
        log.error("householdTypeMap:" + JSON.toJSONString(householdTypeMap));

        log.error("politicsMap:" + JSON.toJSONString(politicsMap));
        log.error("genderMap:" + JSON.toJSONString(genderMap));
        log.error("marriageMap:" + JSON.toJSONString(marriageMap));
        log.error("nativePaceMap:" + JSON.toJSONString(nativePaceMap));
        log.error("degreeMap:" + JSON.toJSONString(degreeMap));

        for (int i = 0; i < lineList.size(); i++) {
            String line = lineList.get(i);
            log.error("line:" + line);
            Map<String, String> employeeMap = new HashMap<>();
            // The pipe is escaped because split takes a regex, and trailing empty strings are
            // dropped: "A|B||" gives 2 values, and "|||" gives none.
            String[] employeeData = line.split("\\|");
            log.error("employeeData:" + employeeData.length);
            for (int k = 0; k < employeeData.length; k++) {
                String value = employeeData[k];
                log.error("value:" + value);
                // Values beyond the 28 defined fields are ignored, so a line with 30 values keeps
                // only the first 28.
                if (k < fieldList.size()) {
                    String key = fieldList.get(k).toUpperCase();
                    employeeMap.put(key, value);
                }
            }
            log.error("employeeMap:" + JSON.toJSONString(employeeMap));
            // An empty line still splits into one empty value stored under GUID, so only a line
            // made up solely of pipes produces an empty map and is skipped here.
            if (employeeMap.size() > 0) {
                employeeList.add(employeeMap);
            }
        }

        // total counts every parsed record, including those later skipped by the guard before the
        // sync call, so it can exceed inCount + upCount + errCount.
        int total = employeeList.size();
        int upCount = 0;
        int errCount = 0;
        int inCount = 0;

        for (int i = 0; i < employeeList.size(); i++) {
            Map<String, String> employeeMap = employeeList.get(i);

            String action = employeeMap.get("ACTION");

            String idNo = "";
            String departmentid = "";
            String positionid = "";
            String jobNum = "";
            // Fixed value sent for every record; maritalStatus also starts at "3" and keeps it
            // when MAR_STATUS is blank.
            String personnelStatus = "3";
            String account = "";
            // String concatenation turns a missing name column into the text "null": LAST_NAME
            // "Li" with no FIRST_NAME gives "Linull".
            String userName = employeeMap.get("LAST_NAME") + employeeMap.get("FIRST_NAME");
            String birthday = employeeMap.get("BIRTHDATE");
            String maritalStatus = "3";
            String nation = "";
            String gender = "";
            String mardate = employeeMap.get("DATE2"); //结婚日期
            String firstWorkDate = "";
            String hireDate = "";
            String nativePlace = "";
            String household_type = "";
            String politicsStatus = "";
            String jkzk = "";//健康状况

            String mobile = "";
            String zjlx = "";
            String education = "";
            String degree = "";
            String graduate_school = "";
            String graduate_date = "";
            String major = "";


            String guid = employeeMap.get("GUID");
            String date1 = employeeMap.get("DATE1");

            String marStatus = employeeMap.get("MAR_STATUS");
            if (StringUtils.isNotBlank(marStatus)) {
                maritalStatus = marriageMap.get(marStatus);
            }

            String sex = employeeMap.get("SEX");
            if (StringUtils.isNotBlank(sex)) {
                gender = genderMap.get(sex);
            }

            // The national ID number serves as both the ID number and the job number, and idNo is
            // passed to the sync call twice.
            String nationalId = employeeMap.get("NATIONAL_ID");
            if (StringUtils.isNotBlank(nationalId)) {
                idNo = nationalId;
                jobNum = nationalId;
            }

            String ethnicGrpCd = employeeMap.get("ETHNIC_GRP_CD");
            if (StringUtils.isNotBlank(ethnicGrpCd) && nationMap.containsKey(ethnicGrpCd)) {
                nation = String.valueOf(nationMap.get(ethnicGrpCd));
            }

            String startDtChn = employeeMap.get("START_DT_CHN");
            if (StringUtils.isNotBlank(startDtChn)) {
                firstWorkDate = startDtChn;
            }
            String positionNbr = employeeMap.get("POSITION_NBR");
            // departmentid and positionid are filled only when the position number is in
            // departmentMap; otherwise departmentid stays blank and the guard below skips the
            // record.
            if (StringUtils.isNotBlank(positionNbr) && departmentMap.containsKey(positionNbr)) {
                Map<String, String> postMap = departmentMap.get(positionNbr);
                departmentid = String.valueOf(postMap.get("departmentid"));
                positionid = String.valueOf(postMap.get("positionid"));
            }
            String dcCoEntryDt = employeeMap.get("DC_CO_ENTRY_DT");
            if (StringUtils.isNotBlank(dcCoEntryDt)) {
                hireDate = dcCoEntryDt;
            }
            String nativePlaceChn = employeeMap.get("NATIVE_PLACE_CHN");
            if (StringUtils.isNotBlank(nativePlaceChn) && nativePaceMap.containsKey(nativePlaceChn)) {
                nativePlace = String.valueOf(nativePaceMap.get(nativePlaceChn));
            }

            String hukouTypeChn = employeeMap.get("HUKOU_TYPE_CHN");
            if (StringUtils.isNotBlank(hukouTypeChn) && householdTypeMap.containsKey(hukouTypeChn)) {
                household_type = String.valueOf(householdTypeMap.get(hukouTypeChn));
            }
            String politicalStaChn = employeeMap.get("POLITICAL_STA_CHN");
            if (StringUtils.isNotBlank(politicalStaChn) && politicsMap.containsKey(politicalStaChn)) {
                politicsStatus = String.valueOf(politicsMap.get(politicalStaChn));
            }

            String dcHealthStatus = employeeMap.get("DC_HEALTH_STATUS");
            if (StringUtils.isNotBlank(dcHealthStatus)) {
                jkzk = dcHealthStatus;
            }

            // The phone number is used both as the mobile number and as the login account.
            String phone = employeeMap.get("PHONE");
            if (StringUtils.isNotBlank(phone)) {
                mobile = phone;
                account = phone;
            }

            String nationalIdType = employeeMap.get("NATIONAL_ID_TYPE");
            if (StringUtils.isNotBlank(nationalIdType)) {
                zjlx = nationalIdType;
            }

            String dcEducation = employeeMap.get("DC_EDUCATION");
            if (StringUtils.isNotBlank(dcEducation) && educationMap.containsKey(dcEducation)) {
                education = String.valueOf(educationMap.get(dcEducation));
            }

            String dcDegree = employeeMap.get("DC_DEGREE");
            if (StringUtils.isNotBlank(dcDegree) && degreeMap.containsKey(dcDegree)) {
                degree = String.valueOf(degreeMap.get(dcDegree));
            }
            String dcSchool = employeeMap.get("DC_SCHOOL");
            if (StringUtils.isNotBlank(dcSchool)) {
                graduate_school = dcSchool;
            }

            String dcStartDt = employeeMap.get("DC_START_DT");
            if (StringUtils.isNotBlank(dcStartDt)) {
                graduate_date = dcStartDt;
            }
            String dcMajor = employeeMap.get("DC_MAJOR");
            if (StringUtils.isNotBlank(dcMajor)) {
                major = dcMajor;
            }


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


            // Records without an action, a matched department or an ID number are skipped, and
            // none of the three counters is increased for them.
            if (StringUtils.isNotBlank(action) && StringUtils.isNotBlank(departmentid) && StringUtils.isNotBlank(idNo)) {
                // The arguments are positional strings, so their order must match the service
                // method's parameter list exactly; swapping two would silently store values in the
                // wrong fields.
                Map<String, String> codeMap = employeeImportTxtService.syncEmployeeData(action, userName, departmentid, idNo, birthday,
                        positionid, maritalStatus, nation, personnelStatus, account, firstWorkDate, mobile,
                        gender, hireDate, idNo, nativePlace, household_type, politicsStatus, jobNum,

                        graduate_date, graduate_school, degree, education, mardate, zjlx, major, jkzk);

                // A "SUCCESS" status with operate "UPDATE" counts as an update, while "SUCCESS"
                // with any other operate, including none, counts as an insert; any other status,
                // null included, counts as an error.
                String status = codeMap.get("status");
                if ("SUCCESS".equals(status)) {
                    String operate = codeMap.get("operate");
                    if ("UPDATE".equals(operate)) {
                        upCount++;
                    } else {
                        inCount++;
                    }
                } else {
                    errCount++;
                }
            }
        }
        // The four counts are saved as strings against the form record; only this call stores
        // errCount, as the response below does not include it.
        if (StringUtils.isNotBlank(form_data_id)) {
            employeeImportTxtDao.updateEmployeeImpResult(Constants.TENANT_KEY, form_data_id, String.valueOf(total), String.valueOf(inCount), String.valueOf(upCount), String.valueOf(errCount));
        }
        // The response reports updates, inserts and total records.
        Map<String, Object> recordMap = new HashMap<>();
        recordMap.put("upCount", upCount);
        recordMap.put("inCount", inCount);
        recordMap.put("total", total);
        return WeaResult.success(recordMap);
    }

    /**
     * Builds a new list on each call, so callers may change it; moving or inserting a name shifts
     * every later column, for example ACTION is read from the thirteenth value (index 12).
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


    /**
     * 测试接口
     */
    @GetMapping("/imptxt1")
    public WeaResult<Object> imptxt1(HttpServletRequest request) {
        log.error("getWorkData");

        // Returns {"test":"test"} whatever the request contains, which lets a client confirm the
        // endpoint responds.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("test", "test");

        return WeaResult.success(dataMap);
    }


    /**
     * 根据证件号查询员工id
     */
    @GetMapping("/imptxt2")
    public WeaResult<Object> imptxt2(HttpServletRequest request, HttpServletResponse response) {
        log.error("getWorkData");

        Map<String, Object> dataMap = new HashMap<>();

        // The idno parameter is passed to the DAO as given, with no blank check, and the result is
        // returned under employeeid.
        String idno = request.getParameter("idno");
        // 查询员工信息
        String employeeid = employeeImportTxtDao.queryHrmUserByNationalId(Constants.TENANT_KEY, idno);

        dataMap.put("employeeid", employeeid);

        return WeaResult.success(dataMap);
    }
}
