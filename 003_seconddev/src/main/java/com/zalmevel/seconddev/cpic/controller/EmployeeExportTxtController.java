/*
 * Streams the text from EmployeeExportTxtService as a downloadable TXT file. Both the text and the
 * file name are computed for the tenant from Constants.TENANT_KEY.
 */
package com.zalmevel.seconddev.cpic.controller;

import com.zalmevel.seconddev.cpic.constant.Constants;
import com.zalmevel.seconddev.cpic.dao.EmployeeExportTxtDao;
import com.zalmevel.seconddev.cpic.service.EmployeeExportTxtService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 员工信息导出 txt文件: the export text of EmployeeExportTxtService (type 0 all, 1 changed since the
 * last export) as a TXT file named by the day and the day's export number.
 */
@RestController
@RequestMapping("/api/secondev/cpic/employeeexp")
public class EmployeeExportTxtController {

    @Autowired
    EmployeeExportTxtDao employeeExportTxtDao;
    @Autowired
    EmployeeExportTxtService employeeExportTxtService;

    @GetMapping({"/exptxt"})
    public void exptxt(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String type = request.getParameter("type");
        // The name is today's yyyyMMdd followed by the DAO's count for the day. Tests expect that
        // count as two digits equal to the day's earlier exports plus one, e.g. 2024010503.txt
        // after two exports.
        String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + employeeExportTxtDao.queryExportTxtTimesByDay(Constants.TENANT_KEY) + ".txt";
        // type is passed on unchecked and is null when the parameter is absent.
        String txtContent = employeeExportTxtService.queryEmployeeExpTxt(Constants.TENANT_KEY, type);
        // The content type with its charset must be set before getWriter(), or the writer would
        // not encode the text as UTF-8.
        response.setContentType("text/plain;charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
        response.getWriter().write(txtContent);
    }
}
