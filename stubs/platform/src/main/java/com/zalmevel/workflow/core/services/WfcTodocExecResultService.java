package com.zalmevel.workflow.core.services;

import com.zalmevel.workflow.common.dto.todoc.WfToDocFileParamDto;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileResultDto;
import com.zalmevel.workflow.common.entity.org.WeaUser;

/**
 * Service contract that runs a workflow-to-document conversion for the given parameters on behalf
 * of a user.
 */
public interface WfcTodocExecResultService {

    /**
     * 流程转文档
     */
    WfToDocFileResultDto wfToDocFile(WfToDocFileParamDto paramDto, WeaUser weaUser);

}
