// Stands in for the host platform.
package com.zalmevel.common.component.browser.service;

import com.zalmevel.common.component.browser.entity.BrowserEntity;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: a browser (pick dialog) data source.
 */
public interface Browser {

    List<BrowserEntity> getBrowserEntities(Map<String, Object> paramMap);
}
