package com.zalmevel.seconddev.cm.sqlSyntaxConverter.entity;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class ResultBean {

    private String convertedSql;

    /**
     * Set to "是" when the block needs conversion and "否" otherwise.
     */
    private String hasChange;
}
