/*
 * Holds one shared string constant whose value is identical to its name.
 */
package com.zalmevel.seconddev.chapanda.feishu.module;

public class FeishuTokenModuleKey {
    public static final String FENSHUTOKEN_DATACENTER = "FENSHUTOKEN_DATACENTER";

}
