/*
 * Declares account creation from a login id and a system address, returning a map.
 */
package com.zalmevel.seconddev.cm.service;

import java.util.Map;

public interface CreateAccountService {
    public Map<String,Object> createAccount(String loginId,String systemIp);
}
