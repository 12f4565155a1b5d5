package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.Util;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {
    private final Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class);
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    HrmCommonUtil hrmCommonUtil;
    /**
     * Returns null for null, blank, non-numeric, fractional or out-of-range input, so callers only
     * build SQL from a verified whole number.
     */
    private Long toIdValue(Object value) {
        if (value == null) {
            return null;
        }
        try {
            // BigDecimal accepts "12", "12.0" and "1e3"; longValueExact throws ArithmeticException
            // when a fraction remains or the value exceeds long range, so "12.5" yields null
            // rather than a truncated 12.
            return new BigDecimal(String.valueOf(value).trim()).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }
    /**
     * Builds a new map per row with the same keys, replacing lookup ids with display names; the
     * input maps are not modified.
     */
    private List<Map<String, Object>> convertDatas(List<Map<String, Object>> datas) {
        List<Map<String, Object>> rstdatas = new ArrayList<>();
        for (Map<String, Object> m : datas) {
            Map<String, Object> tmpdata = new HashMap<>();
            for (String key : m.keySet()) {
                if("sys_module".equalsIgnoreCase(key)){
                    Long moduleId = toIdValue(m.get(key));
                    Map<String, Object> map = null;
                    if(moduleId != null){
                        // The id is concatenated only after toIdValue has reduced it to a Long, so
                        // nothing but digits and a sign can reach the statement.
                        String sql = "select mkmc from uf_mkfzr where id = "+moduleId;
                        map = cmDataQueryUtil.ebQueryOne(sql);
                    }
                    // When the id is unparsable or no row matches, the raw value is kept so the
                    // row still carries its original key.
                    if(map!=null && map.size()>0){
                        tmpdata.put(key,map.get("mkmc"));
                    } else {
                        tmpdata.put(key,m.get(key));
                    }
                } else if("db_name".equalsIgnoreCase(key)){
                    Long dbId = toIdValue(m.get(key));
                    Map<String, Object> map = null;
                    if(dbId != null){
                        String sql = "select id,yysjkmc from uf_yysjkmc where id = "+dbId;
                        map = cmDataQueryUtil.ebQueryOne(sql);
                    }
                    if(map!=null && map.size()>0){
                        tmpdata.put(key,map.get("yysjkmc"));
                    } else {
                        tmpdata.put(key,m.get(key));
                    }
                } else if("id".equalsIgnoreCase(key)){
                    Object idp = m.get(key);
                    if(idp!=null && !"".equals(String.valueOf(idp))){
                        try {
                            tmpdata.put(key, Util.null2String(idp));
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("id:"+m.get(key) + " "+ e.getMessage(),e);
                        }
                    } else {
                        tmpdata.put(key,m.get(key));
                    }
                } else if("form_data_id".equalsIgnoreCase(key)){
                    Object idp = m.get(key);
                    if(idp!=null && !"".equals(String.valueOf(idp))){
                        try {
                            tmpdata.put(key, Util.null2String(idp));
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("form_data_id:"+m.get(key)  + " "+ e.getMessage(),e);
                        }
                    } else {
                        tmpdata.put(key,m.get(key));
                    }
                }else if("creator".equalsIgnoreCase(key) || "charger".equalsIgnoreCase(key)){
                    Object emp = m.get(key);
                    if(emp!=null && !"".equals(String.valueOf(emp))){
                        try {
                            // Text before the first dot is parsed, so "15.0" becomes 15; any
                            // failure, including a missing employee, falls back to the raw value
                            // and is logged.
                            Long empid = Long.parseLong(String.valueOf(emp).split("\\.")[0]);
                            String name = hrmCommonUtil.getSimpleEmployee(empid).getName();
                            tmpdata.put(key,name);
                        }catch (Exception e){
                            tmpdata.put(key,m.get(key));
                            logger.error("creator/charger:"+m.get(key)  + " "+ e.getMessage(),e);
                        }
                    } else {
                        tmpdata.put(key,m.get(key));
                    }

                }else if("iscommonconfig".equalsIgnoreCase(key)){
                    Object iscommonconfig = m.get(key);
                    if(iscommonconfig!=null && !"".equals(String.valueOf(iscommonconfig))){
                        // Unlike the other branches this parse is not caught, so a non-numeric
                        // value such as "x" throws out of convertDatas for the whole list.
                        Integer iscommon = Integer.parseInt(String.valueOf(iscommonconfig).split("\\.")[0]);
                        if(iscommon == 1){
                            // The output key is renamed to camel case and the source key is
                            // dropped; anything other than 1 counts as no.
                            tmpdata.put("isCommonConfig","是");
                        } else {
                            tmpdata.put("isCommonConfig","否");
                        }
                    } else {
                        tmpdata.put("isCommonConfig","否");
                    }
                }else if("tabletype".equalsIgnoreCase(key)){
                    Object tabletype = m.get(key);
                    if(tabletype!=null && !"".equals(String.valueOf(tabletype))){
                        // Same uncaught parse as above; values other than 0, 1 or 2 leave
                        // tableType absent while the original tabletype key is still dropped.
                        Integer tabletypen = Integer.parseInt(String.valueOf(tabletype).split("\\.")[0]);
                        if(tabletypen == 0){
                            tmpdata.put("tableType","普通表");
                        } else if(tabletypen == 1){
                            tmpdata.put("tableType","SDK表");
                        } else if(tabletypen == 2){
                            tmpdata.put("tableType","同步表");
                        }
                    } else {
                        // Null or empty defaults to the ordinary table type.
                        tmpdata.put("tableType","普通表");
                    }
                }
                else {
                    tmpdata.put(key,m.get(key));
                }
            }
            rstdatas.add(tmpdata);
        }
        return rstdatas;
    }
    private List<Map<String, Object>> toListMap(String json){
        List<Map<String, Object>> rst = new ArrayList<>();
        try{
            // Null or empty input yields an empty list rather than an error.
            if(json == null || "".equals(json)){
                return rst;
            }
            List<Object> list = JSON.parseArray(json);
            for (Object o : list) {
                // Elements are assumed to be JSON objects; a non-object element throws
                // ClassCastException, which is logged and returns only the rows collected so far.
                Map<String, Object> tmp = (Map<String, Object>) o;
                rst.add(tmp);
            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return rst;
    }
}
