/*
 * Declares two map-returning reads: one by tenant key, field list, status and table name, one for
 * home data.
 */
package com.zalmevel.seconddev.cm.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface GetDataService {

    public Map<String, Object> getData(String tenantKey, String fields, int status,String tableName);

    public Map<String, Object> getHomedata(Map<String, Object> params, SimpleEmployee user);

}
