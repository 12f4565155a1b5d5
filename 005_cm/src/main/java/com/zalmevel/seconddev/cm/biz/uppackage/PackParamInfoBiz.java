package com.zalmevel.seconddev.cm.biz.uppackage;

import org.springframework.stereotype.Component;

/**
 * SKELETON
 */
@Component
public class PackParamInfoBiz {
}
