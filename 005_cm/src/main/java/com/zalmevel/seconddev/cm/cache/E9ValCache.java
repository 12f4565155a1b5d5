/*
 * Looks up the E9 id stored on a nonstandard function record, found by its E10 id.
 */
package com.zalmevel.seconddev.cm.cache;

import com.zalmevel.seconddev.cm.base.NonstandardFunctionCominfo;
import com.zalmevel.seconddev.cm.entity.base.NonstandardFunctionVO;
import com.zalmevel.seconddev.cm.util.Util;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * E10 数据 id 对应的 E9 id（取自各基础数据缓存的 e9Id）
 */
@Component
public class E9ValCache {

    @Autowired
    private NonstandardFunctionCominfo nonstandardFunctionCominfo;

    /** 非标功能的 E9 id；无此功能或未设 E9 id 时为 null */
    public String getE9FBId(String id) {
        NonstandardFunctionVO vo = nonstandardFunctionCominfo.getById(Util.getLongValue(id));
        // Returns null both for an unknown id and for a blank e9Id, so callers never get an empty
        // string.
        return vo == null || StringUtils.isBlank(vo.getE9Id()) ? null : vo.getE9Id();
    }
}
