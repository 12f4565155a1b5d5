package com.zalmevel.seconddev.page.entity.dto;

import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.seconddev.page.annotation.SearchCondition;
import com.zalmevel.seconddev.page.annotation.SearchConditionItem;
import com.zalmevel.seconddev.page.constant.Constant;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 示例列表的高级搜索条件
 */
@Data
@NoArgsConstructor
public class DemoSearchConditionDTO {

    /**
     * 标题
     */
    @SearchCondition(label = "标题", labelId = 0, quickSearchKey = "bt",
            items = @SearchConditionItem(itemType = WeaSearchConditionItemType.INPUT, name = "bt"))
    private String bt;

    /**
     * 工单类型
     */
    @SearchCondition(label = "工单类型", labelId = 0, items = @SearchConditionItem(itemType = WeaSearchConditionItemType.BROWSER,
            name = "gdlx", browserModule = Constant.MODULE, browserType = "orderTypeBrowser"))
    private String gdlx;

    /**
     * 创建日期
     */
    @SearchCondition(label = "创建日期", labelId = 0,
            items = @SearchConditionItem(itemType = WeaSearchConditionItemType.DATEPICKER, name = "cjrq", isRange = true))
    private String cjrq;

    /**
     * 发起人
     */
    @SearchCondition(label = "发起人", labelId = 0, items = @SearchConditionItem(itemType = WeaSearchConditionItemType.BROWSER,
            name = "fqr", browserModule = Constant.MODULE, browserType = "resource"))
    private String fqr;

    /**
     * 问题描述
     */
    @SearchCondition(label = "问题描述", labelId = 0,
            items = @SearchConditionItem(itemType = WeaSearchConditionItemType.INPUT, name = "wtms", groupId = "otherGroup"))
    private String wtms;
}
