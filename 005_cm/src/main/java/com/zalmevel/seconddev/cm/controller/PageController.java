/*
 * Serves the REST endpoints that build UI structures for a customer-management front end.
 * listCustomerOperateRecord pages operation-log rows from CusOperateRecLogService into a WeaTable.
 * checkBoxForE10License turns the module catalog from E10LicenseUtil, plus the active rows of
 * uf_E10FBGL, into a checkbox form. getFuncids filters uf_CE_NonstandardFunction rows by the
 * customer's system and patch version names and several per-customer flags, producing a checkbox
 * form laid out three to a row. The injected helpers are the only shared state and each request
 * builds its own table or form, so calls need no particular order.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.license.E10LicenseUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.CusOperateRecLogService;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.HttpUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 页面交互
 */
@RestController
@RequestMapping("/api/secondev/cm/page")
@WeaPermission(publicPermission = true)
public class PageController  {

    private final Logger logger = LoggerFactory.getLogger(PageController.class);

    /**
     * Supplies the paged operation-log records that listCustomerOperateRecord copies into its
     * table.
     */
    @Autowired
    CusOperateRecLogService cusOperateRecLogService;


    /**
     * Source of the module catalog map whose list keys checkBoxForE10License turns into form
     * sections.
     */
    @Autowired
    E10LicenseUtil e10LicenseUtil;

    /**
     * Runs the lookups in getSPath, checkBoxForE10License and getFuncids; the callers treat a null
     * from ebQueryOne as no matching row.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * Maps a customer's upgrade path to extra request parameters, which getFuncids merges into its
     * version query.
     */
    @Autowired
    HisPathUtil hisPathUtil;

    /**
     * Translates the currentSV id in getFuncids into the version name used in its range
     * comparison.
     */
    @Autowired
    SysVersionCominfo sysVersionCominfo;

    /**
     * Translates the currentPV id in getFuncids into the patch name used in its range comparison.
     */
    @Autowired
    PatchVersionCominfo patchVersionCominfo;


