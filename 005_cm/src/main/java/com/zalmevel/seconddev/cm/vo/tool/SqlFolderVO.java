/*
 * Five strings and an int projectId that reads 0 until set; Lombok @Data provides the accessors
 * and equality.
 */
package com.zalmevel.seconddev.cm.vo.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class SqlFolderVO {

    private String branchName;

    private String gitUrl;

    private String sdkJarName;

    private String folderPath;

    private int projectId;

    private String projectName;
}
