/*
 * Declares two key operations, reading key information and operating on a key, each taking a
 * parameter map and the acting employee.
 */
package com.zalmevel.seconddev.cm.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * Key相关的服务类
 */
public interface CustomerRecordKeyService {
    public Map<String, Object> getKeyInfo(Map<String, Object> params, SimpleEmployee user);

    public Map<String, Object> operateKey(Map<String, Object> params, SimpleEmployee user);
}
