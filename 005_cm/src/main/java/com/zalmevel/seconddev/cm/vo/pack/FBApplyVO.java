/*
 * Holds four strings and one list of strings; Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.zalmevel.seconddev.cm.vo.pack;

import lombok.Data;

import java.util.List;

/**
 * 字段取自调用方
 */
@Data
public class FBApplyVO {

    private String feibiaoContent;

    private String nonstandard;

    private String nonstandardMultiLang;

    private List<String> numberList;

    private String updateContent;
}
