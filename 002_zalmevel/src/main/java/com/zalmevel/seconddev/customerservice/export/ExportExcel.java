/*
 * Builds a customer service report workbook for one customer and reporter, uploads it and records
 * it, or deletes a report entry when asked. exportExcel validates the parameters and remote
 * lookups and stores the customer id, reporter id and names in inherited fields. doExportExcel
 * then loads an .xls template from the classpath, runs init and the six sheet builders in order,
 * serialises the workbook, uploads the bytes and updates the report record with the new file id.
 * Request scope gives each HTTP request its own instance, so these fields are not shared between
 * concurrent exports.
 */
package com.zalmevel.seconddev.customerservice.export;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.common.WeaApiResult;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.crm.SimpleCustomer;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.OrgUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.groovy.util.Maps;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

@Component
@RequestScope
public class ExportExcel extends SheetExportExcel{



    public WeaResult exportExcel(HttpServletRequest request) {
        customerId = Util.null2String(request.getParameter("customerId"));
        // A non-empty reportId chooses the reporter; otherwise the current employee id from the
        // RPC context is used, so a reportId of "" falls back to that id.
        personid = !StringUtils.isEmpty(request.getParameter("reportId"))?request.getParameter("reportId"):TenantRpcContext.getCurrentEmployeeId();
        WeaUser user = OrgUtil.getCurrentUser();
        if (user == null)
            return WeaResult.fail("not login");

        SimpleCustomer simpleCustomer = remoteCustomerService.get(Long.parseLong(customerId));
        if (Objects.isNull(simpleCustomer)){
            return WeaResult.fail("customer not found");
        }
        cusName = simpleCustomer.getName();

        SimpleEmployee employeeById = hrmCommonEmployeeService.getEmployeeById(Long.valueOf(personid), TenantRpcContext.getTenantKey());

        if (Objects.isNull(employeeById)){
            return WeaResult.fail("reporter not found");
        }
        person = employeeById.getUsername();

        // A non-empty delFile short-circuits the export: only the delete runs, though the customer
        // and reporter have already been checked.
        String delFile = Util.null2String(request.getParameter("delFile"));
        if (StringUtils.isNotEmpty(delFile)){
            boolean delete = delete("840784893821862097", delFile);
            return delete?WeaResult.success("删除成功！"):WeaResult.fail("删除失败！");
        }

        return doExportExcel(request);

    }

    public WeaResult doExportExcel( HttpServletRequest request) {

        InputStream resourceAsStream = null;
        WeaApiResult<FileObj> upload = null;
        String error = "";
        try {
            resourceAsStream = ExportExcel.class.getClassLoader().getResourceAsStream("tempfile/weaver-shfwd-temp.xls");
            if (Objects.isNull(resourceAsStream))
                return WeaResult.fail("File does not exist");
            // The template is opened as the workbook, so the sheets and layout already in it are
            // kept and filled in rather than built from scratch.
            workbook = new HSSFWorkbook(resourceAsStream);
            init();
            createSheet1(request);
            createSheet2();
            createSheet3();
            createSheet4();
            createSheet5();
            createSheet6();
            createDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            //构造上传对象（fileName：文件名称 random：随机数或时间戳 sourceType：来源类型）
            RemoteUploadParam remoteUploadParam = new RemoteUploadParam("泛微售后服务服务报告-"+IdGenerator.generate()+".xls",String.valueOf(new Date().getTime()), EntityType.customerService.toString());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            workbook.write(baos);
            byte[] byteArray = baos.toByteArray();

            //上传文件（param1：文件二进制字节数组 param2：当前登录用户ID param3：输出流类型 param4构造参数）
            upload = weaverFileUploadService.upload(byteArray, TenantRpcContext.getEmployeeIdLong(), "octet-stream", remoteUploadParam);

            // 更新报告列表记录
            update("840784893821862097", Maps.of("reportperson",personid,"serviceperiod",curDateFrom+" - "+curDateTo,
                    "lastserviceperiod",lastDateFrom+" - "+lastDateTo,"createdate",createDate,"validdate",validDate,"customerid",customerId, "fileid",upload.getData().getFileid()));

            return WeaResult.success(upload.getData().getFileid()+"");
        } catch (IOException e) {
            error = e.getMessage();
            e.printStackTrace();
        } finally {
            try {
                if (resourceAsStream != null)
                    resourceAsStream.close();
            } catch (IOException e) {
                error = e.getMessage();
                e.printStackTrace();
            }
        }

        // Reached only when the try block throws an IOException, since success returns earlier.
        // The checks then choose success only if no error text was kept and an upload result with
        // data exists.
        return StringUtils.isEmpty(error) && upload != null && upload.getData() != null?WeaResult.success(upload.getData().getFileid()):WeaResult.fail("导出失败,error = "+error);
    }


}
