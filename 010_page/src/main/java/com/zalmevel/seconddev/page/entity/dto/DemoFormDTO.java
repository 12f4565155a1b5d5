package com.zalmevel.seconddev.page.entity.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.seconddev.page.annotation.Form;
import com.zalmevel.seconddev.page.annotation.FormItem;
import com.zalmevel.seconddev.page.annotation.TableColumn;
import com.zalmevel.seconddev.page.common.BaseDTO;
import com.zalmevel.seconddev.page.constant.Constant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 示例表单数据
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DemoFormDTO {

    /**
     * ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 标题
     */
    @Form(label = "标题", labelId = 0,
            items = @FormItem(itemType = WeaFormItemType.INPUT, required = true),
            group = "baseInfo", layout = "one", labelSpan = 10)
    private String bt;

    /**
     * 工单类型
     */
    @Form(label = "工单类型", labelId = 0, items = @FormItem(itemType = WeaFormItemType.BROWSER,
            browserModule = Constant.MODULE, browserType = "orderTypeBrowser", required = true))
    private BaseDTO gdlx;

    /**
     * 创建日期
     */
    @Form(label = "创建日期", labelId = 0, items = @FormItem(itemType = WeaFormItemType.DATEPICKER, required = true), group = "baseInfo")
    @TableColumn(label = "创建日期", labelId = 100377L, width = "150")
    private String cjrq;

    /**
     * 发起人
     */
    @Form(label = "发起人", labelId = 0, items = @FormItem(itemType = WeaFormItemType.BROWSER,
            browserModule = Constant.MODULE, browserType = "resource", required = true))
    private BaseDTO fqr;

    /**
     * 部门
     */
    @Form(label = "部门", labelId = 0, items = @FormItem(itemType = WeaFormItemType.BROWSER,
            browserModule = Constant.MODULE, browserType = "department", required = true))
    private BaseDTO bm;

    /**
     * 问题描述
     */
    @Form(label = "问题描述", labelId = 0, items = @FormItem(itemType = WeaFormItemType.TEXTAREA, required = true))
    private String wtms;

    /**
     * 文档
     */
    @Form(label = "文档", labelId = 0, items = @FormItem(itemType = WeaFormItemType.UPLOAD, browserModule = Constant.MODULE))
    private String wd;

}
