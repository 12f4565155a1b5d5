// Stands in for the host platform.
package com.zalmevel.common.component.browser.service;

import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.WeaBrowserBaseBean;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the base of a browser: its dialog set-up, its paged data, its
 * auto-complete and its entities.
 */
public abstract class AbstractWeaBrowserBaseService implements Browser {

    public abstract WeaBrowserBaseBean init(Map<String, Object> map);

    public abstract Map<String, Object> getBrowserData(Map<String, Object> param);

    public abstract Map<String, Object> browserAutoComplete(Map<String, Object> paramMap);

    @Override
    public abstract List<BrowserEntity> getBrowserEntities(Map<String, Object> paramMap);
}
