/*
 * Builds configured WeaFormItem objects for form fields and stores each one in the caller's items
 * map under its field name. Each builder, directly or through the overload it delegates to,
 * creates an item of one WeaFormItemType, sets its value and flags, and adds type-specific params
 * or browser beans. It then puts the item in items, replacing any earlier entry for that name.
 * Most builders go through the setPubFormItem overloads, which all end in one private method that
 * applies required, readOnly, an optional disabled flag, the value, a class name built from the
 * field name, and a placeholder. The only state is the logger and items, so setItems must be
 * called before any builder.
 */
package com.zalmevel.seconddev.cm.formUtil;

import com.zalmevel.common.component.browser.combination.TypesBrowserOption;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.entity.WeaTypesBrowserBean;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.i18n.label.SystemEnv;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单中一些field的方法抽取成工具类
 *
 **/
public class FieldUtil{

    private final Logger logger = LoggerFactory.getLogger(FieldUtil.class);



    /**
     * Destination map shared by all builders: each finished item is put under its fieldName, so a
     * second call with the same name replaces the first. It is only assigned through setItems, and
     * until then every builder fails with a NullPointerException at its put.
     */
    private Map<String,WeaFormItem> items;

    public Map<String, WeaFormItem> getItems() {
        return items;
    }

    /**
     * Keeps the map passed in rather than a copy, so the builders add to the caller's own map and
     * the caller sees the items without calling getItems.
     */
    public void setItems(Map<String, WeaFormItem> items) {
        this.items = items;
    }

    //是否开启密级程功能
    public static final Boolean OPEN_SECRTE_LEVEL = false;

