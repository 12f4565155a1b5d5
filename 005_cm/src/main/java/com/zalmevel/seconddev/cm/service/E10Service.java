/*
 * Declares an environment operation for a login id and a repository creation returning JSON.
 */
package com.zalmevel.seconddev.cm.service;

import org.json.JSONObject;

/**
 * Git相关接口
 */
public interface E10Service {
    public String EnvOperation(String userLoginId, String operation);

    public JSONObject gitCreate(String pathWithNamespace, int weaverId);

}
