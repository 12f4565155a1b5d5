/*
 * Declares the import operations that send one employee to the HR open API and translate the
 * file's codes. The full syncEmployeeData form carries the outside system's job number (wbxtgh).
 * The shorter default form forwards to it with that argument set to null, so an implementation
 * provides only the full form and covertEmployeeData.
 */
package com.zalmevel.seconddev.cpic.service;

import java.util.Map;

/**
 * 人员导入服务类
 */
public interface EmployeeImportTxtService {

    /**
     * 同步员工 (HIR adds, XFR changes) through the HR open API; answers its status and operate.
     */
    Map<String,String> syncEmployeeData(String action, String userName, String departmentId, String idNo,
                                        String birthday, String positionId, String maritalStatus, String nation,
                                        String personnelStatus,String account, String firstWorkDate, String mobile, String sex,
                                        String hiredate, String id_no, String native_place,String household_type,
                                        String politics_status, String job_num,String graduate_date, String graduate_school,
                                        String degree, String education, String mardate, String zjlx, String major,
                                        String jkzk, String wbxtgh);

    /**
     * The prod variant's form, without the outside system's job number (wbxtgh is not sent).
     */
    default Map<String,String> syncEmployeeData(String action, String userName, String departmentId, String idNo,
                                                String birthday, String positionId, String maritalStatus, String nation,
                                                String personnelStatus,String account, String firstWorkDate, String mobile, String sex,
                                                String hiredate, String id_no, String native_place,String household_type,
                                                String politics_status, String job_num,String graduate_date, String graduate_school,
                                                String degree, String education, String mardate, String zjlx, String major,
                                                String jkzk) {
        // The arguments are passed in their declared order, with null in place of wbxtgh. Any
        // change to the full signature must be mirrored here, because most parameters are Strings
        // and a swapped pair would still compile.
        return syncEmployeeData(action, userName, departmentId, idNo, birthday, positionId, maritalStatus, nation,
                personnelStatus, account, firstWorkDate, mobile, sex, hiredate, id_no, native_place, household_type,
                politics_status, job_num, graduate_date, graduate_school, degree, education, mardate, zjlx, major, jkzk, null);
    }

    /**
     * 类型转换: the file's codes of one type (marriage, gender) to the API's values.
     */
    Map<String,String> covertEmployeeData(String type);
}
