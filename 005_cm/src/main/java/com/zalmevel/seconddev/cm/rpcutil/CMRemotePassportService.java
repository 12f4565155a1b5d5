package com.zalmevel.seconddev.cm.rpcutil;

import org.springframework.stereotype.Component;

/**
 * SKELETON
 */
@Component
public class CMRemotePassportService {
}
