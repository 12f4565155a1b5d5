/*
 * Converts annotated page model classes into front-end component descriptors: a table, a form and
 * a search condition. Each builder reads annotations on the class and its fields by reflection and
 * resolves labels through I18nUtil for the current tenant and employee. It then fills the matching
 * Wea* object. Option lists come either from a no-argument method invoked on a model instance or
 * from the constants of a BaseEnum class. An instance holds no state, so calls share nothing.
 * buildForm and buildCondition catch exceptions, log them and return null, while buildTable lets
 * them propagate.
 */
package com.zalmevel.seconddev.page.util;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.authority.annotation.WeaPermissionMetadata;
import com.zalmevel.common.authority.context.PermissionContext;
import com.zalmevel.common.authority.format.WeaSearchConditionWapper;
import com.zalmevel.common.authority.service.AuthorityService;
import com.zalmevel.common.authority.service.MenuPermissionSetDTO;
import com.zalmevel.common.component.browser.combination.TypesBrowserOption;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.entity.WeaTypesBrowserBean;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.group.WeaFormGroup;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.component.table.operate.WeaTableOperate;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.table.permission.Permission;
import com.zalmevel.common.component.table.type.WeaTableTypeEnum;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.seconddev.page.annotation.Form;
import com.zalmevel.seconddev.page.annotation.FormItem;
import com.zalmevel.seconddev.page.annotation.MultiLanguage;
import com.zalmevel.seconddev.page.annotation.SearchCondition;
import com.zalmevel.seconddev.page.annotation.SearchConditionItem;
import com.zalmevel.seconddev.page.annotation.Table;
import com.zalmevel.seconddev.page.annotation.TableColumn;
import com.zalmevel.seconddev.page.annotation.TableOperate;
import com.zalmevel.seconddev.page.enums.BaseEnum;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 组件配置对象转换数据集类<br>
 *
 */
public class FormatUtil<T> {
    private final static Logger logger = LoggerFactory.getLogger(FormatUtil.class);

    /**
     * Instances come only from getInstance.
     */
    private FormatUtil() {
    }

    /**
     * Returns a fresh instance on every call; T is fixed by the caller, for example by the
     * assignment target or an explicit type argument.
     */
    public static <T> FormatUtil<T> getInstance() {
        return new FormatUtil();
    }

