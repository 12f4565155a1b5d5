/*
 * Lombok data holder for the parts of a history environment location: disk and share paths,
 * storage directory, FTP host, user name, password and working directory, and the withFirstLetter,
 * letters and ruleId values.
 */
package com.zalmevel.seconddev.cm.vo;

import lombok.Data;

/**
 * 历史环境路径：HisPathUtil.getHisEnvPath 返回的各项
 */
@Data
public class HisEnvPathVO {

    private String diskCharacter;

    private String storageDir;

    private String ftpHost;

    private String ftpUseName;

    private String ftpPassword;

    private String withFirstLetter;

    private String letters;

    private String ruleId;

    private String ftpWorkDir;

    private String diskPath;

    private String sharePath;
}
