/*
 * Exposes the demo page's three HTTP endpoints. Each endpoint hands its request straight to
 * DemoService and wraps the returned value in a WeaResult success response, without further
 * checks.
 */
package com.zalmevel.seconddev.page.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.seconddev.page.entity.dto.DemoListDTO;
import com.zalmevel.seconddev.page.entity.param.DemoQueryParam;
import com.zalmevel.seconddev.page.service.DemoService;

import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All routes sit under /api/secondev/page/demo, and the WeaPermission annotation sets
 * publicPermission to true for the whole controller.
 */
@RestController
@RequestMapping("/api/secondev/page/demo")
@WeaPermission(publicPermission = true)
public class DemoController {

    @Autowired
    private DemoService demoService;

    @GetMapping("/getSearchCondition")
    @ApiOperation("列表的高级搜索")
    public WeaResult<WeaSearchCondition> getSearchCondition() {
        return WeaResult.success(demoService.getSearchCondition());
    }

    @PostMapping("/list")
    @ApiOperation("列表")
    public WeaResult<WeaTable<DemoListDTO>> list(@RequestBody DemoQueryParam queryParam) {
        // The JSON request body is bound to DemoQueryParam, and the service builds the WeaTable of
        // DemoListDTO rows from it.
        return WeaResult.success(demoService.list(queryParam));
    }

    @GetMapping("/getForm")
    @ApiOperation("获取表单")
    public WeaResult<?> getFrom(@RequestParam(value = "id", required = false) Long id) {
        // The id parameter is optional, so the service receives null when it is absent; the result
        // type is left as a wildcard.
        return WeaResult.success(demoService.getForm(id));
    }

}
