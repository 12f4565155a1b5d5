/*
 * Computes a pro-rated annual-leave figure for an employee who is leaving, as the Spring service
 * behind the resign-conversion interface. Both methods read employeeId and the leave date lzrq
 * from the parameter map and look up a hire date. They then fetch the employee's annual leave base
 * for the leave year from the DAO and scale it by the days worked in that year over 365. The two
 * methods differ only in where the hire date comes from: the first asks the HRM utility for the
 * employee record, the second asks the DAO for a date string.
 */
package com.zalmevel.seconddev.chapanda.beisen.service.impl;

import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.seconddev.chapanda.beisen.dao.ConversionResignDao;
import com.zalmevel.seconddev.chapanda.beisen.service.ConversionResignService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConversionResignServiceImpl implements ConversionResignService {
    private static final Logger log = LoggerFactory.getLogger(com.zalmevel.seconddev.chapanda.beisen.service.impl.ConversionResignServiceImpl.class);
    @Autowired
    private ConversionResignDao conversionResignDao;
    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    /**
     * Returns a map holding employeeid, lzrq, rzrq (the hire date) and days; annualBase and
     * workdays are added only when both dates are present. days stays an empty string when either
     * date is missing or the base is zero.
     */
    @Override
    public Map<String, Object> resignConversion(Map<String, Object> paraMap) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String conversionDay = "";
        Map<String,Object> dataMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A missing employeeId becomes the text "null" here, and Long.valueOf then throws
        // NumberFormatException.
        Long employeeId = Long.valueOf(String.valueOf(paraMap.get("employeeId")));
        String lzrq = (String)paraMap.get("lzrq");
        log.error("employeeId:" + employeeId);
        log.error("lzrq:{}", lzrq);
        String hiredate = "";
        // Non-positive ids skip the lookup, leaving hiredate empty so the calculation below is
        // skipped and days comes back empty.
        if (employeeId > 0){
            SimpleEmployee simpleEmployee=hrmCommonUtil.getSimpleEmployee(employeeId);
            hiredate = sdf.format(simpleEmployee.getHiredate());
        }
        log.error("hiredate:{}", hiredate);
        dataMap.put("employeeid",employeeId);
        dataMap.put("lzrq",lzrq);
        dataMap.put("rzrq",hiredate);
        if (StringUtils.isNotBlank(lzrq) && StringUtils.isNotBlank(hiredate)){
            // The years are compared as the first four characters of each string, so both dates
            // must begin with a yyyy prefix.
            String rznf = hiredate.substring(0,4);
            String lznf = lzrq.substring(0,4);
            log.error("rznf:" + rznf);
            log.error("lznf:" + lznf);
            if(StringUtils.isNotBlank(rznf) && StringUtils.isNotBlank(lznf)){
                // The leave base is looked up for the leave year, not the hire year.
                double annualBase = conversionResignDao.queryEmployeeAnnualLeave(String.valueOf(employeeId), lznf);
                log.error("annualBase:" + annualBase);
                dataMap.put("annualBase", annualBase + "");
                // Hired in the leave year, so counting starts at the hire date. Example: hired
                // 2023-03-01 and leaving 2023-07-01 gives 122 days; with a base of 5, 122 / 365 *
                // 5 = 1.671..., rounded to "1.67".
                if (rznf.equals(lznf)){
                    LocalDate rzDate = LocalDate.parse(hiredate, formatter);
                    // Both strings must be exactly yyyy-MM-dd, or LocalDate.parse throws
                    // DateTimeParseException.
                    LocalDate lzDate = LocalDate.parse(lzrq, formatter);
                    // DAYS.between counts the start day but not the end day, and goes negative if
                    // the leave date precedes the start.
                    long workDays = ChronoUnit.DAYS.between(rzDate,lzDate);
                    dataMap.put("workdays",workDays+"");
                    // Double.toString gives BigDecimal the shortest decimal form of the product,
                    // so HALF_UP rounding to two places acts on that text rather than on the exact
                    // binary value.
                    if (annualBase!=0)
                        conversionDay = new BigDecimal(Double.toString(workDays / 365.0 * annualBase)).setScale(2, RoundingMode.HALF_UP).toString();
                } else {
                    // Hired in an earlier year, so counting starts at January 1 of the leave year.
                    // Example: leaving 2023-07-01 gives 181 days; with a base of 5, 181 / 365 * 5
                    // = 2.479..., rounded to "2.48".
                    LocalDate rzDate = LocalDate.parse(lznf+"-01-01", formatter);
                    LocalDate lzDate = LocalDate.parse(lzrq, formatter);
                    long workDays = ChronoUnit.DAYS.between(rzDate,lzDate);
                    dataMap.put("workdays",workDays+"");
                    if (annualBase!=0)
                        conversionDay = new BigDecimal(Double.toString(workDays / 365.0 * annualBase)).setScale(2, RoundingMode.HALF_UP).toString();
                }
            }
        }
        dataMap.put("days",conversionDay);
        return dataMap;
    }

    /**
     * Same calculation and result keys as resignConversion, but the hire date comes from the DAO
     * as a string instead of from the employee record.
     */
    @Override
    public Map<String, Object> resignConversion2(Map<String, Object> paraMap) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String conversionDay = "";
        Map<String,Object> dataMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long employeeId = Long.valueOf(String.valueOf(paraMap.get("employeeId")));
        String lzrq = (String)paraMap.get("lzrq");
        log.error("employeeId:" + employeeId);
        log.error("lzrq:" + lzrq);
        String hiredate = "";
        if (employeeId > 0){
            hiredate = conversionResignDao.queryEmployeeById(String.valueOf(employeeId));
        }
        // Keeps the first ten characters, so a value such as "2023-03-01 00:00:00" becomes
        // "2023-03-01"; a non-blank value shorter than ten characters makes substring throw.
        if(StringUtils.isNotBlank(hiredate)){
            hiredate = hiredate.substring(0,10);
        }
        log.error("hiredate:" + hiredate);
        dataMap.put("employeeid",employeeId);
        dataMap.put("lzrq",lzrq);
        dataMap.put("rzrq",hiredate);
        if (StringUtils.isNotBlank(lzrq) && StringUtils.isNotBlank(hiredate)){
            String rznf = hiredate.substring(0,4);
            String lznf = lzrq.substring(0,4);
            log.error("rznf:" + rznf);
            log.error("lznf:" + lznf);
            if(StringUtils.isNotBlank(rznf) && StringUtils.isNotBlank(lznf)){
                double annualBase = conversionResignDao.queryEmployeeAnnualLeave(String.valueOf(employeeId), lznf);
                log.error("annualBase:" + annualBase);
                dataMap.put("annualBase", annualBase + "");
                if (rznf.equals(lznf)){
                    LocalDate rzDate = LocalDate.parse(hiredate, formatter);
                    LocalDate lzDate = LocalDate.parse(lzrq, formatter);
                    long workDays = ChronoUnit.DAYS.between(rzDate,lzDate);
                    dataMap.put("workdays",workDays+"");
                    if (annualBase!=0)
                        conversionDay = new BigDecimal(Double.toString(workDays / 365.0 * annualBase)).setScale(2, RoundingMode.HALF_UP).toString();
                } else {
                    // Same year-start rule as the first method: days are counted from January 1 of
                    // the leave year.
                    LocalDate rzDate = LocalDate.parse(lznf+"-01-01", formatter);
                    LocalDate lzDate = LocalDate.parse(lzrq, formatter);
                    long workDays = ChronoUnit.DAYS.between(rzDate,lzDate);
                    dataMap.put("workdays",workDays+"");
                    if (annualBase!=0)
                        conversionDay = new BigDecimal(Double.toString(workDays / 365.0 * annualBase)).setScale(2, RoundingMode.HALF_UP).toString();
                }
            }
        }
        dataMap.put("days",conversionDay);
        return dataMap;
    }
}
