/*
 * Converts a comma-separated string of stored IDs into a list of maps, each holding "id",
 * "content" and "name", for filling browser form fields. getReplaceDatas picks the path: type
 * "resource" goes through the HRM formatter and bean2map, module "crm" looks up each customer over
 * RPC, and module "custom" is handed to buildCustomBroserReplaceData. That method chooses one
 * injected Cominfo lookup by exact type name. bean2map reads getters through a static BeanInfo
 * cache that all instances share and getBeanInfo fills on first use.
 */
package com.zalmevel.seconddev.cm.formUtil;

import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import com.zalmevel.common.hrm.entity.BrowserDataDto;
import com.zalmevel.common.hrm.util.HrmBrowserDataFormat;
import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.CEServerIPCominfo;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.base.E10dependencyCominfo;
import com.zalmevel.seconddev.cm.base.E10xgmkCominfo;
import com.zalmevel.seconddev.cm.base.E10yysjkmcCominfo;
import com.zalmevel.seconddev.cm.base.JDKVersionCominfo;
import com.zalmevel.seconddev.cm.base.NonstandardFunctionCominfo;
import com.zalmevel.seconddev.cm.base.OSVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SDKjbCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.crm.SimpleCustomer;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 建模流程创建操作数据转换
 */
@Component
public class CmBroserReplaceDataUtil {
    /**
     * Customer lookup used by the crm branch; it is called once per ID in the value, so a value
     * with n IDs costs n calls.
     */
    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;
    /**
     * Each Cominfo field below serves one custom browser type in buildCustomBroserReplaceData,
     * where getName(id) supplies the display name and a blank name drops the ID.
     */
    @Autowired
    private  SysVersionCominfo sysVersionCominfo;
    @Autowired
    private PatchVersionCominfo patchVersionCominfo;
    @Autowired
    private ASVersionCominfo aSVersionCominfo;
    @Autowired
    private OSVersionCominfo oSVersionCominfo;
    @Autowired
    private DBVersionCominfo dbVersionCominfo;
    @Autowired
    private JDKVersionCominfo jdkVersionCominfo;
    @Autowired
    private NonstandardFunctionCominfo nonstandardFunctionCominfo;
    @Autowired
    private E10dependencyCominfo e10dependencyCominfo;
    @Autowired
    private E10yysjkmcCominfo e10yysjkmcCominfo;
    @Autowired
    private E10xgmkCominfo e10xgmkCominfo;
    @Autowired
    private SDKjbCominfo sdKjbCominfo;
    @Autowired
    private CEServerIPCominfo ceServerIPCominfo;

    /*
        BeanInfo cache used when converting beans to maps
     */
    private static ConcurrentMap<Class<?>, BeanInfo> beanInfoRepository = new ConcurrentHashMap<>();
    private final Logger logger=LoggerFactory.getLogger(CmBroserReplaceDataUtil.class);

    /**
     * Same as calling getReplaceDatas with module "crm", type "customer" and no multi-language
     * handling.
     */
    public List<Map> getCustomerReplaceDatas(String value, String tenantKey, Long userId){
        return getReplaceDatas("crm","customer",value,false, tenantKey, userId);
    }

