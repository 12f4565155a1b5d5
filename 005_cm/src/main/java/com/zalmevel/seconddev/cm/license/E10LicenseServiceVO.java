/*
 * Lombok data holder that names one micro-service with its flag and path.
 */
package com.zalmevel.seconddev.cm.license;

import lombok.Data;

/**
 * 微服务信息（E10LicenseUtil 生成的模块参数中的一项）
 */
@Data
public class E10LicenseServiceVO {
    private String serviceName;
    private String serviceFlag;
    private String path;
}
