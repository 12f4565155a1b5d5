/*
 * Turns an id of a given kind into an id/name pair and returns it as a JSON array holding exactly
 * one object. Module, database, release version and micro-service kinds read one row by id through
 * CmDataQueryUtil. Creator and charger kinds ask HrmCommonUtil for the employee. Every path falls
 * back to the id itself as the name when nothing is found, so the caller always gets a label to
 * show.
 */
package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConvertDataUtil {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    /**
     * The type is compared without regard to case, so "SYS_MODULE" and "sys_module" take the same
     * branch. A null or unknown type fails every comparison and reaches the final branch.
     */
    public String convertData(String id, String type) {
        List<Map<String, String>> datas = new ArrayList<>();
        if ("sys_module".equalsIgnoreCase(type)) {
            // Single quotes in the id are doubled, so an apostrophe is read as part of the string
            // literal and does not end it.
            String sql="select mkmc from uf_mkfzr where id = '"+ Util.null2String(id).replace("'", "''")+"'";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
            Map<String, String> map_value = new HashMap<>();
            // A null result and an empty row are treated alike: the id is reused as the name, so
            // the output keeps its shape.
            if (map!=null&&map.size()>0){
                map_value.put("id",Util.null2String(id));
                map_value.put("name",Util.null2String(map.get("mkmc")));
            }else{
                map_value.put("id",Util.null2String(id));
                map_value.put("name",Util.null2String(id));
            }
            datas.add(map_value);

        }else if ("db_name".equalsIgnoreCase(type)) {
            String sql="select id,yysjkmc from uf_yysjkmc where id = '"+ Util.null2String(id).replace("'", "''")+"'";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
            Map<String, String> map_value = new HashMap<>();
            if (map!=null&&map.size()>0){
                map_value.put("id",Util.null2String(id));
                // The display name comes from the yysjkmc column; the selected id column is not
                // read.
                map_value.put("name",Util.null2String(map.get("yysjkmc")));
            }else{
                map_value.put("id",Util.null2String(id));
                map_value.put("name",Util.null2String(id));
            }
            datas.add(map_value);

        } else if ("creator".equalsIgnoreCase(type)||"charger".equalsIgnoreCase(type)) {
            Map<String, String> map_value = new HashMap<>();
            if (id!=null&&!"".equals(id)){
                try {
                    // The id may carry a decimal part: "123.0" is split on the dot, and "123" is
                    // parsed to employee 123.
                    Long empid = Long.parseLong(String.valueOf(id).split("\\.")[0]);
                    String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
                    map_value.put("id",Util.null2String(id));
                    map_value.put("name",Util.null2String(name));
                }catch (Exception e){
                    map_value.put("id",Util.null2String(id));
                    map_value.put("name",Util.null2String(id));
                }
            }else{
                map_value.put("id",Util.null2String(id));
                map_value.put("name",Util.null2String(id));
            }
            datas.add(map_value);
        }else if ("release_version".equalsIgnoreCase(type)) {
            Map<String, String> map_value = new HashMap<>();
            // name1 is aliased to name, so the value is read back under the key "name".
            String sql="select id,name1 name from uf_ce_patchversion  where id =  '"+ Util.null2String(id).replace("'", "''")+"'";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
            if (map!=null&&map.size()>0){
                map_value.put("id",Util.null2String(id));
                map_value.put("name",Util.null2String(map.get("name")));
            }else{
                map_value.put("id",Util.null2String(id));
                map_value.put("name",Util.null2String(id));
            }
            datas.add(map_value);
        }else if ("micro_server".equalsIgnoreCase(type)) {
            Map<String, String> map_value = new HashMap<>();
            String sql="select id,wfwmc from ufwfwlb where id =  '"+ Util.null2String(id).replace("'", "''")+"'";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
            if (map!=null&&map.size()>0){
                map_value.put("id",Util.null2String(id));
                map_value.put("name",Util.null2String(map.get("wfwmc")));
            }else{
                map_value.put("id",Util.null2String(id));
                map_value.put("name",Util.null2String(id));
            }
            datas.add(map_value);
        } else {
            Map<String, String> map_value = new HashMap<>();
            map_value.put("id",Util.null2String(id));
            map_value.put("name",Util.null2String(id));
            datas.add(map_value);
        }
        // The output always has one element, for example [{"id":"5","name":"5"}] when nothing was
        // found.
        return  JSON.toJSONString(datas);
    }

}
