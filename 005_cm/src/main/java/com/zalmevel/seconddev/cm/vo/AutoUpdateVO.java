/*
 * Carries one auto-update request's data; Lombok @Data generates getters, setters, equals,
 * hashCode and toString, and the class has no behaviour of its own.
 */
package com.zalmevel.seconddev.cm.vo;

import lombok.Data;

/**
 * 字段取自调用方；调用方以 equals 读取应用服务器和 JDK 的名称，未解析时为空串
 */
@Data
public class AutoUpdateVO {

    private String asVersionId;

    /**
     * Starts as "" so that reads before any setter see empty text and not null; passing null to
     * the setter brings null back.
     */
    private String asVersionName = "";

    private String currentPV;

    private String currentPVName;

    private String currentSV;

    private String currentSVName;

    private String customerId;

    private String dbVersionId;

    private String dbVersionName;

    private String developer;

    private String docId;

    private String fromRequestId;

    private String functionIds;

    private String ipAddr;

    /**
     * A primitive int, so an unset value is 0 rather than null.
     */
    private int isAuth;

    private String isMobile;

    private String isStandard;

    /**
     * A primitive int, so it defaults to 0.
     */
    private int ispPatch;

    private String jdkVersionId;

    /**
     * Starts as "" for the same reason as asVersionName.
     */
    private String jdkVersionName = "";

    /**
     * A primitive int, so it defaults to 0.
     */
    private int needSrc;

    private String osVersionId;

    private String osVersionName;

    private String othererror;

    private String packageNumber;

    private String packageType;

    private String personId;

    private String phone;

    private String pmId;

    private String productType;

    private String qc;

    private String recordId;

    private String remark;

    private String requestFrom;

    /**
     * A primitive long, so an unset request id is 0.
     */
    private long requestId;

    private String service;

    private String signAdvice;

    private String tenantKey;

    private String testerId;

    private String updateContent;

    /**
     * A primitive long, so it defaults to 0.
     */
    private long updateId;

    private String updatePV;

    private String updatePVName;

    private String updateSV;

    private String updateSVName;

    private String updatelog;

    private String upgradePath;

    /**
     * A primitive int, so it defaults to 0.
     */
    private int upgradeToolProvided;

    private String uuid;

    private String customerNumber;

    private String pmName;

    private String userid;

    private String xmsx;
}