    /**
     * Builds the table for one page of records. Operates come from the class-level Table
     * annotation, and each record gets one row of operate permissions. Columns come from
     * TableColumn fields of the class and its superclasses, and data and paging are copied from
     * the page. page and its record list must be non-null, since the records are iterated
     * directly.
     */
    public WeaTable<T> buildTable(Class<T> clazz, Page page) {
        // 租户
        String tenantKey = TenantRpcContext.getCurrentTenantKey();
        // 员工
        Long employeeId = TenantRpcContext.getEmployeeIdLong();
        if (employeeId == null) {
            employeeId = TenantRpcContext.getEmployeeIdLong();
        }
        if (tenantKey == null) {
            tenantKey = TenantRpcContext.getCurrentTenantKey();
        }

        // 权限服务
        AuthorityService authorityService = I18nContextUtil.getBean(AuthorityService.class);
        // 页面新版权限
        List<MenuPermissionSetDTO> menuPermissionSets = new ArrayList<>();
        // Permission sets attached to the current request. When the metadata is absent, or its
        // list is null or empty, visibility of coded operates is asked of AuthorityService
        // instead.
        WeaPermissionMetadata currentPermissionMetadata = PermissionContext.getCurrentPermissionMetadata();
        if (currentPermissionMetadata != null) {
            menuPermissionSets = currentPermissionMetadata.getMenuPermissionSetDTOList();
        }

        WeaTable<T> weaTable = new WeaTable<>();
        // Starts with no checkbox permissions; only CHECKBOX tables get the per-row list filled in
        // further down.
        weaTable.setCheckBoxPermission(Collections.emptyList());
        // 默认pageUId
        weaTable.setPageUid(UUID.randomUUID().toString());
        // 默认模块
        weaTable.setModule("pageDemo");

        // Without a Table annotation, module and pageUid keep the defaults above and no operates
        // are added, so every row's permission list is empty.
        if (clazz.isAnnotationPresent(Table.class)) {
            // 注解处理
            Table tableAnnotation = clazz.getAnnotation(Table.class);

            // 模块
            weaTable.setModule(tableAnnotation.module());
            // An empty pageUid in the annotation keeps the random UUID, so such tables get a
            // different pageUid on each call.
            if (StringUtils.isNotEmpty(tableAnnotation.pageUid())) {
                weaTable.setPageUid(tableAnnotation.pageUid());
            }
            weaTable.setTableType(tableAnnotation.tableType());


            // 获取table的operates
            TableOperate[] tableOperates = tableAnnotation.value();
            // Operates are added in annotation order, and that order also fixes the position of
            // each Permission in every row list built below.
            for (TableOperate tableOperate : tableOperates) {
                // 按钮显示文案
                WeaTableOperate weaTableOperate = new WeaTableOperate(I18nUtil.getI18nLabel(tenantKey, employeeId, (int) tableOperate.labelId(), tableOperate.text()), tableOperate.index());
                String permissionSetCode = tableOperate.permissionSetCode();
                weaTableOperate.setOuter(tableOperate.outer());
                // Visibility rule: no permission code means always visible. Otherwise the operate
                // is visible if a request permission set has the same code. For example, code
                // "edit" with request sets [view, edit] is visible, and with [view] it is hidden
                // without consulting the service.
                if (StringUtils.isEmpty(permissionSetCode)) {
                    weaTableOperate.setVisible(true);
                } else {
                    if (CollectionUtils.isNotEmpty(menuPermissionSets)) {
                        boolean visible = menuPermissionSets.stream().anyMatch(e -> StringUtils.equals(e.getCode(), permissionSetCode));
                        weaTableOperate.setVisible(visible);
                    } else {
                        // Reached only when the request carries no permission sets; the check uses
                        // the operate's own menuCode together with its permission code.
                        weaTableOperate.setVisible(authorityService.checkPermissionSet(tableOperate.menuCode(), permissionSetCode));
                    }
                }
                weaTable.getOperates().add(weaTableOperate);
            }
        }


        List<List<Permission>> operatePermissionList = new ArrayList<>();
        List<Permission> checkBoxPermission = new ArrayList<>();

        // One entry per record: a list with one Permission per operate, copying that operate's
        // visibility, so every row gets the same flags. For example, 3 records and operates
        // (visible, hidden) give three copies of [Permission(true,false),
        // Permission(false,false)]. The checkbox list gains one Permission(true,false) per record.
        for (Object record : page.getRecords()) {
            List<Permission> permissionList = new ArrayList<>();
            for (WeaTableOperate operate : weaTable.getOperates()) {
                Permission permission = new Permission(operate.isVisible(), false);
                permissionList.add(permission);
            }
            operatePermissionList.add(permissionList);
            checkBoxPermission.add(new Permission(true, false));
        }
        weaTable.setOperatesPermission(operatePermissionList);
        // Other table types keep the empty checkbox list set at the start, even though the
        // per-record list was built.
        if (weaTable.getTableType() == WeaTableTypeEnum.CHECKBOX) {
            weaTable.setCheckBoxPermission(checkBoxPermission);
        }

        // 获取各字段定义的table列等信息
        List<WeaTableColumn> weaTableColumns = new ArrayList<>();
        // Columns arrive with superclass fields first; see buildTableColumns.
        buildTableColumns(clazz, employeeId, tenantKey, weaTableColumns);
        weaTable.getColumns().addAll(weaTableColumns);
        // 设置表格数据
        weaTable.setData(page.getRecords());
        weaTable.setDisplayData(page.getRecords());
        // 页码信息
        weaTable.setCurrent(page.getCurrent());
        // 设置总数
        weaTable.setTotal(page.getTotal());
        // 设置每页的数据条数
        weaTable.setPageSize(page.getSize());
        return weaTable;
    }

