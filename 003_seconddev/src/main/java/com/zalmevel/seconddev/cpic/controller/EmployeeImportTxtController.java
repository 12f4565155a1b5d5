/*
 * Serves HTTP GET endpoints that fetch a stored file by the numeric "fileid" request parameter
 * through FileDownloadService and read it as text line by line. Some endpoints return the raw text
 * or the list of lines. Others split each line on "|" and pair the pieces, by position, with the
 * ordered names from getEmployeeExpFieldList, giving one map per record. imptxt6 also loads lookup
 * maps from EmployeeImportTxtDao and EmployeeImportTxtService, translates each record's codes
 * through them, and calls syncEmployeeData per record, counting updates and inserts.
 */
package com.zalmevel.seconddev.cpic.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.cpic.constant.Constants;
import com.zalmevel.seconddev.cpic.dao.EmployeeImportTxtDao;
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
 * 员工同步接口
 */
@RestController
@RequestMapping("/api/secondev/cpic/employeeimp")
public class EmployeeImportTxtController {

    /**
     * Every message in this class is written at error level, including routine per-line traces, so
     * it appears whenever error logging is enabled.
     */
    private final Logger log = LoggerFactory.getLogger(EmployeeImportTxtController.class);

    /**
     * Resolves a numeric file id to its content; each endpoint calls downloadFile at most once per
     * request.
     */
    @Autowired
    private FileDownloadService fileDownloadService;
    /**
     * Supplies the position-to-department map and the dictionary maps, which only imptxt6 uses.
     */
    @Autowired
    EmployeeImportTxtDao employeeImportTxtDao;
    /**
     * Supplies the gender and marriage code maps and performs the per-record sync in imptxt6.
     */
    @Autowired
    EmployeeImportTxtService employeeImportTxtService;

