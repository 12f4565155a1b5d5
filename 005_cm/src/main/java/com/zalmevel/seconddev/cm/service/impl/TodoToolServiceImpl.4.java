package com.zalmevel.seconddev.cm.service.impl;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.seconddev.cm.constants.tool.StandardTestEnvTypeConstant;
import com.zalmevel.seconddev.cm.entity.tool.GrayTestEnvResource;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageRecord;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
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
    private TodoOrmService todoOrmService;

    @Autowired
    private BroserFormItemUtil broserFormItemUtil;

    @Override
    public void getGTEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("fwqip", "IP地址", new String[]{"fwqip"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("fwqip", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("xmmc", "所属微服务", new String[]{"xmmc"});
        WeaFormItem moduleNameFormItem2 = broserFormItemUtil.getMicroServerBroswerItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        formItemMap.put("xmmc", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("sqr", "申请人", new String[]{"sqr"});
        WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getHrmResourceFormItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        formItemMap.put("sqr", moduleNameFormItem3);

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("jzrq", "计划截止时间", new String[]{"jzrq"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
        formItemMap.put("jzrq", moduleNameFormItem4);
        fbLayout2.add(weaFormLayout3);
        fbLayout2.add(weaFormLayout4);
        layoutsList.add(fbLayout2);
    }

    @Override
    public void getGTEnvFormItems(SimpleEmployee currentUser, WeaForm weaForm, String id) {
        String tablename = "formtable_main_3437";
        GrayTestEnvResource grayTestEnvResource = new GrayTestEnvResource();
        String sql = "select * from " + tablename + " where id = ? ";
        Map<String, Object> map = cmDataQueryUtil.workflowExecute(sql, new Object[]{id});
        if (map != null) {
            String sqr = Util.null2String(map.get("sqr"));
            String branchName = Util.null2String(map.get("xkmc"));
            String jenkinsdz = Util.null2String(map.get("jenkinsdz"));
            String jenkinsJobName = Util.null2String(map.get("jenkinsjobm"));
            String serverIP = Util.null2String(map.get("fwqip"));
            String serverUserName = Util.null2String(map.get("yhm"));
            String serverPass = Util.null2String(map.get("mm"));
            String applicationPath = Util.null2String(map.get("yylj"));
            String xmmc = Util.null2String(map.get("xmmc"));
            String jzrq = Util.null2String(map.get("jzrq"));
            String wdlx = Util.null2String(map.get("wdlx"));
            String wdz = Util.null2String(map.get("wdz"));
            String requestId = Util.null2String(map.get("requestId"));
            grayTestEnvResource.setApplicant(sqr);
            grayTestEnvResource.setProjectName(xmmc);
            grayTestEnvResource.setBranchName(branchName);
            grayTestEnvResource.setJenkinsUrl(jenkinsdz);
            grayTestEnvResource.setJenkinsJobName(jenkinsJobName);
            grayTestEnvResource.setServerIP(serverIP);
            grayTestEnvResource.setServerUserName(serverUserName);
            grayTestEnvResource.setServerPass(serverPass);
            grayTestEnvResource.setJzrq(jzrq);
            grayTestEnvResource.setApplicationPath(applicationPath);
            grayTestEnvResource.setWdlx(wdlx);
            grayTestEnvResource.setWdz(wdz);
            grayTestEnvResource.setRequestId(requestId);
        }
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("id", "ID", new String[]{"id"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem1.setValue(id);
        formItemMap.put("id", moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("xmmc", "分支名", new String[]{"xmmc"});
        WeaFormItem moduleNameFormItem2 = broserFormItemUtil.getMicroServerBroswerItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        moduleNameFormItem2.setValue(grayTestEnvResource.getProjectName());
        formItemMap.put("xmmc", moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);

        List<WeaFormLayout> fbLayout3 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("branchName", "分支名", new String[]{"branchName"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem3.setValue(grayTestEnvResource.getBranchName());
        formItemMap.put("branchName", moduleNameFormItem3);
        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<>();
        WeaFormLayout weaFormLayout4 = new WeaFormLayout("serverIP", "IP地址", new String[]{"serverIP"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem4.setValue(grayTestEnvResource.getServerIP());
        formItemMap.put("serverIP", moduleNameFormItem4);
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);

        List<WeaFormLayout> fbLayout5 = new ArrayList<>();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("wdz", "灰度规则", new String[]{"wdz"});
        WeaFormItem moduleNameFormItem5 = broserFormItemUtil.getHdgz(null, currentUser.getTenantKey4Im(),
            currentUser.getEmployeeId());
        moduleNameFormItem5.setValue(grayTestEnvResource.getWdz());
        formItemMap.put("wdz", moduleNameFormItem5);
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);


    }

    @Override
    public void getStandardTestEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("yymc", "应用名称", new String[]{"yymc"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("yymc", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("yyfwdz", "应用服务地址", new String[]{"yyfwdz"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("yyfwdz", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("hjfl", "环境分类", new String[]{"hjfl"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        for (String hjfl : StandardTestEnvTypeConstant.getAllTypes()) {
            options.add(new WeaFormOption(hjfl, StandardTestEnvTypeConstant.getName(hjfl)));
        }
        moduleNameFormItem3.setOptions(options);
        formItemMap.put("hjfl", moduleNameFormItem3);
        fbLayout2.add(weaFormLayout3);
        layoutsList.add(fbLayout2);
    }

    @Override
    public void getKBEnvSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("fwqip", "IP地址", new String[]{"fwqip"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("fwqip", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("xnjmc", "服务器名称", new String[]{"xnjmc"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("xnjmc", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("sqr", "相关客户", new String[]{"sqr"});
        WeaFormItem moduleNameFormItem3 = broserFormItemUtil.getHrmResourceFormItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        formItemMap.put("sqr", moduleNameFormItem3);

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("jhsyjzrq", "计划截止时间", new String[]{"jhsyjzrq"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.DATEQUICKFILTER);
        formItemMap.put("jhsyjzrq", moduleNameFormItem4);
        fbLayout2.add(weaFormLayout3);
        fbLayout2.add(weaFormLayout4);
        layoutsList.add(fbLayout2);
    }

    @Override
    public void getKBEnvFormItem(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();


        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("updateSvnRevision", "SVN版本", new String[]{"updateSvnRevision"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("updateSvnRevision", moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);
    }

    @Override
    public void getSqlManageSearchConditionItems(SimpleEmployee currentUser, WeaForm weaForm) {
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();

        List<WeaFormLayout> fbLayout1 = new ArrayList<>();
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("filename", "文件名", new String[]{"filename"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("filename", moduleNameFormItem1);

        WeaFormLayout weaFormLayout2 = new WeaFormLayout("aboutqc", "相关任务", new String[]{"aboutqc"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("aboutqc", moduleNameFormItem2);
        fbLayout1.add(weaFormLayout1);
        fbLayout1.add(weaFormLayout2);
        layoutsList.add(fbLayout1);

        List<WeaFormLayout> fbLayout2 = new ArrayList<>();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("filetype", "脚本类型", new String[]{"filetype"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options = new ArrayList<>();
        options.add(new WeaFormOption("00", "权限类"));
        options.add(new WeaFormOption("01", "标签类"));
        options.add(new WeaFormOption("02", "菜单类"));
        options.add(new WeaFormOption("03", "其他"));
        options.add(new WeaFormOption("10", "多语言格式(非标签)"));
        moduleNameFormItem3.setOptions(options);
        formItemMap.put("filetype", moduleNameFormItem3);

        WeaFormLayout weaFormLayout4 = new WeaFormLayout("systemid", "所属系统", new String[]{"systemid"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options1 = new ArrayList<>();
        options1.add(new WeaFormOption("2", "ecology8"));
        options1.add(new WeaFormOption("6", "ecology9"));
        moduleNameFormItem4.setOptions(options1);
        formItemMap.put("systemid", moduleNameFormItem4);
        fbLayout2.add(weaFormLayout3);
        fbLayout2.add(weaFormLayout4);
        layoutsList.add(fbLayout2);

        List<WeaFormLayout> fbLayout3 = new ArrayList<>();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("dbtype", "数据库类型", new String[]{"dbtype"});
        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options2 = new ArrayList<>();
        options2.add(new WeaFormOption("0", "SQLServer"));
        options2.add(new WeaFormOption("1", "Oracle"));
        options2.add(new WeaFormOption("2", "Mysql"));
        options2.add(new WeaFormOption("3", "DM"));
        options2.add(new WeaFormOption("4", "ST"));
        options2.add(new WeaFormOption("5", "JC"));
        moduleNameFormItem5.setOptions(options2);
        formItemMap.put("dbtype", moduleNameFormItem5);

        WeaFormLayout weaFormLayout6 = new WeaFormLayout("note", "备注说明", new String[]{"note"});
        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.INPUT);
        formItemMap.put("note", moduleNameFormItem6);
        fbLayout3.add(weaFormLayout5);
        fbLayout3.add(weaFormLayout6);
        layoutsList.add(fbLayout3);

        List<WeaFormLayout> fbLayout4 = new ArrayList<>();
        WeaFormLayout weaFormLayout7 = new WeaFormLayout("creater", "创建人", new String[]{"creater"});
        WeaFormItem moduleNameFormItem7 = broserFormItemUtil.getHrmResourceFormItem(null,
            currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        formItemMap.put("creater", moduleNameFormItem7);

        WeaFormLayout weaFormLayout8 = new WeaFormLayout("createdate", "创建时间", new String[]{"createdate"});
        WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.DATETIMEPICKER);
        formItemMap.put("createdate", moduleNameFormItem8);
        fbLayout4.add(weaFormLayout7);
        fbLayout4.add(weaFormLayout8);
        layoutsList.add(fbLayout4);
    }

    @Override
    public Map<String, Object> getSqlManageFormItems(Map<String, Object> params) throws IllegalAccessException, InstantiationException {
        HashMap<String, Object> apidatas = new HashMap<>();
        String id = params.get("id") + "";
        // escape backslashes and quotes so the id stays inside the string literal
        String escapedId = id.replace("\\", "\\\\").replace("'", "''");

        String sql = " select" +
                "    CONVERT(id, CHAR) id," +
                "    CONVERT(filename, CHAR) filename," +
                "    CONVERT(filetype, CHAR) filetype," +
                "    CONVERT(dbtype, CHAR) dbtype," +
                "    CONVERT(systemid, CHAR) systemid," +
                "    CONVERT(aboutqc, CHAR) aboutqc," +
                "    CONVERT(sqlserver, CHAR) sqlserver," +
                "    CONVERT(oracle, CHAR) oracle," +
                "    CONVERT(creater, CHAR) creater," +
                "    CONVERT(createdate, CHAR) createdate," +
                "    CONVERT(status, CHAR) status," +
                "    CONVERT(creater_bak, CHAR) creater_bak," +
                "    CONVERT(mysql, CHAR) mysql," +
                "    CONVERT(dm, CHAR) dm," +
                "    CONVERT(st, CHAR) st," +
                "    CONVERT(jc, CHAR) jc," +
                "    CONVERT(gs, CHAR) gs," +
                "    CONVERT(pg, CHAR) pg," +
                "note " +
                " from  " +
                "  uf_TODO_TOOL_SqlManage_Record where id = '" + escapedId + "'";
        logger.info("sql:{}", sql);
        SqlManageRecord sqlManageRecord = null;
        try {
            sqlManageRecord = (SqlManageRecord) todoOrmService.selectOne(sql, SqlManageRecord.class);
        } catch (Exception e) {
            logger.error("==e:{}", e);
        }
        if (sqlManageRecord == null) {
            return apidatas;
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSqlserver())) {
            sqlManageRecord.setSqlserver(Util.convertDB2Input(sqlManageRecord.getSqlserver()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getOracle())) {
            sqlManageRecord.setOracle(Util.convertDB2Input(sqlManageRecord.getOracle()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getMysql())) {
            sqlManageRecord.setMysql(Util.convertDB2Input(sqlManageRecord.getMysql()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getDm())) {
            sqlManageRecord.setDm(Util.convertDB2Input(sqlManageRecord.getDm()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getSt())) {
            sqlManageRecord.setSt(Util.convertDB2Input(sqlManageRecord.getSt()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getJc())) {
            sqlManageRecord.setJc(Util.convertDB2Input(sqlManageRecord.getJc()));
        }
        if (StringUtil.isNotNullAndEmpty(sqlManageRecord.getPg())) {
            sqlManageRecord.setPg(Util.convertDB2Input(sqlManageRecord.getPg()));
        }
        apidatas.put("obj", sqlManageRecord);
        return apidatas;
    }
}
