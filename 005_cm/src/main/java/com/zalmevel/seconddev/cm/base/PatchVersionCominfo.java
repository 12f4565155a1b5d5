/*
 * Caches rows of uf_ce_patchversion as CEPatchVersionVO objects and adds lookups of a patch
 * version's system-version id and description by string id. Both lookups return an empty string
 * when the id is still missing after the reload that getById performs.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.CEPatchVersionVO;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PatchVersionCominfo extends BaseAbstract<CEPatchVersionVO> {
    String querySql = "select id,name1 name,description,sysversionid,e9_id e9Id from uf_ce_patchversion";

    @Override
    protected String getQuerySql() {
        return querySql;
    }

    @Override
    protected CEPatchVersionVO createVO(Map item) {
        CEPatchVersionVO vo = new CEPatchVersionVO();
        // String concatenation turns a sysversionid of 7 into "7", and a missing or null value
        // into the text "null".
        vo.setSysversionId(item.get("sysversionid")+"");
        return vo;
    }
    public String getSysVersionId(String patchVersionId) {
        CEPatchVersionVO byId = getById(Util.getLongValue(patchVersionId));
        return byId!=null?byId.getSysversionId():"";
    }

    public String getDesc(String patchVersionId) {
        CEPatchVersionVO byId = getById(Util.getLongValue(patchVersionId));
        return byId!=null?byId.getDescription():"";
    }
}