    /**
     * 获取员工同步文件内容
     */
    @GetMapping({"/imptxt"})
    public String imptxt(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Stays empty when fileid is missing or blank, so the endpoint returns an empty string
        // instead of reading anything.
        String txtContent = "";
        String fileid = request.getParameter("fileid");
        if(StringUtils.isNotBlank(fileid)) {
            // Long.valueOf throws NumberFormatException for a non-numeric id such as "12a", and
            // that exception leaves the handler uncaught.
            FileData fileData = this.fileDownloadService.downloadFile(Long.valueOf(fileid));
            InputStream inputStream = fileData.getInputStream();
            // available() only reports bytes readable without blocking; this branch just logs and
            // does not change what is read.
            if (inputStream.available() > 0) {
                log.error("imptxt");
            }
            // The reader decodes with the platform default charset. Try-with-resources closes the
            // reader and, through it, the wrapped download stream.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder content = new StringBuilder();
                String line;
                // readLine strips "\n", "\r" or "\r\n", and each line is re-terminated with "\n".
                // So "a\r\nb" comes back as "a\nb\n": line endings become "\n" and the text always
                // ends with one.
                while ((line = reader.readLine()) != null) {
                    content.append(line).append("\n");
                }
                txtContent = content.toString();
            }
        }
        return txtContent;
    }

    /**
     * 解析员工同步文件为员工数据列表
     */
    @GetMapping({"/imptxt2"})
    public WeaResult<Object> imptxt2(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Collects one map per record line and stays empty when fileid is blank, so the response
        // then carries an empty list.
        List<Map<String,String>> employeeList = new ArrayList<>();
        String fileid = request.getParameter("fileid");
        if(StringUtils.isNotBlank(fileid)) {
            FileData fileData = this.fileDownloadService.downloadFile(Long.valueOf(fileid));
            InputStream inputStream = fileData.getInputStream();
            if (inputStream.available() > 0) {
                log.error("imptxt");
            }
            // Column i of every line takes its key from index i of this list, so the list order
            // must match the file's column order.
            List<String> fieldList = getEmployeeExpFieldList();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    log.error("line:"+line);
                    Map<String,String> employeeMap = new HashMap<>();
                    // The regex needs "\\|" because a bare "|" means alternation. String.split
                    // drops trailing empty strings, so "G1|D1||" yields two values. "|||" yields
                    // none, and an empty line yields one empty string stored under GUID.
                    String[] employeeData = line.split("\\|");
                    for(int i = 0;i<employeeData.length;i++){
                        String value = employeeData[i];
                        // Columns past the 28 known names are ignored. A short row simply lacks
                        // the later keys, so get() returns null for them.
                        if(i<fieldList.size()) {
                            String key = fieldList.get(i);
                            employeeMap.put(key,value);
                        }
                    }
                    // Only a line made of separators alone, such as "|||", produces an empty map
                    // and is left out.
                    if(employeeMap.size()>0) {
                        employeeList.add(employeeMap);
                    }
                }
            }
        }
        // The list is wrapped under the key "employeeList" inside the WeaResult success payload.
        Map<String,Object> recordMap = new HashMap<>();
        recordMap.put("employeeList",employeeList);
        return WeaResult.success(recordMap);
    }

    /**
     * 获取员工同步文件内容
     */
    @WeaPermission(publicPermission = false)
    @GetMapping({"/imptxt3"})
    public String imptxt3(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Same logic as imptxt; the only difference is the WeaPermission annotation with
        // publicPermission = false.
        String txtContent = "";
        String fileid = request.getParameter("fileid");
        if(StringUtils.isNotBlank(fileid)) {
            FileData fileData = this.fileDownloadService.downloadFile(Long.valueOf(fileid));
            InputStream inputStream = fileData.getInputStream();
            if (inputStream.available() > 0) {
                log.error("imptxt");
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line).append("\n");
                }
                txtContent = content.toString();
            }
        }
        return txtContent;
    }

    /**
     * 解析员工同步文件为员工数据列表
     */
    @WeaPermission(publicPermission = false)
    @GetMapping({"/imptxt4"})
    public WeaResult<Object> imptxt4(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Same parsing as imptxt2, under the WeaPermission annotation with publicPermission =
        // false.
        List<Map<String,String>> employeeList = new ArrayList<>();
        String fileid = request.getParameter("fileid");
        if(StringUtils.isNotBlank(fileid)) {
            FileData fileData = this.fileDownloadService.downloadFile(Long.valueOf(fileid));
            InputStream inputStream = fileData.getInputStream();
            if (inputStream.available() > 0) {
                log.error("imptxt");
            }
            List<String> fieldList = getEmployeeExpFieldList();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.error("line:"+line);
                    Map<String,String> employeeMap = new HashMap<>();
                    // Split rules match imptxt2: trailing empty columns vanish, and a lone empty
                    // line maps GUID to "".
                    String[] employeeData = line.split("\\|");
                    for(int i = 0;i<employeeData.length;i++){
                        String value = employeeData[i];
                        if(i<fieldList.size()) {
                            String key = fieldList.get(i);
                            employeeMap.put(key,value);
                        }
                    }
                    if(employeeMap.size()>0) {
                        employeeList.add(employeeMap);
                    }
                }
            }
        }
        Map<String,Object> recordMap = new HashMap<>();
        recordMap.put("employeeList",employeeList);
        return WeaResult.success(recordMap);
    }

    /**
     * Returns the file's lines unparsed under "lineList", each without its line terminator, in
     * file order. The list is empty when fileid is blank.
     */
    @WeaPermission(publicPermission = false)
    @GetMapping({"/imptxt5"})
    public WeaResult<Object> imptxt5(HttpServletRequest request, HttpServletResponse response) throws IOException {
        List<Map<String,String>> employeeList = new ArrayList<>();
        String fileid = request.getParameter("fileid");
        List<String> lineList = new ArrayList<>();
        if(StringUtils.isNotBlank(fileid)) {
            FileData fileData = this.fileDownloadService.downloadFile(Long.valueOf(fileid));
            InputStream inputStream = fileData.getInputStream();
            if (inputStream.available() > 0) {
                log.error("imptxt");
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.error("line:"+line);
                    lineList.add(line);
                }
            }
        }
        Map<String,Object> recordMap = new HashMap<>();
        recordMap.put("lineList",lineList);
        return WeaResult.success(recordMap);
    }


    /**
     * Runs the full import. It reads every line first, loads the lookup maps, parses the lines
     * into upper-case keyed maps, then translates each record and syncs it. It returns the update
     * count, the insert count and the number of parsed rows.
     */
    @WeaPermission(publicPermission = false)
    @GetMapping({"/imptxt6"})
    public WeaResult<Object> imptxt6(HttpServletRequest request, HttpServletResponse response) throws IOException {
        List<Map<String,String>> employeeList = new ArrayList<>();
        String fileid = request.getParameter("fileid");
        List<String> lineList = new ArrayList<>();
        // Loaded before the file is read so the field count can be logged up front. The same list
        // drives the column mapping below.
        List<String> fieldList = getEmployeeExpFieldList();
        log.error("imptxt6----66666");
        log.error("fieldList:"+fieldList.size());
        if(StringUtils.isNotBlank(fileid)) {
            FileData fileData = this.fileDownloadService.downloadFile(Long.valueOf(fileid));
            InputStream inputStream = fileData.getInputStream();
            // All lines are buffered into lineList before any lookup or sync, so the download
            // stream is closed before the database work starts.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lineList.add(line);
                }
            }
        }

        /**
         * 加载组织岗位及字典映射数据
         */
        Map<String,Map<String,String>> departmentMap = this.employeeImportTxtDao.getHrmDepartmentCode(Constants.TENANT_KEY);
        // Each dictionary map is loaded once per request, so lookups inside the row loop stay in
        // memory. Keys are the raw codes from the file, and values are stored as Object and turned
        // into text with String.valueOf.
        Map<String,Object> politicsMap = this.employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"politicsStatus");
        Map<String,Object> nationMap = this.employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"nation");
        Map<String,Object> educationMap = this.employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"education");
        Map<String,Object> householdTypeMap = this.employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"householdType");
        Map<String,Object> degreeMap = this.employeeImportTxtDao.getHrDictionarySetting(Constants.TENANT_KEY,"degree");
        // Gender and marriage maps come from the service rather than the DAO and are already typed
        // String to String.
        Map<String,String> genderMap = this.employeeImportTxtService.covertEmployeeData("gender");
        Map<String,String> marriageMap = this.employeeImportTxtService.covertEmployeeData("marriage");
        Map<String,String> nativePaceMap = this.employeeImportTxtDao.queryPropDataByDl(Constants.TENANT_KEY,"0");
        log.error("politicsMap:"+JSON.toJSONString(politicsMap));
        log.error("nationMap:"+JSON.toJSONString(nationMap));
        log.error("educationMap:"+JSON.toJSONString(educationMap));
        log.error("householdTypeMap:"+JSON.toJSONString(householdTypeMap));
        log.error("politicsMap:"+JSON.toJSONString(politicsMap));
        log.error("genderMap:"+JSON.toJSONString(genderMap));
        log.error("marriageMap:"+JSON.toJSONString(marriageMap));
        log.error("nativePaceMap:"+JSON.toJSONString(nativePaceMap));
        log.error("degreeMap:"+JSON.toJSONString(degreeMap));

        // Builds the row maps in the same way as imptxt2. Keys are upper-cased so the lookups
        // below, which use names such as "ACTION" and "NATIONAL_ID", match the field names.
        for(int i = 0;i<lineList.size();i++){
            String line = lineList.get(i);
            log.error("line:"+line);
            Map<String,String> employeeMap = new HashMap<>();
            // With the current 28-name list, a row needs at least 14 columns to carry ACTION
            // (index 12) and POSITION_NBR (index 13). Without those columns it is skipped by the
            // sync guard further down.
            String[] employeeData = line.split("\\|");
            log.error("employeeData:"+employeeData.length);
            for(int k = 0;k<employeeData.length;k++){
                String value = employeeData[k];
                log.error("value:"+value);
                if(k<fieldList.size()) {
                    String key = fieldList.get(k).toUpperCase();
                    employeeMap.put(key,value);
                }
            }
            log.error("employeeMap:"+JSON.toJSONString(employeeMap));
            if(employeeMap.size()>0) {
                employeeList.add(employeeMap);
            }
        }

        /**
         * 执行员工文件同步
         */
        int total = employeeList.size();
        // total counts every parsed row, including rows the guard below skips, so it can exceed
        // upCount plus inCount.
        int upCount = 0;
        int errCount = 0;
        int inCount = 0;
        for(int i = 0;i<employeeList.size();i++){
            Map<String,String> employeeMap = employeeList.get(i);
            String action = employeeMap.get("ACTION");
            String idNo = "";
            String departmentid = "";
            String positionid = "";
            String jobNum = "";
            // Every record is sent with personnelStatus "3". maritalStatus also starts at "3" and
            // keeps it only when MAR_STATUS is blank.
            String personnelStatus = "3";
            String account = "";
            // Surname and given name are joined with no separator, so "Li" and "Ming" give
            // "LiMing". A missing column turns into the text "null" through string concatenation.
            String userName = employeeMap.get("LAST_NAME") + employeeMap.get("FIRST_NAME");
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
                // Unlike the dictionary lookups below, there is no containsKey check here, so the
                // value is whatever marriageMap.get returns for the code.
                maritalStatus = marriageMap.get(marStatus);
            }
            String sex = employeeMap.get("SEX");
            if(StringUtils.isNotBlank(sex)){
                gender = genderMap.get(sex);
            }
            // The national id serves as both idNo and jobNum and is also a required field for the
            // sync guard further down.
            String nationalId = employeeMap.get("NATIONAL_ID");
            if(StringUtils.isNotBlank(nationalId)) {
                idNo = nationalId;
                jobNum = nationalId;
            }
            String ethnicGrpCd = employeeMap.get("ETHNIC_GRP_CD");
            // The containsKey guard leaves nation as "" for codes the dictionary does not know,
            // instead of storing a null.
            if(StringUtils.isNotBlank(ethnicGrpCd) && nationMap.containsKey(ethnicGrpCd)) {
                nation = String.valueOf(nationMap.get(ethnicGrpCd));
            }
            String startDtChn = employeeMap.get("START_DT_CHN");
            if(StringUtils.isNotBlank(startDtChn)){
                firstWorkDate = startDtChn;
            }
            String positionNbr = employeeMap.get("POSITION_NBR");
            // POSITION_NBR keys departmentMap, and the matched inner map supplies both
            // departmentid and positionid. An unknown position leaves departmentid blank, and the
            // record is then skipped.
            if(StringUtils.isNotBlank(positionNbr) && departmentMap.containsKey(positionNbr)) {
                Map<String, String> postMap = departmentMap.get(positionNbr);
                departmentid = String.valueOf(postMap.get("departmentid"));
                positionid = String.valueOf(postMap.get("positionid"));
            }
            String dcCoEntryDt = employeeMap.get("DC_CO_ENTRY_DT");
            if(StringUtils.isNotBlank(dcCoEntryDt)){
                hireDate = dcCoEntryDt;
            }
            String nativePlaceChn = employeeMap.get("NATIVE_PLACE_CHN");
            if(StringUtils.isNotBlank(nativePlaceChn) && nativePaceMap.containsKey(nativePlaceChn)){
                nativePlace = String.valueOf(nativePaceMap.get(nativePlaceChn));
            }
            String hukouTypeChn = employeeMap.get("HUKOU_TYPE_CHN");
            if(StringUtils.isNotBlank(hukouTypeChn) && householdTypeMap.containsKey(hukouTypeChn)){
                household_type = String.valueOf(householdTypeMap.get(hukouTypeChn));
            }
            String politicalStaChn = employeeMap.get("POLITICAL_STA_CHN");
            if(StringUtils.isNotBlank(politicalStaChn) && politicsMap.containsKey(politicalStaChn)){
                politicsStatus = String.valueOf(politicsMap.get(politicalStaChn));
            }
            String dcHealthStatus = employeeMap.get("DC_HEALTH_STATUS");
            if(StringUtils.isNotBlank(dcHealthStatus)){
                jkzk = dcHealthStatus;
            }
            String phone = employeeMap.get("PHONE");
            if(StringUtils.isNotBlank(phone)){
                // The phone number is used both as the mobile number and as the account name.
                mobile = phone;
                account = phone;
            }
            String nationalIdType = employeeMap.get("NATIONAL_ID_TYPE");
            if(StringUtils.isNotBlank(nationalIdType)){
                zjlx = nationalIdType;
            }
            String dcEducation = employeeMap.get("DC_EDUCATION");
            if(StringUtils.isNotBlank(dcEducation) && educationMap.containsKey(dcEducation)){
                education = String.valueOf(educationMap.get(dcEducation));
            }
            String dcDegree = employeeMap.get("DC_DEGREE");
            if(StringUtils.isNotBlank(dcDegree) && degreeMap.containsKey(dcDegree)){
                degree = String.valueOf(degreeMap.get(dcDegree));
            }
            String dcSchool = employeeMap.get("DC_SCHOOL");
            if(StringUtils.isNotBlank(dcSchool)){
                graduate_school = dcSchool;
            }
            String dcStartDt = employeeMap.get("DC_START_DT");
            if(StringUtils.isNotBlank(dcStartDt)){
                graduate_date = dcStartDt;
            }
            String dcMajor = employeeMap.get("DC_MAJOR");
            if(StringUtils.isNotBlank(dcMajor)){
                major = dcMajor;
            }
            String guid = employeeMap.get("GUID");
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
            // A record is synced only when ACTION, a resolved departmentid and the national id are
            // all non-blank. Other records are skipped silently and counted in none of the
            // counters.
            if(StringUtils.isNotBlank(action) && StringUtils.isNotBlank(departmentid) && StringUtils.isNotBlank(idNo)){
                // Arguments are positional and must follow syncEmployeeData's parameter order;
                // idNo is passed twice, as the id and again after hireDate.
                Map<String,String> codeMap = this.employeeImportTxtService.syncEmployeeData(action,userName,departmentid,idNo,birthday,
                        positionid,maritalStatus,nation,personnelStatus,account,firstWorkDate,mobile,gender,hireDate,idNo,nativePlace,
                        household_type,politicsStatus,jobNum,graduate_date,graduate_school,degree,education,mardate,zjlx,major,jkzk,wbxtgh);
                // A status of "SUCCESS" with operate "UPDATE" counts as an update. Any other
                // operate, including null, counts as an insert. Any non-"SUCCESS" status,
                // including null, goes to errCount.
                String status = codeMap.get("status");
                if("SUCCESS".equals(status)){
                    String operate = codeMap.get("operate");
                    if("UPDATE".equals(operate)){
                        upCount++;
                    }else {
                        inCount++;
                    }
                }else{
                    errCount++;
                }
            }
        }
        // The response carries upCount, inCount and total. With a blank fileid all three are 0
        // because no lines are read.
        Map<String,Object> recordMap = new HashMap<>();
        recordMap.put("upCount",upCount);
        recordMap.put("inCount",inCount);
        recordMap.put("total",total);
        return WeaResult.success(recordMap);
    }

    /**
     * Builds a new list on every call holding 28 names in file column order. Index i names column
     * i of a pipe-split line, for example index 0 is GUID, 12 is ACTION and 13 is POSITION_NBR.
     * Inserting or reordering names shifts every later column's key.
     */
    public List<String> getEmployeeExpFieldList(){
        List<String> fieldList = new ArrayList<>();
        //员工唯一ID
        fieldList.add("GUID");
        //入职时间(暂无用)
        fieldList.add("DATE1");
        //出生日期
        fieldList.add("BIRTHDATE");
        //姓
        fieldList.add("LAST_NAME");
        //名
        fieldList.add("FIRST_NAME");
        //结婚日期
        fieldList.add("DATE2");
        //婚姻状态
        fieldList.add("MAR_STATUS");
        //性别
        fieldList.add("SEX");
        //身份证号
        fieldList.add("NATIONAL_ID");
        //民族
        fieldList.add("ETHNIC_GRP_CD");
        //更新时间(暂无用)
        fieldList.add("DATE3");
        //参加工作时间
        fieldList.add("START_DT_CHN");
        //操作方式
        fieldList.add("ACTION");
        //所属组织机构
        fieldList.add("POSITION_NBR");
        //入司日期
        fieldList.add("DC_CO_ENTRY_DT");
        //入公司日期
        fieldList.add("DC_CPIC_ENTRY_DT");
        //上次的入司日
        fieldList.add("DC_LAST_ENTRY_DT");
        //籍贯
        fieldList.add("NATIVE_PLACE_CHN");
        //户籍类型
        fieldList.add("HUKOU_TYPE_CHN");
        //政治面貌
        fieldList.add("POLITICAL_STA_CHN");
        //健康状况
        fieldList.add("DC_HEALTH_STATUS");
        //手机号
        fieldList.add("PHONE");
        //证件类型
        fieldList.add("NATIONAL_ID_TYPE");
        //学历
        fieldList.add("DC_EDUCATION");
        //学位
        fieldList.add("DC_DEGREE");
        //毕业学校
        fieldList.add("DC_SCHOOL");
        //毕业时间
        fieldList.add("DC_START_DT");
        //专业
        fieldList.add("DC_MAJOR");
        return fieldList;
    }

}
