/*
 * Serves two GET endpoints that return raw Strings instead of WeaResult. Each forwards query
 * parameters to XiaoeInterfaceService after replacing null numeric parameters with 0.
 */
package com.zalmevel.seconddev.fna.expense.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.seconddev.fna.expense.service.XiaoeInterfaceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/fna")
public class XiaoeInterfaceController {

    @Autowired
    private XiaoeInterfaceService service;


    @GetMapping("/qryFnaExpenseInfoInterfaces")
    @WeaPermission(publicPermission = true)
    public String qryFnaExpenseInfoInterfaces(Long resourceId,Long departmentId,Integer year,Integer month1,Integer month2,String yyyyMMCallName) {
        // Only month1 and month2 get a default of 0, so resourceId, departmentId, year and
        // yyyyMMCallName may still reach the service as null.
        month1 = month1 == null ? 0 : month1;
        month2 = month2 == null ? 0 : month2;
        return service.qryFnaExpenseInfoInterfaces(resourceId,departmentId,year,month1,month2,yyyyMMCallName);
    }


    @GetMapping("/fnaDataProvide")
    @WeaPermission(publicPermission = true)
    public String fnaDataProvide(@RequestParam("type") Integer type,Integer year,Integer month,Integer monthEnd) {
        // The defaults are applied before dispatch, so a request with ?type=1 and nothing else
        // calls fnaDataProvide1(0, 0, 0).
        year = year == null ? 0 : year;
        month = month == null ? 0 : month;
        monthEnd = monthEnd == null ? 0 : monthEnd;
        // type is a required parameter and is unboxed for the comparison: 1 calls fnaDataProvide1,
        // 2 calls fnaDataProvide2 without the date values, and any other value, such as 3, returns
        // an empty string.
        if(type == 1){
            return service.fnaDataProvide1(year, month, monthEnd);
        }else if(type == 2){
            return service.fnaDataProvide2();
        }
        return "";
    }

}
