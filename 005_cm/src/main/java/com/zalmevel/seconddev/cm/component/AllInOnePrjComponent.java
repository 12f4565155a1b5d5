package com.zalmevel.seconddev.cm.component;

import org.springframework.stereotype.Component;

/**
 * SKELETON
 */
@Component
public class AllInOnePrjComponent {
}
