/*
 * Pairs one SqlFolderVO with a list of further SqlFolderVO and two user strings, through Lombok
 * accessors.
 */
package com.zalmevel.seconddev.cm.vo.tool;

import java.util.List;
import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class SDKSynchVO {

    private SqlFolderVO sdkFolderVO;

    private List<SqlFolderVO> targetFolderVOList;

    private String userId;

    private String userName;
}
