/*
 * Describes one row of the demo list table, with a column declared by a TableColumn annotation on
 * each shown field. The fields id, fqr and bm carry no column annotation and sit beside the
 * display names username and bmName. When fastjson parses a row, bmName also accepts a shortname
 * key. Lombok generates accessors, a builder and both constructors.
 */
package com.zalmevel.seconddev.page.entity.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalmevel.common.component.table.type.WeaTableTypeEnum;
import com.zalmevel.seconddev.page.annotation.Table;
import com.zalmevel.seconddev.page.annotation.TableColumn;
import com.zalmevel.seconddev.page.annotation.TableOperate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Sets page uid demoList, checkbox selection and three row operations indexed 0 to 2; edit and
 * delete set outer to false, while view detail leaves it unset.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(pageUid = "demoList", tableType = WeaTableTypeEnum.CHECKBOX,
        value = {
                @TableOperate(index = 0, text = "查看明细", labelId = 0L),
                @TableOperate(index = 1, text = "编辑", labelId = 0L, outer = false),
                @TableOperate(index = 2, text = "删除", labelId = 0L, outer = false)
        }
)
public class DemoListDTO {

    private Long id;

    /**
     * 标题
     */
    @TableColumn(label = "标题", labelId = 0, width = "150")
    private String bt;

    /**
     * 工单类型
     */
    @TableColumn(label = "工单类型", labelId = 0, width = "150")
    private String gdlx;

    /**
     * 创建日期
     */
    @TableColumn(label = "创建日期", labelId = 0, width = "150")
    private String cjrq;

    /**
     * 发起人名称
     */
    @TableColumn(label = "发起人", labelId = 0, width = "150")
    private String username;

    /**
     * 发起人
     */
    private String fqr;

    /**
     * 部门名称
     */
    @TableColumn(label = "部门", labelId = 0, width = "150")
    @JSONField(alternateNames = "shortname")
    private String bmName;

    /**
     * 部门
     */
    private String bm;

    /**
     * 问题描述
     */
    @TableColumn(label = "问题描述", labelId = 0, width = "150")
    private String wtms;

    /**
     * 文档
     */
    @TableColumn(label = "文档", labelId = 0, width = "150")
    private String wd;

}
