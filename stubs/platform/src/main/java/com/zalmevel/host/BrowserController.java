// Stands in for the host platform.
package com.zalmevel.host;

import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.rest.RemoteBrowserService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: asks a module's remote browser service, by its bean name, for the
 * shown texts of browser fields' picked ids, the way the platform does when a browser field needs
 * its data, and answers them by browser type.
 */
@RestController
public class BrowserController {

    @Autowired
    private ApplicationContext context;

    @PostMapping("/api/browser/{beanName}")
    public Map<String, List<BrowserEntity>> query(@PathVariable String beanName, @RequestBody List<BrowserParam> params) {
        return context.getBean(beanName, RemoteBrowserService.class).queryBrowserByParam(params);
    }
}