    /**
     * Builds a paged table of customer operation-log records for the current user's tenant, using
     * the current and pageSize request parameters, and returns it wrapped in WeaResult.
     */
    @GetMapping("/listCustomerOperateRecord")
    public WeaResult listCustomerOperateRecord(@RequestParam Map<String, Object> params) {
        try {
            logger.info("listCustomerOperateRecordparams:{}", params);
            // The cast assumes the logged-in user is a SimpleEmployee; a different type throws and
            // ends in the generic fail result below.
            SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();

            WeaTable weaTable = new WeaTable();
            //设置tableUid，保证整个对象唯一
            weaTable.setPageUid("uf_CE_CustomerUpdateOperateLog");

            // The first column is bound to id and has an empty second argument, unlike the
            // labelled data columns after it, which each pass a header, a field and a width.
            weaTable.getColumns().add(new WeaTableColumn("id", "", "3%", "", Boolean.TRUE));
            weaTable.getColumns().add(new WeaTableColumn("操作人", "operatorId", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("操作日期", "operateDate", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("操作时间", "operateTime", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("操作类型", "operateType", "35%"));
            weaTable.getColumns().add(new WeaTableColumn("客户端地址", "operatorIp", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("升级包", "docId", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("baseId", "baseId", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("状态", "status", "10%"));

            String num = Util.null2String(params.get("current"));
            String size = Util.null2String(params.get("pageSize"));
            // Util.getLongValue gets 1L as its second argument, so a missing or empty current or
            // pageSize comes in as page 1 or size 1 rather than failing, e.g. current="3",
            // pageSize="" gives page 3 of size 1.
            Long pageNum = Util.getLongValue(num, 1L);
            Long pageSize = Util.getLongValue(size, 1L);

            Page page = weaTable.getPage(pageNum,pageSize);

            page.setSearchCount(true);
            // current is parsed a second time as an int and applied only when positive, so zero or
            // a negative value keeps whatever getPage set.
            int current = Util.getIntValue(Util.null2String(params.get("current")));
            if(current>0){
                page.setCurrent(current);
            }
            // Only a positive size overrides the page; zero or a negative pageSize leaves the size
            // that getPage assigned.
            if(pageSize>0){
                page.setSize(pageSize);
            }

            List<Long> orgIds = new ArrayList<>();

            String tenantKey4Im = simpleEmployee.getTenantKey4Im();

            // The request map itself is changed here: orgId is set to an empty list before the
            // whole map is passed on as the service's filter parameters.
            params.put("orgId",orgIds);
            // The second argument is passed as null; the tenant key taken from the current user
            // scopes the query, and the returned Page's records become the table rows.
            Page datals = cusOperateRecLogService.listRecords(page,null,params,tenantKey4Im);

            List dataLst = datals.getRecords();
            //设置数据源
            weaTable.setDisplayData(dataLst);
            // The table reports the requested page number and size, not any values the service may
            // have changed on the Page.
            weaTable.setCurrent(pageNum);
            weaTable.setPageSize(pageSize);
            weaTable.setModule("cm");
            return WeaResult.success(weaTable);
        } catch (Exception e) {
            // Any failure while building the table, including the cast and the service call, is
            // logged and turned into a generic error result instead of propagating.
            logger.error("e", e);
            return WeaResult.fail(WeaResultCodeEnum.ERROR);
        }

    }

    @GetMapping(value = "/listRelated865")
    public WeaResult listRelated865(long customerId){
        // customerId is accepted but not read; the response is always a success wrapping an empty
        // map.
        Map<String, Object> map = new HashMap<>();
        return WeaResult.success(map);
    }

    /**
     * 联动勾选移动端License
     * @param paramMap
     * @return
     */
    @GetMapping(value = "/checkBoxForMobileLicense")
    public WeaResult checkBoxForMobileLicense(@RequestParam Map<String, Object> paramMap){
        // The request parameters are logged and returned unchanged as the success payload.
        logger.info("paramMap:{}",paramMap);
        return WeaResult.success(paramMap);
    }

    @GetMapping("/getSPath")
    public String getSPath(@RequestParam Long customerId){
        logger.info("customerId:{}", customerId);
        // Matches only rows not flagged deleted by either deleted1 or is_delete and with a
        // non-empty svnpath1; customerId is bound as a parameter, not concatenated.
        String sql = "select svnpath1 from uf_CE_CustomerSystemRecord where (deleted1 = 0 or deleted1 is null) and is_delete = 0 and svnpath1 <>'' and svnpath1 is not null and customerId1 = ?";
        logger.info("getSpath sql:{}", sql);
        Map<String, Object> result = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
        JSONObject jsonObject = new JSONObject();
        // When no row matches, svnAddress is an empty string rather than missing, so the JSON
        // shape stays the same either way.
        if(result != null) {
            jsonObject.put("svnAddress", result.get("svnpath1"));
        } else {
            logger.info("未找到数据：customerId:{}, sql:{}", customerId, sql);
            jsonObject.put("svnAddress", "");
        }
        return jsonObject.toString();
    }
    
    /**
     * 客户系统建档-授权申请
     * 联动勾选E10框架协议
     * @param paramMap
     * @return
     */
    @GetMapping(value = "/checkBoxForE10License")
    public WeaResult checkBoxForE10License(@RequestParam Map<String, Object> paramMap) {
        // The form is filled in place step by step; if any step throws, the outer catch only logs,
        // and the partly built form is still returned as a success.
        WeaForm weaForm = new WeaForm();
        try {
            logger.info("paramMap:{}", paramMap);
            // An absent optionUuid becomes an empty string, which skips the saved-selection lookup
            // below.
            String optionUuid = Util.null2String(paramMap.get("optionUuid"));


            // Items and layout are the form's own collections and are changed in place: items maps
            // field keys to inputs, and each inner layout list is one rendered row.
            Map<String, WeaFormItem> formItemMap = weaForm.getItems();
            List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();

            //基础信息
            WeaFormItem inputNumberWeaFormItem = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
            // These numeric inputs, like tenantType, selectAll and the default account fields
            // below, are registered only as items and get no layout row.
            formItemMap.put("supplierNum",inputNumberWeaFormItem);
            formItemMap.put("pcUserTotal",new WeaFormItem(WeaFormItemType.INPUTNUMBER));
            formItemMap.put("mobileUserTotal",new WeaFormItem(WeaFormItemType.INPUTNUMBER));

            //租户类型
            WeaFormLayout tenantTypeFormLayout = new  WeaFormLayout("tenantType","租户类型",new String[]{"tenantType"});
            // Tenant type is a select whose option values are "0" and "1", the same codes as the
            // tenantType default below.
            WeaFormItem tenantTypeFormItem = new WeaFormItem(WeaFormItemType.SELECT);
            List<WeaFormOption> options = new ArrayList<>();
            options.add(new WeaFormOption("0","单租户"));
            options.add(new WeaFormOption("1","多租户"));
            tenantTypeFormItem.setOptions(options);
            formItemMap.put("tenantType",tenantTypeFormItem);

            formItemMap.put("tenantCount",new WeaFormItem(WeaFormItemType.INPUTNUMBER));

            //全选
            WeaFormItem selectAllFI = new WeaFormItem(WeaFormItemType.CHECKBOX);
            formItemMap.put("selectAll",selectAllFI);


            //PC端默认用户数
            WeaFormLayout defaultPcUserAccountFL = new WeaFormLayout("defaultPcUserAccount","PC默认用户数",new String[]{"defaultPcUserAccount"});
            WeaFormItem defaultPcUserAccountFI = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
            formItemMap.put("defaultPcUserAccount",defaultPcUserAccountFI);

            //移动端默认用户数
            WeaFormLayout defaultMobileUserAccountFL = new WeaFormLayout("defaultMobileUserAccount","移动端默认用户数",new String[]{"defaultMobileUserAccount"});
            WeaFormItem defaultMobileUserAccountFI = new WeaFormItem(WeaFormItemType.INPUTNUMBER);
            formItemMap.put("defaultMobileUserAccount",defaultMobileUserAccountFI);


            // The casts below assume the catalog map holds these keys with these types; a missing
            // publicModuleList or subModuleListMap makes a later loop throw, which ends the form
            // at that point.
            Map<String, Object> moduleInfoMap = e10LicenseUtil.anayE10Module();

            List<Map<String,String>> baseCoreModuleList = (List<Map<String,String>>)moduleInfoMap.get("baseCoreModuleList");//基础与核心模块
            List<Map<String,String>> optionalModuleList = (List<Map<String,String>>)moduleInfoMap.get("optionalModuleList");//可选模块
            List<Map<String,String>> publicModuleList = (List<Map<String,String>>)moduleInfoMap.get("publicModuleList");//公共模块
            Map<String,Set<String>> moduleDependencyMap = (Map<String,Set<String>>)moduleInfoMap.get("moduleDependencyMap");//模块依赖关系
            String moduleDependencyMapStr = JSON.toJSONString(moduleDependencyMap);
            List<String> defaultModuleList = (List<String>)moduleInfoMap.get("defaultModuleList");
            String defaultModuleStr = StringUtils.join(defaultModuleList, ",");

            Map<String,List<Map<String,String>>> subModuleListMap =(Map<String,List<Map<String,String>>>) moduleInfoMap.get("subModuleListMap");


            List<String> publicModuleIdList = new ArrayList<>();


            //1.已选许可信息
            String tenantCount = "1";
            String tenantType = "0";
            String moduleIds = "0";
            String fbIds = "0";
            String pcUserTotal = "0";
            String mobileUserTotal = "0";
            String supplierNum = "0";


            // A failed lookup of the saved selection is only logged, so building the form
            // continues with the defaults above.
            try{
                if(!optionUuid.equals("")){
                    // The uuid is passed through SecurityUtil.ecodeForSql before it is placed
                    // inside the quoted literal, because this query is built by concatenation.
                    String querySql = "SELECT params FROM uf_e10_license_param where uuid =  '" + SecurityUtil.ecodeForSql(optionUuid) + "'";
                    Map<String,Object> params = cmDataQueryUtil.ebQueryOne(querySql);
                    if(params !=null){
                        String param = (String)params.get("params");
                        if(StringUtils.isNotBlank(param)){
                            com.zalmevel.common.security.json.JSONObject paramsJson = com.zalmevel.common.security.json.JSONObject.fromObject(param);

                        }
                    }
                }


            }catch(Exception e){
                logger.error("查询已选模块失败,uuid = {}", optionUuid,e);
            }

            Set<String> currSelectedModuleSet = new HashSet<String>(Arrays.asList(moduleIds.split(",")));


            for(Map<String,String> publicModuleMap : publicModuleList){
                publicModuleIdList.add(publicModuleMap.get("id"));
            }


            // Only the three module-list keys produce sections; the other catalog entries are
            // skipped by continue, and the section order is the order in which moduleInfoMap's
            // keySet iterates.
            for(String key : moduleInfoMap.keySet()){
                String label = "";
                boolean selected = false ;
                boolean readonly = false;
                // Base and core modules are forced on: their checkboxes are read-only and preset
                // to true further down.
                if(StringUtils.equals(key,"baseCoreModuleList")){
                    selected = true;
                    readonly = true;
                    label = "基础/核心";
                }else if(StringUtils.equals(key,"optionalModuleList")){
                    label = "可选业务";
                }else if(StringUtils.equals(key,"publicModuleList")){
                    label = "公共模块";
                }else{
                    continue;
                }

                List<WeaFormLayout> layouts = new ArrayList<WeaFormLayout>();
                // Each section starts with a header row keyed by the catalog key; it carries a
                // label and a single empty field name.
                layouts.add(new  WeaFormLayout(key,label,new String[]{""}));
                layoutsList.add(layouts);

                List<Map<String,String>> moduleMapList = (List<Map<String,String>>)moduleInfoMap.get(key);
                List<Map<String,String>> moduleMapList2 = new ArrayList<Map<String,String>>();
                //处理子模块，子模块都拼在父模块后面
                for(Map<String,String> moduleMap : moduleMapList){
                    String id = moduleMap.get("id");
                    moduleMapList2.add(moduleMap);
                    List<Map<String,String>> subModuleList = subModuleListMap.get(id);
                    if(subModuleList!=null){
                        moduleMapList2.addAll(subModuleList);
                    }
                }

                // Each remaining module gets one row of three fields keyed by its id: the checkbox
                // m_<id>, then pcUserAccount_<id> and mobileUserAccount_<id>.
                for(Map<String,String> moduleMap : moduleMapList2){
                    String id = moduleMap.get("id");
                    String name = moduleMap.get("mkmc");

                    String sjmk = moduleMap.get("sjmk");
                    String sfykzyhs = Util.null2String(moduleMap.get("sfykzyhs"));
                    String sfyxsq = Util.null2String(moduleMap.get("sfyxsq"));
                    // Modules whose sfyxsq is exactly "1" get no row; a missing value becomes ""
                    // through null2String and keeps the module.
                    if(StringUtils.equals(sfyxsq,"1")){//是否允许申请 是：不显示
                        continue;
                    }

                    String sflxxh = Util.null2String(moduleMap.get("mklx"));//License类型
                    String sfmrcg =  Util.null2String(moduleMap.get("sfmrcg"));//是默认采购

                    boolean isSubModule = !(StringUtils.isBlank(sjmk));


                    boolean isParentModule = subModuleListMap.containsKey(id);//当前模块是否有子模块

                    boolean needInputUserCount = !StringUtils.equals(sfykzyhs,"1");
                    
                    WeaFormItem moduleNameFormItem = new WeaFormItem(WeaFormItemType.CHECKBOX);

                    moduleNameFormItem.setReadOnly(readonly);

                    // Read-only modules are marked checked both on the item and in the form data
                    // under m_<id>, so the front end shows them already selected.
                    if(readonly){
                        moduleNameFormItem.setValue(true);
                        weaForm.getData().put("m_"+id,true);
                    }

                    // Field keys derive only from the module id, so a repeated id overwrites the
                    // earlier items while still adding another layout row.
                    String pcUserAccountId = "pcUserAccount_"+id;
                    String mobileUserAccountID = "mobileUserAccount_"+id;


                    List<WeaFormLayout> layouts2 = new ArrayList<WeaFormLayout>();
                    WeaFormLayout moduleLayOut = new WeaFormLayout("m_"+id,name,new String[]{"m_"+id});
                    WeaFormLayout pcUserAccountLayout = new WeaFormLayout(pcUserAccountId,"PC授权用户数",new String[]{pcUserAccountId});
                    WeaFormLayout mobileUserAccountLayout = new WeaFormLayout(mobileUserAccountID,"移动端授权用户数",new String[]{mobileUserAccountID});

                    layouts2.add(moduleLayOut);
                    layouts2.add(pcUserAccountLayout);
                    layouts2.add(mobileUserAccountLayout);
                    layoutsList.add(layouts2);

                    formItemMap.put("m_"+id,moduleNameFormItem);
                    formItemMap.put(pcUserAccountId,new WeaFormItem(WeaFormItemType.INPUTNUMBER));
                    formItemMap.put(mobileUserAccountID,new WeaFormItem(WeaFormItemType.INPUTNUMBER));


                }

            }

            //全选非标
            List<WeaFormLayout> layouts = new ArrayList<WeaFormLayout>();
            // A header row with a select-all checkbox starts the nonstandard-item section that
            // follows.
            layouts.add(new  WeaFormLayout("selectFbAll","采购非标",new String[]{"selectFbAll"}));
            layoutsList.add(layouts);
            formItemMap.put("selectFbAll",new WeaFormItem(WeaFormItemType.CHECKBOX));

            List<WeaFormLayout> fbLayouts = null;
            // Only rows with zt = 0 of uf_E10FBGL become checkboxes, keyed fb_<id> and labelled
            // with fbmc.
            String sql = "select id,szmk,fbmc from uf_E10FBGL where zt = 0 ";
            List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql);
            int counter = 0;
            for (Map<String, Object> map : maps){
                // Appending "" before null2String turns a null column into the text "null", so a
                // missing id or name shows up as that word rather than as empty.
                String id = Util.null2String(map.get("id") + "");
                String fbmc = Util.null2String(map.get("fbmc") + "");
                WeaFormLayout weaFormLayout = new WeaFormLayout("fb_" + id, fbmc, new String[]{"fb_" + id});
                WeaFormItem moduleNameFormItem = new WeaFormItem(WeaFormItemType.CHECKBOX);
                formItemMap.put("fb_"+id,moduleNameFormItem);

                //每行放三个
                boolean isCreate = counter % 3 == 0;
                // A new row starts whenever counter is a multiple of three, so seven entries give
                // rows of 3, 3 and 1; fbLayouts is always set on the first pass because counter
                // starts at 0.
                if(isCreate){
                    fbLayouts = new ArrayList<WeaFormLayout>();
                    layoutsList.add(fbLayouts);
                }
                fbLayouts.add(weaFormLayout);
                counter++;
            }

        } catch (Exception e) {
            // Errors are logged at info level and the request still returns success with whatever
            // parts of the form were already built.
            logger.info("===e:{}", e);
        }

        return WeaResult.success(weaForm);
    }

    /**
     * 重点功能交付页签
     * @param funcids
     * @param currentSV
     * @param currentPV
     * @param customerId
     * @param xmsx 项目类型
     * @param zzyhbh 最终用户编号
     * @return
     */
    @GetMapping(value = "/getFuncids")
    public WeaResult getFuncids(String funcids,String currentSV,String currentPV,String customerId,String xmsx,String zzyhbh) {
        // Builds the checkbox form of nonstandard functions that match the customer's current
        // system and patch version, hiding entries based on the project type xmsx, the installed
        // mobile version, earlier imports and the rpamk value; all parameters come unannotated
        // from the query string.
        WeaForm weaForm = new WeaForm();
        try {
            String localurl = CmConstants.localpublicurl;
            String rpamk="";
            // rpamk is read from formtable_main_314 by end-user number; if the query throws, it
            // stays empty, and that later hides the items with e9_id 178 and 179.
            if(StringUtils.isNotBlank(zzyhbh)){
                String querySql = "SELECT rpamk,cpgmmk FROM formtable_main_314 WHERE khbh = '"+ SecurityUtil.ecodeForSql(zzyhbh)+"'";
                try{
                    Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(querySql);
                    if(map1 != null){
                        rpamk = Util.null2String(map1.get("rpamk"));
                    }
                }catch (Exception e) {
                    logger.error("formtable_main_314表不存在");
                }
            }

            //客户发版中 判断是否存在EMobile6（完整包）
            String sql = "SELECT * FROM uf_CE_CustomerUpdateOperate WHERE customerId1 = ? AND status = 1 AND updateContent LIKE '%EMobile6（完整包）%'";
            // An active (status 1) update operation whose content mentions the version-6 full
            // package marks that package as already delivered by setting isShow025.
            Map<String,Object> map2 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});

            boolean isShow025 = false ;
            if(map2!=null){isShow025 = true;}

            boolean showEM5UpgradePackage = false;

            //客户系统建档 获取客户已安装的Emobile版本
            sql = "SELECT t.upgradePath1 upgradePath FROM uf_CE_CustomerSystemRecord t where  (t.deleted1 = 0 or t.deleted1 is null) and t.is_delete = 0 and customerId1 = ?";
            // The customer's upgradePath comes from the non-deleted system record; with no record
            // it stays empty and the version probe is skipped.
            Map<String,Object> map4 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});

            String upgradePath  = "";
            if(map4!=null){upgradePath = Util.null2String(map4.get("upgradePath"));}

            double emobileVersion = 0.0;
            logger.info("isShow025:{}",isShow025);
            // The installed version is probed over HTTP only when isShow025 is still false and an
            // upgrade path exists; the POST sends upgradePath, operation=GetVersion and any extra
            // entries from hisPathUtil.
            if(!isShow025 && upgradePath.length() > 0){

                String version="";
                Map<String, Object> params = new HashMap<>();
                params.put("upgradePath", upgradePath);
                params.put("operation","GetVersion");
                Map<String, String> hisPathMap = hisPathUtil.getHisEnvPathByUpgradePath(upgradePath);
                if (hisPathMap != null) {
                    params.putAll(hisPathMap);
                }
                logger.info("cmsampleuser:{}", JSON.toJSONString(params));
                String msg = Util.null2String(HttpUtil.sendPost(localurl + "/apply/cs/GetDataInfo.jsp", params));
                logger.info("cmmsg:{}", JSON.toJSONString(msg));
                // An empty reply leaves version empty and no flags change; a reply that is not
                // JSON throws from org.json and ends in the outer catch with an empty form.
                if (msg.length() > 0) {
                    org.json.JSONObject json = new org.json.JSONObject(msg);
                    version = Util.null2String(json.get("version"));
                }
                if(!version.equals("")){
                    double v = Util.getDoubleValue(version);
                    emobileVersion = v;
                    // Version bands: from 5.0 up to but not including 6.0 sets
                    // showEM5UpgradePackage, 6.0 or above sets isShow025, and below 5.0 sets
                    // neither, e.g. 5.5 gives the first and 6.1 the second.
                    if(6.0 > v && v >=5.0){
                        showEM5UpgradePackage = true;
                    }else if(v >= 6.0){
                        isShow025 = true;
                    }
                }
            }

            boolean isShow048 = false;

            boolean isCtrl048 = false;
            // The two test customer ids never get the item gated by isShowXiaoE; any other
            // customer loses it once a row exists for it in uf_easst_log.
            boolean isTestCustomer = Util.getLongValue(customerId) == CmConstants.e8test_customerId || Util.getLongValue(customerId) == CmConstants.e9test_customerId;
            boolean isShowXiaoE = !isTestCustomer;
            if (isShowXiaoE) {
                //该客户已经导入过小e数据了，就不要进行交付了
                sql = "select 1 from uf_easst_log where customerid = ? ";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                if(map != null) {
                    isShowXiaoE = false;
                }
            }

            // The names are resolved before currentSV is checked; an empty currentSV then returns
            // null as the response body instead of a WeaResult.
            String currentSVName = sysVersionCominfo.getName(currentSV);
            String currentPVName = patchVersionCominfo.getName(currentPV);
            logger.info("currentSVName:{},currentPVName:{}",currentSVName,currentPVName);
            if(currentSV.equals("")){
                return null;
            }

            // When the patch name is "无", it is replaced by name1 from the row that ebQueryOne
            // returns for the ascending list of that system version's patches; with no row it
            // stays "无".
            if(currentPVName.equals("无")){
                sql = "SELECT  name1 name FROM uf_CE_PatchVersion WHERE sysVersionId = ? ORDER BY name1 ASC";
                logger.info("sampleusersql:{}",sql);
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{currentSV});
                if(map!=null){
                    currentPVName = Util.null2String(map.get("name"));
                }
            }


            // Both names are escaped with SecurityUtil.ecodeForSql because they are placed inside
            // quoted literals in the range query.
            String svNameForSql = SecurityUtil.ecodeForSql(currentSVName);
            String pvNameForSql = SecurityUtil.ecodeForSql(currentPVName);
            // A function applies when the system name lies between lowSV and highSV and the patch
            // name between lowPV and highPV, with the database comparing names as strings; a blank
            // or missing bound leaves that side open, e.g. patch "2205" with low "2201" and no
            // high passes. Rows with versionDesc 3 are excluded, and results are sorted by number.
            sql = "SELECT  t.id,t.number ,t.NAME1 name,t.description,t.versionDesc,t.e9_id FROM    uf_CE_NonstandardFunction t         LEFT JOIN uf_CE_SysVersion t2 ON t.lowSV = t2.id         LEFT JOIN uf_CE_PatchVersion t3 ON t.lowPV = t3.id         LEFT JOIN uf_CE_SysVersion t4 ON t.highSV = t4.id         LEFT JOIN uf_CE_PatchVersion t5 ON t.highPV = t5.id WHERE   ( '" + svNameForSql + "' >= t2.name1               OR t2.name1 = ''               OR t2.name1 IS NULL             )         AND ( '" + svNameForSql + "' <= t4.name1               OR t4.name1 = ''               OR t4.name1 IS NULL             )         AND ( '" + pvNameForSql + "' >= t3.name1               OR t3.name1 = ''               OR t3.name1 IS NULL             )         AND ( '" + pvNameForSql + "' <= t5.name1               OR t5.name1 = ''               OR t5.name1 IS NULL             ) AND (t.versionDesc <> 3 OR t.versionDesc IS NULL OR t.versionDesc = '') ORDER BY number";
            logger.info("sql=:{}", sql);
            List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);

            Map<String, WeaFormItem> formItemMap = weaForm.getItems();
            List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
            List<WeaFormLayout> fbLayouts = null;
            int counter = 0;
            for (Map<String, Object> map : mapList) {
                String id = Util.null2String(map.get("id"));
                String e9Id = Util.null2String(map.get("e9_id"));

                // The item with e9_id 79 appears only when xmsx is "1".
                if(!xmsx.equals("1") && e9Id.equals("79")){//流程自由流转交付
                    continue;
                }

                String number = Util.null2String(map.get("number"));

                if(e9Id.equals("115") && !isShowXiaoE){
                    //e9Id为E9-小e50开放接口
                    continue;
                }

                // Names are turned from HTML to plain text and the initFlashVideo() call text is
                // removed, so the exact name comparisons below match.
                String name = Util.HTMLtoTxt(map.get("name")+"").replaceAll("initFlashVideo[(][)][;]","").trim();

                //按已安装的EMobile版本过滤完整包/更新包
                if(!xmsx.equals("3")&&((isShow025?name.equals("EMobile6（完整包）"):name.equals("EMobile6（更新包）"))||(!isShow025&&!(emobileVersion>=6.0)?
                        (showEM5UpgradePackage?name.equals("手机版5.5（完整版）"):name.equals("手机版5.5（更新包）")):(name.equals("手机版5.5（完整版）") || name.equals("手机版5.5（更新包）"))))){
                    // Unless xmsx is "3": with isShow025 the version-6 full package and both 5.5
                    // items are dropped; otherwise the version-6 update package is dropped, plus
                    // the 5.5 full item when showEM5UpgradePackage is set and the 5.5 update item
                    // when it is not. E.g. an installed 5.5 keeps the version-6 full package and
                    // the 5.5 update item.
                    continue;
                }
                // Items 178 and 179 need rpamk to contain the platform word named in each
                // condition, ignoring case, so an empty rpamk hides both.
                if(e9Id.equals("178") && !StringUtils.containsIgnoreCase(rpamk,"Windows")){//考勤sdk javasdk
                    continue;
                }
                if(e9Id.equals("179") && !StringUtils.containsIgnoreCase(rpamk,"Android")){//考勤sdk androidsdk
                    continue;
                }
                if(isCtrl048 && (isShow048?e9Id.equals("118"):e9Id.equals("119"))){
                    continue;
                }

                // The visible label puts the function number before the cleaned name, separated by
                // a space.
                String funcid = number+" "+name;

                String description = map.get("description")+"";
                description = Util.HTMLtoTxt(description);

                // Each function's checkbox and layout are keyed by its row id, with the plain-text
                // description as a help tip placed at bottom left.
                WeaFormLayout weaFormLayout = new WeaFormLayout(id, funcid, new String[]{id});
                weaFormLayout.setLabelSpan(12);
                weaFormLayout.setIcon("Icon-personnel");
                weaFormLayout.setHelpTip(description);
                Map<String, Object> placementMap = new HashMap<>();
                placementMap.put("placement","bottomLeft");
                weaFormLayout.setHelpTipProps(placementMap);


                WeaFormItem moduleNameFormItem = new WeaFormItem(WeaFormItemType.CHECKBOX);
                formItemMap.put(id, moduleNameFormItem);

                // Rows are filled three to a row in the same way as the nonstandard items in
                // checkBoxForE10License.
                boolean isCreate = counter % 3 == 0;
                if (isCreate) {
                    fbLayouts = new ArrayList<WeaFormLayout>();
                    layoutsList.add(fbLayouts);
                }
                fbLayouts.add(weaFormLayout);
                counter++;
            }

        } catch (Exception e) {
            // Any exception, including a null xmsx or currentSV, is logged and the partly built
            // form is returned as a success.
            logger.info("===e:{}", e);
        }

