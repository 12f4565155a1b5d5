/*
 * Exposes batch operations on expense reports: generating PDFs, clearing md5 fields, checking
 * invoices, deleting print records, pushing vouchers and updating a field. All of them except
 * expenseToPldyEb delegate to FexsExpenseBatchGeneratePdfService. expenseToPldyEb instead reads
 * the tenant, the employee and the options on the request thread, then queues one pool task that
 * calls an ESB RPC action once for each requestId. The HTTP response for that endpoint is sent
 * before any of those calls has run.
 */
package com.zalmevel.seconddev.fna.expense.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.service.FexsExpenseBatchGeneratePdfService;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.security.context.TenantContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/fna")
public class FexsExpenseBatchGeneratePdfController {
    @Autowired
    private FexsExpenseBatchGeneratePdfService fexsExpenseBatchGeneratePdfService;

    /**
     * The qualifier picks the named ESB RPC bean that expenseToPldyEb calls with a parameter map.
     */
    @Autowired
    @Qualifier("EsbRpc_fnaExpenseReportToPrintEbApp")
    private EsbRpcRemoteInterface esbRpcRemoteInterface;

    @PostMapping("/batchGeneratePdf")
    @WeaPermission(publicPermission = true)
    public WeaResult batchGeneratePdf(@RequestBody Map<String,Object> params) {
       return fexsExpenseBatchGeneratePdfService.expenseBatchGeneratePdf(params);
    }

    @PostMapping("/batchEmptyMd5")
    @WeaPermission(publicPermission = true)
    public WeaResult batchEmptyMd5(@RequestBody Map<String,Object> params) {
       return fexsExpenseBatchGeneratePdfService.expenseBatchEmptyMd5Field(params);
    }

    @PostMapping("/expenseToPldyEb")
    @WeaPermission(publicPermission = true)
    public WeaResult expenseToPldyEb(@RequestBody Map<String,Object> params) {
        // When requestIdList is absent, the list stays empty, so the queued task runs but makes no
        // remote calls.
        List<String> requestIdList = new ArrayList<>();
        if(params.get("requestIdList") !=null){
            requestIdList = (List<String>) params.get("requestIdList");
        }
        // The tenant key and employee id are read here into local variables so that the anonymous
        // task can capture them, since the task runs on another thread.
        String tenantKey = TenantRpcContext.getCurrentTenantKey();
        Long employeeId = TenantRpcContext.getEmployeeIdLong();
        String fzWorkflowId = FexsUtil.getString(params.get("fzWorkflowId"));
        String gyWorkflowId = FexsUtil.getString(params.get("gyWorkflowId"));
        String zbWorkflowId = FexsUtil.getString(params.get("zbWorkflowId"));
        // The current employee id is passed as the second argument of getLong, alongside the objId
        // value from the body.
        Long objId = FexsUtil.getLong(params.get("objId"), TenantRpcContext.getEmployeeIdLong());
        // Here true and false are the second arguments of getBool for isResetDy and isUpdateTime.
        boolean isResetDy = FexsUtil.getBool(params.get("isResetDy"),true);
        boolean isUpdateTime = FexsUtil.getBool(params.get("isUpdateTime"),false);
        // requestIdList is reassigned above, so it is not effectively final; this copy is what the
        // anonymous class captures.
        List<String> finalRequestIdList = requestIdList;
        // A single map is created once and reused on every pass, and every key is written again
        // before each execute call, so each call sees the current requestId.
        Map<String,Object> newMap = new HashMap<>();
        // execute hands the task to the pool and returns at once, so the loop runs after this
        // method has already responded.
        ThreadPoolUtil.execute(new LocalRunnable() {
            @Override
            public void execute() {
                for(String requestId : finalRequestIdList){
                    newMap.put("requestId",requestId);
                    newMap.put("tenantKey",tenantKey);
                    newMap.put("employeeId",employeeId);
                    newMap.put("fzWorkflowId",fzWorkflowId);
                    newMap.put("gyWorkflowId",gyWorkflowId);
                    newMap.put("zbWorkflowId",zbWorkflowId);
                    newMap.put("objId",objId);
                    newMap.put("isResetDy",isResetDy);
                    newMap.put("isUpdateTime",isUpdateTime);
                    // The return value of execute is ignored, so a failed remote call is neither
                    // reported nor stops the loop for the remaining ids.
                    esbRpcRemoteInterface.execute(newMap);
                }
            }
        });
        // The response echoes the original request body as success, whatever the outcome of the
        // later RPC calls.
        return WeaResult.success(params);
    }

    @PostMapping("/invoiceCheck")
    @WeaPermission(publicPermission = true)
    public WeaResult invoiceCheck(@RequestBody Map<String,Object> params) {
        // The /invoiceCheck path delegates to resetIdIelecField.
        return fexsExpenseBatchGeneratePdfService.resetIdIelecField(params);
    }
    @PostMapping("/deletePldy")
    @WeaPermission(publicPermission = true)
    public WeaResult deletePldy(@RequestBody Map<String,Object> params) {
        return fexsExpenseBatchGeneratePdfService.deletePldy(params);
    }

    @PostMapping("/pushVoucher")
    @WeaPermission(publicPermission = true)
    public WeaResult pushVoucher(@RequestBody Map<String,Object> params) {
        return fexsExpenseBatchGeneratePdfService.pushVoucher(params);
    }
    @GetMapping("/updateSfxs")
    @WeaPermission(publicPermission = true)
    public WeaResult updateSfxs() {
        // The tenant key comes from TenantContext here, while expenseToPldyEb uses
        // TenantRpcContext.
        fexsExpenseBatchGeneratePdfService.updateSfxs(TenantContext.getCurrentTenantKey());
        return WeaResult.success(true);
    }


}
