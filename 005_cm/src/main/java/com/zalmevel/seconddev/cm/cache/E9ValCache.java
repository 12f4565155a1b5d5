package com.zalmevel.seconddev.cm.cache;

import org.springframework.stereotype.Component;

/**
 * SKELETON
 */
@Component
public class E9ValCache {
}
