/*
 * Translates E10-side values back to E9 ids. AS, system and patch version ids are looked up
 * through their Cominfo components, FB ids through E9ValCache, and customer ids through
 * CusIdComparisonComponent. Version ids that are not positive, and FB ids with no cache entry, are
 * returned unchanged as text.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.cache.E9ValCache;
import com.zalmevel.seconddev.cm.entity.base.AsVersionVO;
import com.zalmevel.seconddev.cm.entity.base.CEPatchVersionVO;
import com.zalmevel.seconddev.cm.entity.base.CESysVersionVO;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class E9ValTransBiz {

    private static final Logger log = LoggerFactory.getLogger(E9ValTransBiz.class);

    @Autowired
    ASVersionCominfo aSVersionCominfo;
    @Autowired
    SysVersionCominfo sysVersionCominfo;
    @Autowired
    PatchVersionCominfo patchVersionCominfo;
    @Autowired
    CusIdComparisonComponent cusIdComparisonComponent;
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    E9ValCache e9ValCache;

    public String getE9CustomerId(String customerId) {
        return cusIdComparisonComponent.getE9CustomerId(customerId);
    }

    public void geneE9CustomerIdByE10CusId(String e10CustomerId) {
        cusIdComparisonComponent.geneE9CustomerIdByE10CusId(e10CustomerId);
    }

    /**
     * Returns the whole first match of regex found anywhere in e9Id, or e9Id itself when nothing
     * matches; the pattern is compiled on every call.
     */
    private String getMatch(String e9Id, String regex) {
        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(e9Id);
        if (m.find()) {
            return m.group(0);
        } else {
            return e9Id;
        }
    }

    /**
     * For a positive id, returns the e9Id of the record found by getById; 0 or a negative id comes
     * back as text, for example 0 gives "0".
     */
    public String getE9AsversionId(long id) {
        if(id > 0) {
            AsVersionVO byId = aSVersionCominfo.getById(id);
            return byId.getE9Id();
        }

        return id + "";
    }

    public String getE9SysVersionId(long id) {
        if(id > 0) {
            CESysVersionVO byId = sysVersionCominfo.getById(id);
            return byId.getE9Id();
        }

        return id + "";
    }

    public String getE9PatchVersionId(long id) {
        if(id > 0) {
            CEPatchVersionVO byId = patchVersionCominfo.getById(id);
            return byId.getE9Id();
        }
        return id + "";
    }

    /**
     * Maps each comma-separated id through the cache and keeps the original for ids with no entry.
     * For example, "5,6" with only 5 cached gives the mapped 5 followed by ",6". Blank input is
     * returned as given.
     */
    public String getE9FbIds(String ids) {
        if (StringUtils.isNotBlank(ids)) {
            List<String> fbIdList = new ArrayList<>();
            for (String id : ids.split(",")) {
                String fbId = getFbId(id);
                fbIdList.add(fbId);
            }
            return StringUtils.join(fbIdList, ",");
        }
        return ids;
    }

    private String getFbId(String id) {
        String e9FBId = e9ValCache.getE9FBId(id);
        return (e9FBId == null ? id : e9FBId);
    }

    /**
     * Returns the module id unchanged.
     */
    public String getE9SysModule(String sysModuleId) {
        return sysModuleId;
    }

}