    /**
     * 将人力资源的数据或者生成标准格式
     * @param module crm/hrm/custom
     * @param type 浏览框类型
     * @param value
     * @param isNeedMultuLang
     * @param userId 当前用户id
     * @param tenantKey 租户Key
     * @return
     */
    public List<Map> getReplaceDatas(String module, String type, String value, boolean isNeedMultuLang, String tenantKey, Long userId){
        // The list is never null: a blank value, an unmatched module or type, or a swallowed
        // failure all return an empty list. It is raw so maps from bean2map and hand-built
        // HashMaps can go in together.
        List replaceDatas = new ArrayList();

        // A null, empty or whitespace-only value skips every lookup.
        if(StringUtils.isNotBlank(value)){
            List<Long> list = new ArrayList<>();
            // "resource" is checked before module, so this branch wins whatever module is passed.
            if(type.equals("resource")){
                // split keeps empty pieces between commas, so "12,,34" yields "12", "", "34"; the
                // filter drops the empty one before conversion.
                Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                    list.add(Long.valueOf(Util.getLongValue(_item) ));
                });
                // Any exception from formatting or conversion is swallowed. Maps already added
                // stay in the list, and the rest are lost.
                try {
                    List<BrowserDataDto> browserDataDtos = HrmBrowserDataFormat.format(HrmBrowserTypeEnums.RESOURCE, list,tenantKey);
                    if(null != browserDataDtos && browserDataDtos.size() > 0){
                        for (BrowserDataDto browserDataDto : browserDataDtos) {
                            // bean2map copies every readable property of the DTO, with Long values
                            // as strings. "content" is then set to the name, so the entry has the
                            // same display key as the crm and custom branches.
                            Map map = bean2map(browserDataDto);
                            map.put("content",browserDataDto.getName());
                            replaceDatas.add(map);
                        }
                    }
                } catch (Exception e) {

                }
            }else if(module.equals("crm")) {
                // Only these two customer types are handled; any other crm type returns an empty
                // list.
                if (type.equals("customer_multiple")||type.equals("customer")) {
                    try {
                        // Long.parseLong throws on a non-numeric piece, which ends the forEach.
                        // The catch below logs it, and only customers before that piece are kept.
                        Arrays.asList(value.split(",")).stream()
                                .filter(_item -> !_item.equals(""))
                                .forEach(_item -> {
                                    SimpleCustomer simpleCustomer = cmCustomerInfoRpcUtil.get(Long.parseLong(_item));
                                    // A customer is added only when the RPC returns an object that
                                    // carries an id. Missing customers are skipped without a log.
                                    if (simpleCustomer != null) {
                                        if (simpleCustomer.getId() != null) {
                                            Map valueMap = new HashMap();
                                            // The stored id is the input piece as given, not the
                                            // ID read back from the customer.
                                            valueMap.put("id", _item);
                                            valueMap.put("content", simpleCustomer == null ? "" : simpleCustomer.getName());
                                            valueMap.put("name", simpleCustomer == null ? "" : simpleCustomer.getName());
                                            replaceDatas.add(valueMap);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        logger.error("error",e);
                    }
                }
            }else if(module.equals("custom")){
                // Unknown custom types fall through every branch and add nothing.
                buildCustomBroserReplaceData(type,value,replaceDatas);
            }
        }
        return  replaceDatas;
    }

    /**
     * 处理自定义浏览框操作数据replaceData
     * @param type
     * @param value
     * @param replaceDatas
     */
    private void buildCustomBroserReplaceData(String type,String value,List replaceDatas){
        // Every branch follows one pattern: split on commas, drop empty pieces, look up the name
        // and add a map only if the name is not blank. For "3,,7" where only 3 has a name, one map
        // {id:"3", content:name, name:name} is added. Duplicate IDs give duplicate maps, and type
        // matching is exact and case-sensitive.
        if(type.equals("SysVersion")) {//系统版本
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name = sysVersionCominfo.getName(_item);
                if (StringUtils.isNotBlank(name)) {
                    Map valueMap = new HashMap();
                    valueMap.put("id", _item);
                    valueMap.put("content", name);
                    valueMap.put("name", name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("kbversion")){//补丁区间
            // Patch range IDs are named through patchVersionCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=patchVersionCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)) {
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("e10dependency")){//E10依赖
            // E10 dependency IDs are named through e10dependencyCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=e10dependencyCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("yysjkmc")){//运营数据库
            // The type here is "yysjkmc", the same string BroserFormItemUtil uses for this
            // browser.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=e10yysjkmcCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("e10xgmk")){//相关模块
            // Related module IDs are named through e10xgmkCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=e10xgmkCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        } else  if(type.equals("sdkProject")){//SDK项目
            // SDK project IDs are named through sdKjbCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=sdKjbCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("kbversion")){//补丁区间
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=patchVersionCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("CE_ASVersion")){//应用中间件
            // Application middleware IDs are named through aSVersionCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=aSVersionCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("CE_OSVersion")){//操作系统
            // Operating system IDs are named through oSVersionCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=oSVersionCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("CE_DBVersion")){//数据库版本
            // Database version IDs are named through dbVersionCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=dbVersionCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("CE_JDKVersion")){//JDK版本
            // JDK version IDs are named through jdkVersionCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=jdkVersionCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("fbpgn")){//非标品功能
            // Non-standard function IDs are named through nonstandardFunctionCominfo.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=nonstandardFunctionCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }else  if(type.equals("CE_ServerIP")){//服务器IP
            // Server IP IDs are named through ceServerIPCominfo, keeping only entries with a
            // non-blank name.
            Arrays.asList(value.split(",")).stream().filter(_item -> !_item.equals("")).forEach(_item -> {
                String name=ceServerIPCominfo.getName(_item);
                if(StringUtils.isNotBlank(name)){
                    Map valueMap = new HashMap();
                    valueMap.put("id",_item);
                    valueMap.put("content",name);
                    valueMap.put("name",name);
                    replaceDatas.add(valueMap);
                }
            });
        }
    }

    /**
     * 将一个 JavaBean 对象转化为一个  Map
     *
     * @param bean 要转化的类型
     * @return 转化后的 Map 对象
     */
    public static Map<String, Object> bean2map(Object bean) {
        // The map is returned even when reading fails, so callers get an empty or partly filled
        // map, never null.
        Map<String, Object> map = new HashMap<>();
        try {
            // If introspection failed, getBeanInfo returns null, and the call below throws into
            // the empty catch, giving an empty map.
            BeanInfo b = CmBroserReplaceDataUtil.getBeanInfo(bean.getClass());
            PropertyDescriptor[] pds = b.getPropertyDescriptors();

            // Object.class is the stop class in getBeanInfo, so inherited Object properties such
            // as "class" are not among these descriptors.
            for (PropertyDescriptor pd : pds) {
                String propertyName = pd.getName();
                // A property without a getter has a null read method; invoking it throws, which
                // stops the loop, and only earlier properties remain in the map.
                Method m = pd.getReadMethod();
                Object properValue = m.invoke(bean);
                // A Long value such as 123L is stored as the string "123"; null and all other
                // values are stored as they are.
                if (properValue instanceof Long && properValue != null) {
                    //Long类型转为字符串
                    map.put(propertyName, Long.toString((Long) properValue));
                } else {
                    map.put(propertyName, properValue);
                }
            }

        } catch (Exception e) {

        }
        return map;
    }

    /**
     * Results are cached per class for the life of the JVM. The check and the put are separate
     * steps, so two threads may introspect the same class at once; the later put replaces the
     * earlier entry.
     */
    public static BeanInfo getBeanInfo(Class<?> clazz) {
        if (beanInfoRepository.containsKey(clazz)) {
            return beanInfoRepository.get(clazz);
        } else {
            try {
                // Introspection stops at Object, so only properties declared below Object are
                // described.
                BeanInfo b = Introspector.getBeanInfo(clazz, Object.class);
                beanInfoRepository.put(clazz, b);
                return b;
            } catch (IntrospectionException e) {

            }
            // Failures are not cached, so a later call for the same class tries introspection
            // again.
            return null;
        }
    }
}