    /**
     * Like the input, colour picker and date builders below, this only picks the item type;
     * required, readOnly, value, className and placeholder all come from setPubFormItem.
     */
    public void getFormItemForDescription(String fieldName, Boolean required, Boolean readOnly, String value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.DESCRIPTION);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    /**
     * The value is taken as any Object, so its shape is up to the caller.
     */
    public void getFormItemForCustom(String fieldName, Boolean required, Boolean readOnly, Object value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.CUSTOM);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForInput(String fieldName, Boolean required, Boolean readOnly, String value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.INPUT);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForLocale(String fieldName, Boolean required, Boolean readOnly, String value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.LOCALE);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        // setPubFormItem has just attached a params map, so this normally extends that map and
        // keeps its className and placeholder; the empty-map fallback only covers a null from
        // getOtherParams.
        Map<String, Object> otherParams = Optional.ofNullable(weaFormItem.getOtherParams()).orElse(new HashMap<>());
        // Writes the same className that setPubFormItem already stored, so this entry is
        // unchanged.
        otherParams.put("className", fieldName + "FieldClass" + " " + "meetingFieldCommonClass");
        // The lookup URL is fixed, including its targetId, and does not depend on fieldName or
        // value.
        otherParams.put("getUrl", "/api/bs/hrm/name/queryUserNamePerLangs?orgType=user&targetId=" + 91344);
        weaFormItem.setOtherParams(otherParams);
        items.put(fieldName, weaFormItem);
    }

    /**
     * 密码框
     *
     * @param fieldName
     * @param required
     * @param readOnly
     * @param value
     * @param map
     */
    public void getFormItemForPassword(String fieldName, Boolean required, Boolean readOnly, String value,
                                       Map map) {
        // Unlike most builders this does not call setPubFormItem. It writes the same className,
        // placeholder and layout flags into the caller's map and attaches that map, so the map
        // passed in is changed and must not be null.
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.PASSWORD);
        weaFormItem.setRequired(required);
        weaFormItem.setReadOnly(readOnly);
        weaFormItem.setValue(value);
        map.put("className", fieldName + "FieldClass" + " " + "meetingFieldCommonClass");
        // readOnly is unboxed here, so a null readOnly throws a NullPointerException; a read-only
        // field gets an empty placeholder.
        if (readOnly) {
            map.put("placeholder", "");
        } else {
            map.put("placeholder", SystemEnv.getHtmlLabelName(57849, "请输入"));
        }
        map.put("isRouteLayout", true);
        map.put("allowCancel", true);
        map.put("isHoldRight", true);


        weaFormItem.setOtherParams(map);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForScope(String fieldName, Boolean required, Boolean readOnly, Map value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.SCOPE);
        // Goes through the scope helper, which adds a numeric range instead of the layout flags
        // that setPubFormItem sets.
        setPubFormItemForScope(fieldName, weaFormItem, required, readOnly, value);

        items.put(fieldName, weaFormItem);
    }

    //添加滑块
    public void getFormItemForSlider(String fieldName, Boolean readOnly, int [] value) {
        // The slider is a RANGE item, and required is never set for it.
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.RANGE);

        // The int array is stored as the value as is, e.g. new int[]{8, 18}; the helper bounds the
        // slider to 0..23.
        setPubFormItemForSlider(fieldName, weaFormItem,  readOnly, value);

        items.put(fieldName, weaFormItem);
    }

    /**
     * Sets only readOnly, value, className and the min/max bounds; no required flag, placeholder
     * or layout flags are written here.
     */
    private void setPubFormItemForSlider(String fieldName, WeaFormItem weaFormItem, Boolean readOnly, Object value) {
        weaFormItem.setReadOnly(readOnly);
        weaFormItem.setValue(value);

        Map<String, Object> otherParams = Optional.ofNullable(weaFormItem.getOtherParams()).orElse(new HashMap<>());
        otherParams.put("className", fieldName + "FieldClass" + " " + "meetingFieldCommonClass");

        otherParams.put("min", 0);
        otherParams.put("max", 23);

        weaFormItem.setOtherParams(otherParams);
    }


    /**
     * The item is built with the given weaFormItemType and put into items.
     */
    public void getFormItemForMultiInput(String fieldName, WeaFormItemType weaFormItemType, Boolean required, Boolean readOnly, String value) {
        // The caller chooses the item type, so one method covers several types that share the
        // common settings.
        WeaFormItem weaFormItem = new WeaFormItem(weaFormItemType);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForNumber(String fieldName, Boolean required, Boolean readOnly, Integer value, Integer
            minValue) {
        // Passes null for step and precision; the full overload still puts those keys, so the
        // params map holds null entries for them.
        getFormItemForNumber(fieldName, required, readOnly, value, minValue, null, null);
    }

    public void getFormItemForNumber(String fieldName, Boolean required, Boolean readOnly, Integer value, Integer
            minValue, Integer step, Integer precision) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);

        Map<String, Object> otherParams = Optional.ofNullable(weaFormItem.getOtherParams()).orElse(new HashMap<>());
        // Number params go on top of the common ones: the minimum comes from the caller, the
        // maximum is fixed at 99999, and step and precision are stored even when null.
        otherParams.put("hideOps", true);
        otherParams.put("min", minValue);
        otherParams.put("step", step);
        otherParams.put("precision", precision);
        otherParams.put("max", 99999);
        weaFormItem.setOtherParams(otherParams);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForDouble(String fieldName, Boolean required, Boolean readOnly, double value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
        // The primitive double is boxed into the item's value, so it can never be null here.
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        Map<String, Object> otherParams = Optional.ofNullable(weaFormItem.getOtherParams()).orElse(new HashMap<>());
        // Fixed 0.01 step with hideOps, but no min or max, unlike the Integer builder.
        otherParams.put("step", 0.01);
        otherParams.put("hideOps", true);
        weaFormItem.setOtherParams(otherParams);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForFloat(String fieldName, Boolean required, Boolean readOnly, Float value, Float step) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForTextArea(String fieldName, Boolean required, Boolean readOnly, String value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.TEXTAREA);
        // The rows entry is attached before setPubFormItem runs, because that method starts from
        // getOtherParams(). Attaching a fresh map afterwards would drop the className and
        // placeholder it adds.
        Map<String, Object> otherParams = new HashMap<>();
        otherParams.put("rows", "3");
        weaFormItem.setOtherParams(otherParams);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForRichText(String fieldName, Boolean required, Boolean readOnly, Boolean disabled, String
            value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.RICHTEXT);
        // An empty map is attached first for the same ordering reason as in the textarea builder.
        Map<String, Object> otherParams = new HashMap<>();
        weaFormItem.setOtherParams(otherParams);
        // This overload declares its parameters as (required, disabled, readOnly) and passes them
        // on swapped again, so the two swaps cancel and readOnly and disabled reach the core
        // method as given here.
        setPubFormItem(fieldName, weaFormItem, required, readOnly, disabled, value);
        items.put(fieldName, weaFormItem);
    }


    public void getFormItemForDateRange(String fieldName, Boolean required, Boolean readOnly, String value) {
        // Same DATEPICKER type as the time-range builder below; the two differ only in name, and
        // the value string is stored as is.
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.DATEPICKER);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForTimeRange(String fieldName, Boolean required, Boolean readOnly, String value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.DATEPICKER);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForCheckbox(String fieldName, Boolean required, Boolean readOnly, String value, List<WeaFormOption> optionList) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.CHECKBOX);
        // The comma-separated value becomes the array value, e.g. "2,5" gives {"2", "5"}; a null
        // value throws a NullPointerException here.
        String[] valArr = value.split(",");
        setPubFormItem(fieldName, weaFormItem, required, readOnly, valArr);

        // Options are set after the common settings and are not checked against the selected
        // values.
        weaFormItem.setOptions(optionList);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForRadio(String fieldName, Boolean required, Boolean readOnly, String value, List<WeaFormOption> optionList) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.RADIO);
        // With no options the radio stores a boolean: null, "0" or "" becomes false and anything
        // else true, so "1" gives true. With options, the raw string is stored as the value.
        if(optionList == null || optionList.size() == 0){
        	if(value==null || value.equals("0") || value.equals("")){//没有选项个数的时候///没有值的时候
        		setPubFormItem(fieldName, weaFormItem, required, readOnly, false);
        	}else{///有值的
        		setPubFormItem(fieldName, weaFormItem, required, readOnly, true);
        	}
        }else{
        	setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        }
        
        weaFormItem.setOptions(optionList);
        items.put(fieldName, weaFormItem);
    }

    /**
     * 单选、多选浏览按钮
     *
     * @param fieldName
     * @param required
     * @param readOnly
     * @param module
     * @param type
     * @param replaceDatas
     */
    public void getFormItemForBrowser(String fieldName, Boolean required, Boolean readOnly, String module, String
            type, List<Map> replaceDatas, Map pms) {
        // A trailing "_multiple" in type turns on multi-select and is cut off. "resource_multiple"
        // splits into {"resource", "multiple"}, so multiple becomes true, and dropping the last 9
        // characters leaves "resource". A bare "multiple" has no underscore and stays
        // single-select; a null type throws a NullPointerException.
        String[] typeArr = type.split("_");
        boolean multiple = false;
        if (typeArr.length > 1 && typeArr[typeArr.length - 1].equals("multiple")) {
            multiple = true;
            type = type.substring(0, type.length() - 9);
        }
        getFormItemForBrowser(fieldName, required, readOnly, module, type, multiple, replaceDatas, pms);
    }

    public void getFormItemForBrowser(String fieldName, Boolean required, Boolean readOnly, String module, String
            type, List<Map> replaceDatas) {
        // Supplies an empty pms map, so the browser gets no extra data params.
        getFormItemForBrowser(fieldName, required, readOnly, module, type, replaceDatas, new HashMap());
    }


    public void getFormItemForBrowser(String fieldName, Boolean required, Boolean readOnly, String module, String
            type, boolean multiple, List<Map> replaceDatas, Map pms) {
        // Supplies an empty commonParams map.
        getFormItemForBrowser(fieldName, required, readOnly, module, type, multiple, replaceDatas, pms, new HashMap());

    }

    public void getFormItemForBrowser(String fieldName, Boolean required, Boolean readOnly, String module, String
            type, boolean multiple, List<Map> replaceDatas, Map pms, Map commonParmas) {

        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.BROWSER);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, replaceDatas);
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean(module, type, multiple);
        // The same pms map serves as both data and complete params, so a change to it affects
        // both.
        weaBrowserBean.setDataParams(pms);
        weaBrowserBean.setCompleteParams(pms);
        // For type "resource" the commonParams become a fixed, immutable single-entry map with
        // showPartTime true, and the caller's commonParmas are not used. After the suffix
        // stripping above, "resource_multiple" also ends up here.
        if (type.equals("resource")) {
            weaBrowserBean.setCommonParams(Collections.singletonMap("showPartTime", true));
        } else {
            weaBrowserBean.setCommonParams(commonParmas);
        }
        weaBrowserBean.setHasAdvanceSearch(true);
        weaBrowserBean.setDisabledTabCache(true);
        weaFormItem.setBrowserBean(weaBrowserBean);
        // multiple is recorded both on the browser bean and on the form item.
        weaFormItem.setMultiple(multiple);
        items.put(fieldName, weaFormItem);
    }


    public void getFormItemForRoomBrowser(String fieldName, Boolean required, Boolean readOnly, String module, String
            type, boolean multiple, List<Map> replaceDatas, boolean isMultCheckbox, Map params) {

        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.BROWSER);
        // isMultCheckbox is only added when true, so a missing key means false. The map is
        // attached before setPubFormItem so the common entries are added to it rather than
        // replacing it.
        Map otherParams = new HashMap();
        if (isMultCheckbox) {
            otherParams.put("isMultCheckbox", true);
        }
        weaFormItem.setOtherParams(otherParams);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, replaceDatas);
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean(module, type, multiple);
        weaBrowserBean.setDataParams(params);
        weaBrowserBean.setCompleteParams(params);
        // Unlike the general browser builder, commonParams is always an empty map here, whatever
        // the type.
        weaBrowserBean.setCommonParams(new HashMap<>());
        weaBrowserBean.setHasAdvanceSearch(true);
        weaBrowserBean.setDisabledTabCache(true);
        weaFormItem.setBrowserBean(weaBrowserBean);
        weaFormItem.setMultiple(multiple);
        items.put(fieldName, weaFormItem);
    }


    public void getFormItemForRoomBrowser(String fieldName, Boolean required, Boolean readOnly, String module, String
            type, boolean multiple, List<Map> replaceDatas, boolean isMultCheckbox) {
        // Fills in an empty params map, which then serves as both data and complete params.
        getFormItemForRoomBrowser(fieldName, required, readOnly, module, type, multiple, replaceDatas, isMultCheckbox, new HashMap());
    }

    public void getFormItemForBrowser(String fieldName, Boolean required, Boolean readOnly, String module, String
            type, boolean multiple, List<Map> replaceDatas) {

        // Delegates with an empty pms; one level down, commonParams is also empty unless type is
        // "resource".
        getFormItemForBrowser(fieldName, required, readOnly, module, type, multiple, replaceDatas, new HashMap());

    }

    public void getFormItemForBrowserWithDatas(String fieldName, Boolean required, Boolean readOnly, String module,
                                               String type, boolean multiple, List replaceDatas) {
        // A bare browser: no data, complete or common params, and none of the advanced-search or
        // tab-cache flags that getFormItemForBrowser sets.
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.BROWSER);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, replaceDatas);
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean(module, type, multiple);
        weaFormItem.setBrowserBean(weaBrowserBean);
        weaFormItem.setMultiple(multiple);
        items.put(fieldName, weaFormItem);

    }


    public void getFormItemForTypeBrowser(String fieldName, Boolean required, Boolean readOnly, String module, String type, boolean multiple, List<TypesBrowserOption> list) {
        // Skips setPubFormItem, so the item gets required and readOnly but no value, className,
        // placeholder or layout flags.
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.TYPESBROWSER);
        WeaTypesBrowserBean weaTypesBrowserBean = new WeaTypesBrowserBean(module, type);
        weaTypesBrowserBean.setOptions(list);
        weaTypesBrowserBean.setMultiple(multiple);
        weaFormItem.setTypesBrowserBean(weaTypesBrowserBean);
        weaFormItem.setRequired(required);
        weaFormItem.setReadOnly(readOnly);
        items.put(fieldName, weaFormItem);
    }


    public void getFormItemForTypeBrowserWithData(String fieldName, Boolean required, Boolean readOnly, String module, String type, boolean multiple, List<TypesBrowserOption> list, List<Map> replaceData) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.TYPESBROWSER);
        WeaTypesBrowserBean weaTypesBrowserBean = new WeaTypesBrowserBean(module, type);
        weaTypesBrowserBean.setOptions(list);
        weaTypesBrowserBean.setMultiple(multiple);
        weaFormItem.setTypesBrowserBean(weaTypesBrowserBean);
        weaFormItem.setRequired(required);
        weaFormItem.setReadOnly(readOnly);
        // The only difference from the method above is that replaceData is stored as the value.
        weaFormItem.setValue(replaceData);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForSwitch(String fieldName, Boolean required, Boolean readOnly, Boolean value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.SWITCH);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        // setPubFormItem has just attached a params map, so getOtherParams() is not null here. Its
        // placeholder is overwritten with the selection prompt, or with an empty string when
        // read-only.
        if (readOnly) {
            weaFormItem.getOtherParams().put("placeholder", "");
        } else {
            weaFormItem.getOtherParams().put("placeholder", SystemEnv.getHtmlLabelName(2050, "请选择"));

        }
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForHelp(String fieldName, String value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.HELP);
        // Help items are always optional and read-only, so their placeholder ends up empty.
        setPubFormItem(fieldName, weaFormItem, false, true, value);
        items.put(fieldName, weaFormItem);
    }

    public void getFormItemForColorPicker(String fieldName, Boolean required, Boolean readOnly, String value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.COLORPICKER);
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    //类型选择浏览按钮
    public void getFormItemForTypesBrowser(String fieldName, Boolean required, Boolean readOnly, String value) {
        WeaFormItem weaFormItem = new WeaFormItem(WeaFormItemType.TYPESBROWSER);
        // Fixed to the hrm combination browser with multi-select. The option keys user, dept,
        // group, role and all match the keys of the browser map below one to one, so each option
        // has a browser bean.
        WeaTypesBrowserBean weaTypesBrowserBean = new WeaTypesBrowserBean("hrm", "hrmcombination");
        weaTypesBrowserBean.setMultiple(true);
        weaTypesBrowserBean.setOptions(Arrays.asList(
                new TypesBrowserOption("user", SystemEnv.getHtmlLabelName(40596, "人员")),
                new TypesBrowserOption("dept", SystemEnv.getHtmlLabelName(40597, "部门")),
                new TypesBrowserOption("group", SystemEnv.getHtmlLabelName(40599, "常用组")),
                new TypesBrowserOption("role", SystemEnv.getHtmlLabelName(40600, "角色")),
                new TypesBrowserOption("all", SystemEnv.getHtmlLabelName(40602, "所有人"))));
        Map<String, WeaBrowserBean> typeBrowserMap = new HashMap<>();
        typeBrowserMap.put("user", new WeaBrowserBean("hrm", "resource"));
        typeBrowserMap.put("dept", new WeaBrowserBean("hrm", "department"));
        typeBrowserMap.put("group", new WeaBrowserBean("hrm", "channel"));
        typeBrowserMap.put("role", new WeaBrowserBean("hrm", "role"));
        typeBrowserMap.put("all", new WeaBrowserBean("hrm", "all"));
        weaTypesBrowserBean.setBrowsers(typeBrowserMap);
        weaFormItem.setTypesBrowserBean(weaTypesBrowserBean);
        // Common settings are applied after the bean is attached, and the caller's string is the
        // value.
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value);
        items.put(fieldName, weaFormItem);
    }

    public void setPubFormItem(String fieldName, WeaFormItem weaFormItem, Boolean required, Boolean readOnly, Object
            value) {
        // Public entry to the common settings: it passes isCard as false, and the next overload
        // passes null for disabled, so setDisable is not called.
        setPubFormItem(fieldName, weaFormItem, required, readOnly, value, false);
    }

    private void setPubFormItem(String fieldName, WeaFormItem weaFormItem, Boolean required, Boolean disabled, Boolean
            readOnly, Object value) {
        setPubFormItem(fieldName, weaFormItem, required, readOnly, disabled, value, false);
    }

    private void setPubFormItem(String fieldName, WeaFormItem weaFormItem, Boolean required, Boolean readOnly, Object
            value, boolean isCard) {
        setPubFormItem(fieldName, weaFormItem, required, null, readOnly, value, isCard);
    }

    /**
     * Core of the overloads: it writes required, readOnly, disabled when given, and value, then
     * adds className, placeholder and three layout flags to the item's params. For fieldName
     * "title", className is "titleFieldClass meetingFieldCommonClass".
     */
    private void setPubFormItem(String fieldName, WeaFormItem weaFormItem, Boolean required, Boolean disabled, Boolean
            readOnly, Object value, boolean isCard) {
        weaFormItem.setRequired(required);
        weaFormItem.setReadOnly(readOnly);
        if (disabled != null) weaFormItem.setDisable(disabled);
        weaFormItem.setValue(value);

        // Starts from the item's existing params, such as the textarea rows, and creates a new map
        // only when getOtherParams() returns null.
        Map<String, Object> otherParams = Optional.ofNullable(weaFormItem.getOtherParams()).orElse(new HashMap<>());
        otherParams.put("className", fieldName + "FieldClass" + " " + "meetingFieldCommonClass");
        // A null readOnly throws a NullPointerException on unboxing.
        if (readOnly) {
            otherParams.put("placeholder", "");
        } else {
            otherParams.put("placeholder", SystemEnv.getHtmlLabelName(57849, "请输入"));
        }
        otherParams.put("isRouteLayout", true);
        otherParams.put("allowCancel", true);
        otherParams.put("isHoldRight", true);

        weaFormItem.setOtherParams(otherParams);
    }


    /**
     * Like setPubFormItem but without disabled or the layout flags; it adds a range map bounding
     * the scope to 0..99999.
     */
    private void setPubFormItemForScope(String fieldName, WeaFormItem weaFormItem, Boolean required, Boolean readOnly, Object value) {
        weaFormItem.setRequired(required);
        weaFormItem.setReadOnly(readOnly);
        weaFormItem.setValue(value);

        Map<String, Object> otherParams = Optional.ofNullable(weaFormItem.getOtherParams()).orElse(new HashMap<>());
        otherParams.put("className", fieldName + "FieldClass" + " " + "meetingFieldCommonClass");

        if (readOnly) {
            otherParams.put("placeholder", "");
        } else {
            otherParams.put("placeholder", SystemEnv.getHtmlLabelName(57849, "请输入"));
        }
        Map range = new HashMap();
        range.put("min", 0);
        range.put("max", 99999);

        otherParams.put("range", range);
        weaFormItem.setOtherParams(otherParams);
    }


}
