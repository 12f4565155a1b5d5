// Stands in for the host platform.
package com.zalmevel.common.mybatis.permission.service;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: the share service; the parts only have it handed in.
 */
@Service
public class PermissionShareService {
}
