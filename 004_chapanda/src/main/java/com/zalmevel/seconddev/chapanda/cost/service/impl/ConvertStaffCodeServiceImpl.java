/*
 * Looks up employee data by staff code through ConvertStaffCodeDao: one method returns the
 * employee record as a map, the other returns only the employee id.
 */
package com.zalmevel.seconddev.chapanda.cost.service.impl;

import com.zalmevel.seconddev.chapanda.cost.dao.ConvertStaffCodeDao;
import com.zalmevel.seconddev.chapanda.cost.service.ConvertStaffCodeService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConvertStaffCodeServiceImpl implements ConvertStaffCodeService {

    private static final Logger log = LoggerFactory.getLogger(ConvertStaffCodeServiceImpl.class);

    @Autowired
    private ConvertStaffCodeDao convertStaffCodeDao;

    /**
     * 根据工号查询人员信息
     *
     * @param paraMap
     * @return
     */
    @Override
    public Map<String, Object> convStaffCode(Map<String, Object> paraMap) {
        // A missing key still gives the text "null" from String.valueOf, and that text is what the
        // DAO receives.
        String staffcode = String.valueOf(paraMap.get("staffcode"));
        log.error("staffcode:{}", staffcode);
        return convertStaffCodeDao.queryEmployeeById(staffcode);
    }

    /**
     * 根据人员编号查询人员ID
     *
     * @param staffcode
     * @return
     */
    @Override
    public Long convEmployeeIdByCode(String staffcode) {
        log.error("staffcode:{}", staffcode);
        // Whatever the DAO yields, including null, is returned unchecked.
        Long employeeId = convertStaffCodeDao.queryEmployeeByCode(staffcode);
        log.error("employeeId:{}", employeeId);
        return employeeId;
    }
}
