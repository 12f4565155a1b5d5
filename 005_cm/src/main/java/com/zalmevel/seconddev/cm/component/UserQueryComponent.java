/*
 * Looks up a single employee row by id, username, outkey or telephone. Each method appends one
 * equality condition to a shared base query that already limits rows to status 'normal' and a
 * fixed tenant_key. The one argument is bound as a parameter.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserQueryComponent {

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    /**
     * The base query already ends in a condition, so each appended clause must begin with " and ".
     */
    private static final String baseQueery = "select id,username,mobile,telephone,outkey from eteams.employee where status = 'normal' and tenant_key = 't7akvdnf84'";

    public Map<String, Object> queryByE10Userid(String e10Id) {
        String querySQL = baseQueery + " and id = ? ";
        String[] params = new String[]{e10Id};
        return cmDataQueryUtil.ebQueryOne(querySQL, params);
    }

    public Map<String, Object> queryByUserName(String username) {
        String querySQL = baseQueery + " and username = ? ";
        String[] params = new String[]{username};
        return cmDataQueryUtil.ebQueryOne(querySQL, params);
    }

    /**
     * The e9Userid value is matched against the outkey column.
     */
    public Map<String, Object> queryByE9Userid(String e9Userid) {
        String querySQL = baseQueery + " and outkey = ? ";
        String[] params = new String[]{e9Userid};
        return cmDataQueryUtil.ebQueryOne(querySQL, params);
    }

    /**
     * Matches the telephone column only; the mobile column is returned but never searched.
     */
    public Map<String, Object> queryByPhone(String telephone) {
        String querySQL = baseQueery + " and telephone = ? ";
        String[] params = new String[]{telephone};
        return cmDataQueryUtil.ebQueryOne(querySQL, params);
    }
}
