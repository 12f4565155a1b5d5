/*
 * Holds the database schema names, custom table names and tenant key shared by the query parameter
 * classes. Each value has a fixed default that the setters generated by Lombok can replace.
 */
package com.zalmevel.seconddev.portal.entity.param;

import lombok.Data;
import org.apache.commons.lang.StringUtils;

@Data
public class BaseParam {


    /**
     * e10_common库
     */
    private String e10_common="e10_common";
    /**
     * e10_core_business库
     */
    private String e10_core_business="e10_core_business";

    /**
     * e10_other_business库
     */
    private String e10_other_business="e10_other_business";

    /**
     * ec_secondev库
     */
    private String ec_secondev="ec_secondev";

    /**
     * esn人员库
     */
    private String eteams="eteams";

    /**
     * 部门自定义表主表
     */
    private String table_dept_cus="ft_1154218872715993098";

    /**
     * 岗位自定义表主表
     */
    private String table_job_cus="ft_1155455711525494797";

    /**
     * 租户id
     */
    private String tenantKey;


    /**
     * Blank keys, including whitespace-only ones, also fall back, so callers never get a blank
     * tenant.
     */
    public  String  getTenantKey(){
        // 未设置租户时使用默认租户
        if (StringUtils.isBlank(this.tenantKey)){
           return  "t024j0gfn0";
        }
        return this.tenantKey;
    }


}
