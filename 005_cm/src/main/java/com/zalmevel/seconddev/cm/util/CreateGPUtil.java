package com.zalmevel.seconddev.cm.util;

import org.springframework.stereotype.Component;

/**
 * SKELETON
 */
@Component
public class CreateGPUtil {
}
