/*
 * Lombok @Data holder for the parameters of a package request. Every field is a String with no
 * initial value, so anything unset is null rather than empty. Fields named like switches or
 * counts, such as isCover, ispatch, isauth, isupdatesv and rownumber1, are text as well, so
 * readers that need numbers or booleans must convert them, for example with Util.getBoolean or
 * Util.getIntValue.
 */
package com.zalmevel.seconddev.cm.vo;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class PackParamVO {

    private String asVersionId;

    private String commonProblemIds;

    private String configcontent;

    private String createWF;

    private String currentPV;

    private String currentSV;

    private String customerId;

    private String customerNumber;

    private String dbVersionName;

    private String encryptKey;

    private String filenames;

    private String functionIds;

    private String ipAddr;

    private String isAutoUpdate;

    private String isCover;

    private String isMobile;

    private String isStandard;

    private String isauth;

    private String ispatch;

    private String isupdatesv;

    private String jdkVersionId;

    private String kfrId;

    private String osVersionName;

    private String packageNumber;

    private String packageType;

    private String personId;

    private String phone;

    private String pmId;

    private String productType;

    private String qc;

    private String recordId;

    private String relatedacc;

    private String remark;

    private String remark2;

    private String requestFrom;

    private String rownumber1;

    private String service;

    private String signAdvice;

    private String testerId;

    private String updateContent;

    private String updatePV;

    private String updateSV;

    private String upgradePath;

    private String uuid;
}
