/*
 * Holds the common columns of a form data row, with Lombok @Data generating the getters and
 * setters, and builds insert text for them: getEbBase fills a new instance with fixed defaults and
 * two ids from IdGenerator.generate, addsql gives the column list, and addValue renders a value
 * list in that column order.
 */
package com.zalmevel.seconddev.cm.entity;

import com.zalmevel.common.distribution.genid.IdGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

@Data
public class EbBase  {
    public long id;
    public long form_data_id;
    public double data_index;
    public java.util.Date create_time;
    public java.util.Date update_time;
    public String tenant_key;
    public int is_delete;
    public long creator;
    public int delete_type;

    /**
     * The fixed defaults are creator 1, tenant_key "1" and zero for data_index, is_delete and
     * delete_type; the two timestamps come from separate new Date() calls.
     */
    public static EbBase getEbBase(){
        EbBase base=new EbBase();
        base.setCreate_time(new Date());
        base.setCreator(1);
        base.setData_index(0);
        base.setUpdate_time(new Date());
        base.setIs_delete(0);
        base.setDelete_type(0);
        base.setTenant_key("1");
        base.setId(IdGenerator.generate());
        base.setForm_data_id(IdGenerator.generate());
        return base;
    }

    public static String addsql(){
        return "id,form_data_id,data_index,create_time,update_time,tenant_key,is_delete,creator,delete_type";
    }

    /**
     * Each call builds a new EbBase, so the ids differ between calls. The values follow the column
     * order in addsql(), and only the two dates and tenant_key are quoted.
     */
    public static String addValue(){
        EbBase ebBase=getEbBase();
        SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return ebBase.getId()+","+ebBase.getForm_data_id()+","+ebBase.getData_index()+",'"+fmt.format(ebBase.getCreate_time())+"','"+fmt.format(ebBase.getUpdate_time())+"','"+ebBase.getTenant_key()+"',"+ebBase.getIs_delete()+","+ebBase.getCreator()+","+ebBase.getDelete_type()+"";
    }
}
