/*
 * Lombok data holder for one module in a licence request; it nests its services, and its
 * sub-modules as a list of maps from a key to a module.
 */
package com.zalmevel.seconddev.cm.license;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 模块/规格信息（E10LicenseUtil 生成的模块参数中的一项）
 */
@Data
public class E10LicenseModuleVO {
    private String moduleId;
    private String moduleName;
    private String parentModuleId;
    private String moduleFlag;
    private String labelId;
    private String ebAppId;
    private String path;
    private List<E10LicenseServiceVO> services;
    private String pcHrmNum;
    private String appHrmNum;
    private int isEnable;
    private List<Map<String, E10LicenseModuleVO>> subModules;
}
