/*
 * Exposes maintenance endpoints under /api/secondev/fna that delegate to FexsCleanDataService:
 * cleaning activity fee data, cleaning fee data by employee, backing up data and updating a field
 * for one request. The two cleaning endpoints use publicPermission = false, while bakData and
 * updateSfysy use true.
 */
package com.zalmevel.seconddev.fna.expense.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.fna.expense.service.FexsCleanDataService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/fna")
public class FexsCommonController {
    @Autowired
    private FexsCleanDataService fexsCleanDataService;

    @GetMapping("/cleanFeeData")
    @WeaPermission(publicPermission = false)
    public WeaResult getTotalByDeptIdCmd(boolean isCleanUp,boolean isFreeFee,boolean isDivideTwo,boolean multiplyTwo) {
        fexsCleanDataService.cleanActivityFee(isCleanUp, isFreeFee, isDivideTwo, multiplyTwo);
        // The service call returns nothing here, so success(true) only means that no exception was
        // thrown.
        return WeaResult.success(true);
    }
    @GetMapping("/cleanNotExistEmpFee")
    @WeaPermission(publicPermission = false)
    public WeaResult cleanNotExistEmpFee(boolean isCleanUp) {
        fexsCleanDataService.cleanNotExistEmpFee(isCleanUp);
        return WeaResult.success(true);
    }
    @GetMapping("/bakData")
    @WeaPermission(publicPermission = true)
    public WeaResult bakData() {
        return WeaResult.success(fexsCleanDataService.bakData());
    }
    @GetMapping("/updateSfysy")
    @WeaPermission(publicPermission = true)
    public WeaResult updateSfysy(Long requestId) {
        // Unlike the other endpoints, this one returns the service's own WeaResult, which may
        // therefore be a failure.
        return fexsCleanDataService.updateSfysy(requestId);
    }
}