        return WeaResult.success(weaForm);
    }

    /**
     * 腾讯会议信息
     * @param paramMap
     * @return
     */
    @GetMapping(value = "/listWf729")
    public WeaResult listWf729(Map<String, Object> paramMap){
        // The map is only logged; the response is always a success wrapping an empty map.
        logger.info("paramMap:{}",paramMap);
        Map<String, Object> map = new HashMap<>();
        return WeaResult.success(map);
    }

    /**
     * 重点功能交付关联研发需求-流程请求参数
     * @param paramMap
     * @return
     */
    @GetMapping(value = "/listRelateZXKF")
    public WeaResult listRelateZXKF(Map<String, Object> paramMap){
        // Logs the incoming map and returns an empty map as a success result, like listWf729.
        logger.info("paramMap:{}",paramMap);
        Map<String, Object> map = new HashMap<>();
        return WeaResult.success(map);
    }


    /**
     * 关联客户研发模块
     * @param paramMap
     * @return
     */
    @GetMapping(value = "/listRelateKFRW")
    public WeaResult listRelateKFRW(Map<String, Object> paramMap){
        // Logs the incoming map and returns an empty map as a success result.
        logger.info("paramMap:{}",paramMap);
        Map<String, Object> map = new HashMap<>();
        return WeaResult.success(map);
    }

    /**
     * 关联版本相关数据
     * @param paramMap
     * @return
     */
    @GetMapping(value = "/listRelateBBSJ")
    public WeaResult listRelateBBSJ(Map<String, Object> paramMap){
        // Logs the incoming map and returns an empty map as a success result.
        logger.info("paramMap:{}",paramMap);
        Map<String, Object> map = new HashMap<>();
        return WeaResult.success(map);
    }

    /**
     * 触发账号保存时客户系统建档是否含有此账号
     * @param paramMap
     * @return
     */
    @GetMapping(value = "/customerSystemRecordAdd")
    public WeaResult customerSystemRecordAdd(Map<String, Object> paramMap){
        // No record lookup takes place; the map is logged and an empty success result is returned.
        logger.info("paramMap:{}",paramMap);
        Map<String, Object> map = new HashMap<>();
        return WeaResult.success(map);
    }

}