    /**
     * Recurses up the hierarchy until Object before handling the current class, so superclass
     * columns come first. For B extends A, A's columns precede B's. Within one class the order is
     * that of getDeclaredFields, which Java does not promise to be declaration order. Results are
     * appended to the caller's list.
     */
    private void buildTableColumns(Class<? super T> clazz, Long employeeId, String tenantKey, List<WeaTableColumn> weaTableColumns) {
        if (clazz.equals(Object.class)) {
            return;
        }
        // 父类字段生成
        buildTableColumns(clazz.getSuperclass(), employeeId, tenantKey, weaTableColumns);
        // 自己字段生成
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field declaredField : declaredFields) {
            // Only fields carrying TableColumn become columns; the column key is the Java field
            // name and the title is the translated label.
            if (declaredField.isAnnotationPresent(TableColumn.class)) {
                TableColumn annotation = declaredField.getAnnotation(TableColumn.class);
                WeaTableColumn weaTableColumn = new WeaTableColumn(I18nUtil.getI18nLabel(tenantKey, employeeId, (int) annotation.labelId(), annotation.label()), declaredField.getName());
                weaTableColumn.setHide(annotation.hide());
                weaTableColumn.setWidth(annotation.width());

                weaTableColumns.add(weaTableColumn);
            }

        }
    }

    /**
     * Builds a form from Form annotations on fields declared directly in clazz; superclass fields
     * are not scanned here. source may be null, in which case a new instance of clazz is used. It
     * may also be an instance of clazz or any other bean, whose same-named properties are copied
     * onto a new instance. That instance is the target for option methods. Returns null after
     * logging if any step throws, such as a missing no-arg constructor or options method.
     */
    public WeaForm buildForm(Class<T> clazz, Object source) {
        try {
            // 转化成数据对象
            if (source == null) {
                source = clazz.newInstance();
            }

            // Only an exact class match is reused as is; an instance of a subclass, like any other
            // type, is copied into a new clazz instance by BeanUtils.copyProperties.
            T t = source.getClass().equals(clazz) ? (T) source : null;
            if (t == null) {
                t = clazz.newInstance();
                BeanUtils.copyProperties(source, t);
            }
            // 员工、租户
            Long employeeId = UserContext.getCurrentEmployeeId();
            String tenantKey = TenantContext.getCurrentTenantKey();

            // 整个数据对象
            WeaForm weaForm = new WeaForm();
            // 数据设置值
            Map<String, Object> dataMap = JsonUtil.parseMap(source, Object.class);
            Map<String, Object> stringDataMap = Maps.newHashMapWithExpectedSize(dataMap.size());
            dataMap.forEach((k, v) -> {
                // Long values become strings, e.g. 1234567890123456789L becomes
                // "1234567890123456789". The string form keeps every digit for clients that read
                // JSON numbers as doubles; all other values pass through unchanged.
                if (v instanceof Long) {
                    stringDataMap.put(k, Objects.isNull(v) ? "" : ((Long) v).toString());
                } else {
                    stringDataMap.put(k, v);
                }

            });
            weaForm.setData(stringDataMap);

            String id = stringDataMap.getOrDefault("id", "0").toString();
            // 表单组
            List<WeaFormGroup> groups = Lists.newArrayList();
            // layout定义
            Map<String, List<WeaFormLayout>> layoutMap = Maps.newLinkedHashMap();
            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field f : declaredFields) {
                if (f.isAnnotationPresent(Form.class)) {
                    Form formAnnotation = f.getAnnotation(Form.class);
                    // 遍历formItem
                    for (FormItem itemAnnotation : formAnnotation.items()) {
                        WeaFormItem weaFormItem = new WeaFormItem(itemAnnotation.itemType());
                        weaFormItem.setReadOnly(itemAnnotation.readOnly());
                        weaFormItem.setRequired(itemAnnotation.required());
                        weaFormItem.setMaxLength(itemAnnotation.maxLength());

                        // 统一处理不同的itemType
                        switch (itemAnnotation.itemType()) {
                            case BROWSER:
                                WeaBrowserBean weaBrowserBean = new WeaBrowserBean(itemAnnotation.browserModule(), itemAnnotation.browserType());
                                weaBrowserBean.setMultiple(itemAnnotation.browserMultiple());


                                // 这里做些不同浏览框的附加配置
                                if (Lists.newArrayList("app","ebuilderForm","ebuilderField").contains(weaBrowserBean.getType())) {
                                    weaBrowserBean.setCommonParams(ImmutableMap.of("publishStatus", "ALL"));
                                    weaBrowserBean.setCompleteParams(ImmutableMap.of("publishStatus", "ALL"));
                                    weaBrowserBean.setRequestHeaderParams(ImmutableMap.of("ebBusinessid", "10000000000000000"));
                                }

                                weaFormItem.setBrowserBean(weaBrowserBean);
                                break;
                            case TYPESBROWSER:
                                WeaTypesBrowserBean weaTypesBrowserBean = new WeaTypesBrowserBean(itemAnnotation.browserModule(), itemAnnotation.browserType());
                                weaTypesBrowserBean.setMultiple(itemAnnotation.browserMultiple());
                                weaFormItem.setTypesBrowserBean(weaTypesBrowserBean);
                                break;
                            case SHAREBROWSER:
                                WeaBrowserBean shareBrowserBean = new WeaBrowserBean(itemAnnotation.browserModule(), itemAnnotation.browserType());
                                shareBrowserBean.setMultiple(itemAnnotation.browserMultiple());
                                weaFormItem.setShareBrowserBean(shareBrowserBean);

                                // 目前固定展示分享列表
                                weaFormItem.setOtherParams(ImmutableMap.of("showShareDetail", "true"));
                                break;
                            case LOCALE:
                                String tablefield = "";
                                // MultiLanguage is read from the same field. filedType is added
                                // only when that annotation names an item type other than LOCALE,
                                // set to that type's enum name; useDefaultLangConfig is always
                                // true.
                                MultiLanguage languageAnnotation = f.getAnnotation(MultiLanguage.class);
                                if (languageAnnotation != null) {
                                    tablefield = languageAnnotation.tablefield();
                                }
                                Map<String, Object> otherParamsMap = Maps.newHashMap();
                                otherParamsMap.put("useDefaultLangConfig", true);
                                if (languageAnnotation != null && languageAnnotation.itemType() != WeaFormItemType.LOCALE) {
                                    otherParamsMap.put("filedType", languageAnnotation.itemType().name());
                                }
                                weaFormItem.setOtherParams(otherParamsMap);
                                break;
                            case INPUTNUMBER:
                                // 设置数字组件
                                if (itemAnnotation.needNumberSetting()) {
                                    Map<String, Object> numberOtherParamsMap = Maps.newHashMap();
                                    numberOtherParamsMap.put("max", itemAnnotation.max());
                                    numberOtherParamsMap.put("min", itemAnnotation.min());
                                    numberOtherParamsMap.put("precision", itemAnnotation.precision());
                                    weaFormItem.setOtherParams(numberOtherParamsMap);
                                }

                                break;
                            default:
                                break;
                        }

                        // 设置options
                        Class<? extends BaseEnum> optionsEnum = Arrays.stream(itemAnnotation.optionsEnum()).findFirst().orElse(null);
                        if (StringUtils.isNotEmpty(itemAnnotation.options())) {
                            // 获取需求控制的页面元素
                            Method declaredMethod = clazz.getDeclaredMethod(itemAnnotation.options().replaceAll("\\(", "").replaceAll("\\)", ""));
                            declaredMethod.setAccessible(true);
                            Object options = declaredMethod.invoke(t);
                            // The class of the first element decides the target: WeaFormOption
                            // lists go to the item, and TypesBrowserOption lists go to the item's
                            // types browser bean. An empty list, a non-list result or any other
                            // element type leaves options unset.
                            if (options instanceof List) {
                                List optionsTemp = (List) options;
                                if (CollectionUtils.isNotEmpty(optionsTemp)) {
                                    Object temp = optionsTemp.get(0);
                                    if (temp instanceof WeaFormOption) {
                                        weaFormItem.setOptions((List) options);
                                    } else if (temp instanceof TypesBrowserOption) {
                                        weaFormItem.getTypesBrowserBean().setOptions((List) options);
                                    }
                                }
                            }

                        } else if (optionsEnum != null) {
                            // 默认使用枚举类中的name作为获取option的属性,这一点可以设置属性名
                            Method method = null;
                            if (StringUtils.isNotEmpty(itemAnnotation.optionsEnumMethod())) {
                                method = optionsEnum.getMethod(itemAnnotation.optionsEnumMethod());
                            } else {
                                method = optionsEnum.getMethod("name");
                            }
                            BaseEnum[] enumConstants = optionsEnum.getEnumConstants();
                            List<WeaFormOption> options = Lists.newArrayListWithExpectedSize(enumConstants.length);
                            for (BaseEnum enumConstant : enumConstants) {
                                Object value = method.invoke(enumConstant);
                                options.add(new WeaFormOption(value.toString(), I18nUtil.getI18nLabel(tenantKey, employeeId, enumConstant.getLabelId().intValue(), enumConstant.getDefaultLabel())));
                            }
                            weaFormItem.setOptions(options);
                        }
                        // item放到表单格
                        weaForm.getItems().put(StringUtils.isEmpty(itemAnnotation.name()) ? f.getName() : itemAnnotation.name(), weaFormItem);
                    }

                    // 开始生成form的分层信息　weaFormLayout
                    List<String> items = Arrays.stream(formAnnotation.items()).map(FormItem::name).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
                    // 兼容单一结构
                    if (CollectionUtils.isEmpty(items)) {
                        items = Lists.newArrayList(f.getName());
                    }
                    WeaFormLayout weaFormLayout = new WeaFormLayout(f.getName(), I18nUtil.getI18nLabel(tenantKey, employeeId, formAnnotation.labelId(), formAnnotation.label()), items.toArray(new String[items.size()]));
                    // 是否隐藏
                    weaFormLayout.setHide(formAnnotation.hide());
                    // 标题宽度
                    weaFormLayout.setLabelSpan(formAnnotation.labelSpan());
                    // group
                    weaFormLayout.setGroupId(formAnnotation.group());
                    // 针对formLayout的otherParams
                    Map<String, Object> otherParamsMap = Maps.newHashMap();
                    // The tip uses the two-argument label lookup, which takes no tenant or
                    // employee.
                    otherParamsMap.put("helpfulTip", I18nUtil.getI18nLabel(formAnnotation.tipLabel(), formAnnotation.tip()));
                    weaFormLayout.setOtherParams(otherParamsMap);
                    // Layouts are grouped by the Form layout key, falling back to the field name.
                    // For example, two fields with layout "base" share one inner list in field
                    // order, while a field without a layout key gets its own list.
                    List<WeaFormLayout> weaFormLayouts = layoutMap.computeIfAbsent(StringUtils.isEmpty(formAnnotation.layout()) ? f.getName() : formAnnotation.layout(), e -> Lists.newArrayList());
                    weaFormLayouts.add(weaFormLayout);
                }
            }

            weaForm.getLayout().addAll(layoutMap.values());
            weaForm.getGroups().addAll(groups);

            return weaForm;
        } catch (Exception e) {
            logger.error("转换成表单数据格式化失败：{}", e.getMessage(), e);
        }
        return null;
    }

    /**
     * 转化成WeaSearchCondition
     *
     * @param clazz
     * @param source
     * @return
     */
    public WeaSearchCondition buildCondition(Class<T> clazz, Object source) {
        // Passes no conditionId, so the condition gets a random UUID.
        return this.buildCondition(clazz, source, null);
    }

    /**
     * 转化成WeaSearchCondition
     *
     * @param clazz
     * @param source
     * @return
     */
    public WeaSearchCondition buildCondition(Class<T> clazz, Object source, String conditionId) {
        // Builds a search condition from SearchCondition annotations on fields declared directly
        // in clazz, skipping those marked ignore. Unlike buildForm, source is not replaced when
        // null; the resulting exception is caught and null is returned after logging. An empty or
        // null conditionId is replaced by a random UUID.
        try {
            T t = source.getClass().equals(clazz) ? (T) source : null;
            if (t == null) {
                t = clazz.newInstance();
                BeanUtils.copyProperties(source, t);
            }
            Long employeeId = UserContext.getCurrentEmployeeId();
            String tenantKey = TenantContext.getCurrentTenantKey();

            WeaSearchConditionWapper weaSearchCondition = new WeaSearchConditionWapper(StringUtils.isEmpty(conditionId) ? UUID.randomUUID().toString() : conditionId);

            List<WeaSearchConditionLayout> otherLayouts = Lists.newArrayListWithExpectedSize(2);
            List<WeaSearchConditionLayout> commonLayouts = Lists.newArrayListWithExpectedSize(2);
            List<String> quickSearchKeys = Lists.newArrayList();

            // 模块
            String module = "pageDemo";

            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field f : declaredFields) {
                if (f.isAnnotationPresent(SearchCondition.class)) {
                    SearchCondition conditionAnnotation = f.getAnnotation(SearchCondition.class);
                    if (conditionAnnotation.ignore()) {
                        continue;
                    }

                    SearchConditionItem[] items = conditionAnnotation.items();
                    for (SearchConditionItem itemAnnotation : items) {
                        WeaSearchConditionItem weaSearchConditionItem = new WeaSearchConditionItem(itemAnnotation.itemType());
                        // 统一处理不同的itemType
                        switch (itemAnnotation.itemType()) {
                            case BROWSER:
                                WeaBrowserBean weaBrowserBean = new WeaBrowserBean(itemAnnotation.browserModule(), itemAnnotation.browserType());
                                weaBrowserBean.setMultiple(itemAnnotation.browserMultiple());
                                weaSearchConditionItem.setBrowserBean(weaBrowserBean);
                                break;
                            case TYPESBROWSER:
                                WeaTypesBrowserBean weaTypesBrowserBean = new WeaTypesBrowserBean(itemAnnotation.browserModule(), itemAnnotation.browserType());
                                weaTypesBrowserBean.setMultiple(itemAnnotation.browserMultiple());
                                weaSearchConditionItem.setTypesBrowserBean(weaTypesBrowserBean);
                                break;
                            default:
                                break;
                        }

                        // 时间选择器区间设置
                        if (itemAnnotation.itemType() == WeaSearchConditionItemType.DATEPICKER && itemAnnotation.isRange()) {
                            Map<String, Object> otherParams = new HashMap<>();
                            otherParams.put("isRange", true);
                            weaSearchConditionItem.setOtherParams(otherParams);
                        }

                        // 设置options
                        Class<? extends BaseEnum> optionsEnum = Arrays.stream(itemAnnotation.optionsEnum()).findFirst().orElse(null);
                        // Same method lookup rules as in buildForm: a no-argument method declared
                        // on clazz, parentheses stripped, invoked on t.
                        if (StringUtils.isNotEmpty(itemAnnotation.options())) {
                            // 获取需求控制的页面元素
                            Method declaredMethod = clazz.getDeclaredMethod(itemAnnotation.options().replaceAll("\\(", "").replaceAll("\\)", ""));
                            declaredMethod.setAccessible(true);
                            Object options = declaredMethod.invoke(t);
                            if (options instanceof List) {
                                List optionsTemp = (List) options;
                                if (CollectionUtils.isNotEmpty(optionsTemp)) {
                                    Object temp = optionsTemp.get(0);
                                    if (temp instanceof WeaSearchConditionOption) {
                                        weaSearchConditionItem.setOptions((List) options);
                                    } else if (temp instanceof TypesBrowserOption) {
                                        weaSearchConditionItem.getTypesBrowserBean().setOptions((List) options);
                                    }
                                }
                            }
                        } else if (optionsEnum != null) {
                            BaseEnum[] enumConstants = optionsEnum.getEnumConstants();
                            List<WeaSearchConditionOption> options = Lists.newArrayListWithExpectedSize(enumConstants.length);
                            for (BaseEnum enumConstant : enumConstants) {
                                options.add(new WeaSearchConditionOption(enumConstant.name(), I18nUtil.getI18nLabel(tenantKey, employeeId, enumConstant.getLabelId().intValue(), enumConstant.getDefaultLabel())));
                            }
                            weaSearchConditionItem.setOptions(options);
                        }
                        // Items are keyed by name exactly, with no field-name fallback; a repeated
                        // name replaces the earlier item.
                        weaSearchCondition.getItems().put(itemAnnotation.name(), weaSearchConditionItem);
                    }


                    // 按照groupId 分组字段
                    Map<String, List<SearchConditionItem>> itemMapByGroupId = Lists.newArrayList(items).stream().collect(Collectors.groupingBy(SearchConditionItem::groupId));
                    itemMapByGroupId.forEach((k, v) -> {
                        WeaSearchConditionLayout weaSearchConditionLayout = new WeaSearchConditionLayout(f.getName(),
                                I18nUtil.getI18nLabel(tenantKey, employeeId, conditionAnnotation.labelId(), conditionAnnotation.label()),
                                k,
                                v.stream().map(SearchConditionItem::name).collect(Collectors.toList()).toArray(new String[v.size()]));

                        weaSearchConditionLayout.setLabelSpan(conditionAnnotation.labelSpan());
                        weaSearchConditionLayout.setNeedQuickSearch(conditionAnnotation.needQuickSearch());

                        // Only commonGroup and otherGroup layouts are placed; layouts with any
                        // other groupId are not added. Each kind is buffered and emitted as a row
                        // of two. For example, three successive commonGroup layouts give a row of
                        // two here and a row of one after the loop.
                        if (StringUtils.equals(k, "commonGroup")) {
                            commonLayouts.add(weaSearchConditionLayout);
                            if (commonLayouts.size() == 2) {
                                // A copy is added because the buffer is cleared and reused right
                                // after.
                                weaSearchCondition.getLayout().add(new ArrayList(commonLayouts));
                                commonLayouts.clear();
                            }
                        }

                        if (StringUtils.equals(k, "otherGroup")) {
                            otherLayouts.add(weaSearchConditionLayout);
                            if (otherLayouts.size() == 2) {
                                weaSearchCondition.getLayout().add(new ArrayList(otherLayouts));
                                otherLayouts.clear();
                            }
                        }
                    });

                    // Non-empty quick search keys are joined with commas in field order, e.g. name
                    // and code give "name,code".
                    if (StringUtils.isNotEmpty(conditionAnnotation.quickSearchKey())) {
                        quickSearchKeys.add(conditionAnnotation.quickSearchKey());
                    }
                }
            }
            weaSearchCondition.setModule(module);
            weaSearchCondition.setQuickSearchKey(StringUtils.join(quickSearchKeys.toArray(), ","));
            // Leftover single layouts are appended as final rows, the common one before the other.
            if (CollectionUtils.isNotEmpty(commonLayouts)) {
                weaSearchCondition.getLayout().add(new ArrayList(commonLayouts));
            }
            if (CollectionUtils.isNotEmpty(otherLayouts)) {
                weaSearchCondition.getLayout().add(new ArrayList(otherLayouts));
            }

            return weaSearchCondition;
        } catch (Exception e) {
            logger.error("前后端组件数据格式化失败：{}", e.getMessage(), e);
        }
        return null;
    }


}
