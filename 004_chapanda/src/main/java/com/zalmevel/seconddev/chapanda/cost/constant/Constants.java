package com.zalmevel.seconddev.chapanda.cost.constant;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * The tenant and the HR address are settings (chapanda.tenant-key, chapanda.cost.hrm-host, in
 * config/004_chapanda.properties), read once at start.
 */
@Component
public class Constants {
    public static String TENANT_KEY;
    public static String HrmHost;

    /**
     * Spring runs this once at start and fills the static fields from it; code that reads them
     * before then sees null.
     */
    public Constants(Environment env) {
        TENANT_KEY = env.getProperty("chapanda.tenant-key");
        HrmHost = env.getProperty("chapanda.cost.hrm-host");
    }
}
