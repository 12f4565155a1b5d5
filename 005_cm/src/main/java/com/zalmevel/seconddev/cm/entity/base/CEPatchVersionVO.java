/*
 * CEBaseVO subtype mapped by TableRef to the ce_patchversion tables, adding one sysversionId
 * string that ties each patch row to a system version.
 */
package com.zalmevel.seconddev.cm.entity.base;

import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "ce_patchversion",e10 = "uf_ce_patchversion")
public class CEPatchVersionVO extends CEBaseVO {


    //字段为数据的SysVersion_id
    private String sysversionId;


    public String getSysversionId() {
        return sysversionId;
    }

    public void setSysversionId(String sysversionId) {
        this.sysversionId = sysversionId;
    }
}
