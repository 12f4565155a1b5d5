/*
 * Exposes the report export as a GET endpoint under two base paths and hands the whole request to
 * the request-scoped ExportExcel bean.
 */
package com.zalmevel.seconddev.customerservice.export;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/secondev/customer/service/export", "/api/customer/service/export"})
public class ExportResource {

    @Autowired
    protected ExportExcel exportExcel;

    // Both delete and export go through this one GET mapping; the delFile parameter decides which
    // of them runs.
    @GetMapping("/doExport")
    public WeaResult export(HttpServletRequest request){

        return exportExcel.exportExcel(request);

    }

}
