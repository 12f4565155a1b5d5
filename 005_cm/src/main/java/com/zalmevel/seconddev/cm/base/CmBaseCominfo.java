/*
 * Gives one entry point for version lookups by string id. Patch-version queries go to
 * PatchVersionCominfo and system-version names go to SysVersionCominfo. The patch system-version
 * id and description lookups return an empty string for unknown ids.
 */
package com.zalmevel.seconddev.cm.base;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CmBaseCominfo {
    @Autowired
    private PatchVersionCominfo patchVersionCominfo;
    @Autowired
    private SysVersionCominfo sysVersionCominfo;

    public String getSysVersionId(String patchVersionId) {
        return patchVersionCominfo.getSysVersionId(patchVersionId);
    }

    public String getPVDesc(String patchVersionId) {
        return patchVersionCominfo.getDesc(patchVersionId);
    }

    public String getPVName( String patchId) {
        return patchVersionCominfo.getName( patchId);
    }

    public String getSVName( String sysVersionId) {
        return sysVersionCominfo.getName( sysVersionId);
    }

}
