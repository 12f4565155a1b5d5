// Stands in for the host platform.
package com.zalmevel.common.component.browser.rest;

import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: a module's service that turns picked ids into browser entities,
 * by browser type.
 */
public interface RemoteBrowserService {

    Map<String, List<BrowserEntity>> queryBrowserByParam(List<BrowserParam> param);
}
