package com.zalmevel.seconddev.cm.formUtil;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import com.zalmevel.seconddev.cm.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 建模字段转换为formItem
 *
 */
@Component
public class BroserFormItemUtil {
    @Autowired
    CmBroserReplaceDataUtil cmBroserReplaceDataUtil;

    /**
     * 自定义浏览框转换为formItem
     * @param type 自定义浏览框类型
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getCustomBroserItem(String type,String value, String tenantKey, Long userId){
        // Module "custom" routes getReplaceDatas to the per-type lookup, so the type passed here
        // must match one of the branches there or the value stays empty.
        String module="custom";
        WeaFormItem wfi = getCustomBroserFormItem(type);
        wfi.setCommon(true);
        // A blank value leaves the item without a value instead of an empty list, and skips the
        // lookup entirely.
        if(StringUtils.isNotBlank(value)) {
            List<Map> replaceDatas= cmBroserReplaceDataUtil.getReplaceDatas(module,type,value,false, tenantKey, userId);
            wfi.setValue(replaceDatas);
        }
        return wfi;
    }
    /**
     * Builds the browser item without a value; the caller sets common and the value.
     */
    private WeaFormItem getCustomBroserFormItem(String type){
        // All custom browsers share the module "bcw"; only the type string tells them apart.
        String browserModule = "bcw";
        // The prefix is added only when missing, so "hdgz" and "customBrowser_hdgz" both give
        // browser type "customBrowser_hdgz" and callers may pass either form.
        String browserType = StringUtils.startsWith(type,"customBrowser_") ? type : "customBrowser_"+type;
        return new WeaFormItem(WeaFormItemType.BROWSER, new WeaBrowserBean(browserModule, browserType, true));
    }


    /**
     * 运营数据库名称站
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getYysjkmc(String value,String tenantKey, Long userId){
        String type="yysjkmc";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }

    /**
     * SDK项目站
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getSdkProject(String value,String tenantKey, Long userId){
        String type="sdkProject";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }

    /**
     * 互动规则
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getHdgz(String value,String tenantKey, Long userId){
        String type="hdgz";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }

    /**
     * 相关模块
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getE10xgmk(String value,String tenantKey, Long userId){
        String type="e10xgmk";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }

    /**
     * E10依赖
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getE10dependency(String value,String tenantKey, Long userId){
        String type="e10dependency";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }

    /**
     * 微服务中心应用表
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getMicroServerBroswerItem(String value,String tenantKey, Long userId){
        String type="wfwxm";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }


    /**
     * 补丁区间
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getPatchVerion(String value,String tenantKey, Long userId){
        String type="kbversion";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }

    /**
     * 系统版本
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getSysVersionFormItem(String value,String tenantKey, Long userId){
        // Type keys are case sensitive when matched in the replace-data lookup, so "SysVersion"
        // must keep this exact spelling.
        String type="SysVersion";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }
    /**
     * 应用中间件
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getASVersionFormItem(String value,String tenantKey, Long userId){
        String type="CE_ASVersion";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }
    /**
     * 操作系统版本
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getOSVersionFormItem(String value,String tenantKey, Long userId){
        String type="CE_OSVersion";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }

    public WeaFormItem getCEServerIPFormItem(String value,String tenantKey, Long userId){
        String type="CE_ServerIP";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }
    /**
     * 数据库版本
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getDBVersionFormItem(String value,String tenantKey, Long userId){
        String type="CE_DBVersion";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }
    /**
     * JDK版本
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getJDKVersionFormItem(String value,String tenantKey, Long userId){
        String type="CE_JDKVersion";
        return getCustomBroserItem(type,value, tenantKey, userId);
    }
    /**
     * 非标功能
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getNonstandardFormItem(String value,String tenantKey, Long userId){
        // This type key is matched literally in CmBroserReplaceDataUtil, so renaming it on one
        // side drops the display names.
        String type="fbpgn";//非标品功能
        return getCustomBroserItem(type,value, tenantKey, userId);
    }

    /**
    * 客户转换为formItem
    * @param value 客户id
    * @param tenantKey 租户key
    * @param userId
    * @return
     */
    public WeaFormItem getCustomerFormItem(String value,String tenantKey, Long userId){
        String module="crm",type="customer";
        WeaFormItem weaFormItem=new WeaFormItem(WeaFormItemType.BROWSER, new WeaBrowserBean(module,type,true));
        weaFormItem.setCommon(true);
        // Unlike the custom browsers, no blank check is made here; getReplaceDatas itself returns
        // an empty list for a blank value.
        List<Map> list=cmBroserReplaceDataUtil.getReplaceDatas(module,type,value, false, tenantKey, userId);
        weaFormItem.setValue(list);
        return weaFormItem;
    }

    /**
     * 将劳动者转换为formItem
     * @param value
     * @param tenantKey
     * @param userId
     * @return
     */
    public WeaFormItem getHrmResourceFormItem(String value,String tenantKey, Long userId){
         // The type comes from the enum description, and getReplaceDatas takes the HRM branch only
         // when that type equals "resource".
         String module="hrm",type= HrmBrowserTypeEnums.RESOURCE.getDescription();

        WeaFormItem weaFormItem=new WeaFormItem(WeaFormItemType.BROWSER, new WeaBrowserBean(module,type,true));
        weaFormItem.setCommon(true);
        List<Map> list=cmBroserReplaceDataUtil.getReplaceDatas(module,type,value,false, tenantKey, userId);
        weaFormItem.setValue(list);
        return weaFormItem;
    }



}
