/*
 * Turns Chinese UI text into multilingual labels. Input strings hold several items separated by
 * $$$. Each item is translated through a property file, a term table or one batch call to a
 * language service, and single-language and thread-pool machine translation are also offered.
 * Preview methods only build text reports, while batchTransE10 reuses an existing label id or
 * takes a new one from a sequence, rewrites label, label-index and front-end module rows through a
 * remote data service, and then pushes the newly created ids to an i18n cloud. Writing records and
 * allocating ids both read the current user from UserContext.
 */
package com.zalmevel.seconddev.cm.biz.tool;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.mybatis.crypto.handler.EncodingUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.datasource.api.conn.RecordSetDataSource;
import com.zalmevel.seconddev.cm.biz.TodoSnBiz;
import com.zalmevel.seconddev.cm.constants.tool.E10LanguageEnum;
import com.zalmevel.seconddev.cm.entity.tool.I18nModuleLabel;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.Prop;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.TodoPropUtil;
import com.zalmevel.seconddev.cm.util.TransApi;
import com.zalmevel.seconddev.cm.util.TransUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 翻译的方法
 */
@Component
public class TransBiz {
    private final Logger logger = LoggerFactory.getLogger(TransBiz.class);

    /**
     * Runs every read query in this class; the lookups treat a null result from ebQueryOne as no
     * matching row.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private TodoOrmService todoOrmService;
    /**
     * Supplies new label ids from the SN_LABEL_E10 sequence in getNextE10LabelId.
     */
    @Autowired
    private TodoSnBiz todoSnBiz;
    /**
     * Performs all deletes and inserts of label, label-index and module-label records in
     * batchTransE10; each call takes the current employee id and a tenant key.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    /**
     * Values of geneType, reported with each id in batchTransE10's result as id_geneType: 2 for a
     * non-front-end label, 3 when a front-end label needs its second-level module link added, 1
     * otherwise.
     */
    public static final int GEN_LABEL_AND_SECMODULE = 1;
    public static final int GEN_ONLY_LABEL = 2;
    public static final int GEN_TYPE_INSERT_SECMODULE = 3;

    /**
     * Module code used for the module-label row in place of modulecode when existsInUIModule is
     * set.
     */
    public static final String commonModuleCode = "ui";
    public static final String[] E10_UI_EXCEPT_MODULE  = {"em","eb","prelogin","im"};

    /**
     * 根据分隔符生成多语言标签
     *
     * @param datas
     * @return
     */
    public String generatorMultiLang(String datas) throws Exception {
        String resultStr = "";
        String eng = "";
        String traddition = "";
        // Splitting on the literal $$$ drops trailing empty items. Empty items between separators
        // are skipped by the check below, as with A$$$$$$B, which splits into A, an empty item and
        // B.
        String[] dataArr = datas.split("\\$\\$\\$");
        for (String zh : dataArr) {
            if(StringUtil.isNotNullAndEmpty(zh)){
                // 转换英文和繁体
                eng = TransApi.getTansDataToEng(zh);
                traddition = TransApi.getTansDataToZHTradition(zh);
                // For an item X with English E and traditional Chinese T the block is ~$$$7 X$$$8
                // E$$$9 T$$$~ followed by two CRLF pairs, so each block is separated from the next
                // by one blank line.
                resultStr = resultStr + "~$$$7 "+ zh+"$$$8 "+eng+"$$$9 "+ traddition+"$$$~"+ "\r\n";
                resultStr = resultStr + "\r\n";
            }
        }
        return resultStr;
    }

    /**
     * 翻译测试名称
     *
     * @param datas
     */
    public String batchTransTest(String datas,String modulecode,String create,String translationType) throws Exception {
        // Builds a plain-text preview for each item: a placeholder id line, the source, English,
        // traditional Chinese, a getLabel call with a ? id and, unless create is y, a note naming
        // an existing id found in uf_TODO_RES_HtmlLabelIndex. Nothing is written.
        String resultStr = "";
        String[] dataArr = datas.split("\\$\\$\\$");
        for (String zh : dataArr) {
            if(StringUtil.isNotNullAndEmpty(zh)){
                resultStr = resultStr + "id=?\r\n";
                // 原数据
                resultStr = resultStr + zh+ "\r\n";
                // 转换英文
                String en = TransApi.getTansDataToEng(zh);
                resultStr = resultStr + en + "\r\n";
                // 转换繁体
                resultStr = resultStr +  TransApi.getTansDataToZHTradition(zh) + "\r\n";
                // getLabel语句
                resultStr = resultStr + "getLabel('?','"+zh+"') " + "\r\n";
                // With create set to y the existing-label lookup is skipped, so the preview
                // carries no reuse note.
                if(!"y".equals(create)) {
                    String existLabelId = getLabelIdByIndexdesc(zh);
                    if (!existLabelId.isEmpty()) {
                        resultStr = resultStr + zh +"<--已经存在的字符编号为"+ existLabelId + ",继续创建将使用现有资源id=?" + "\r\n";
                    }
                }
                resultStr = resultStr + "\r\n";
            }
        }
        return resultStr;
    }

    /**
     * Returns the id of a row whose indexdesc equals the text, as a string, or an empty string
     * when no row matches; the caller tests isEmpty to decide whether to print the reuse note.
     */
    private String getLabelIdByIndexdesc(String indexdesc) {
        String sql = "select id from uf_TODO_RES_HtmlLabelIndex where id>0 and indexdesc= ?";
        Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{indexdesc});
        if (map != null) {
            return map.get("id") + "";
        }
        return "";
    }

    /**
     * E10翻译预览，不写入数据
     *
     * @param datas
     * @return
     * @throws Exception
     */
    public String batchTransTestE10(String datas, String modulecode, String frontsecmodule, String create, String isFront, String translationType) throws Exception {
        // modulecode:前端模块名称，frontsecmodule生成前端标签时的二级模块
        logger.error("batchTransTestE10 datas=" + datas + ",modulecode=" + frontsecmodule + ",create=" + create + ",isfront=" + isFront + ",translationType="+translationType);
        // Works as a preview of batchTransE10. It runs the same batch translation and
        // existing-label lookups but writes nothing, and it prints id=? and getLabel('?',...)
        // because no new id is allocated.
        String resultStr = "";
        String[] dataArr = datas.split("\\$\\$\\$");

        long l = System.currentTimeMillis();
        // One call translates all items at once. getE10TransData reads the result, keyed by item
        // text, only when neither the property file nor the term table has a translation.
        Map<String, Map<String, String>> zh2trans = getBatchTransFromLanguageCenter(dataArr);//批量翻译
        long l1 = System.currentTimeMillis();
        logger.error("getBatchTransFromLanguageCenter:{}",(l1-l));
        for (String zh : dataArr) {
            logger.error("zh:{}",zh);
            if(StringUtils.isNotBlank(zh)){
                logger.error("zh is not bkank");
                boolean existsInUIModule = false;//是否在ui模块存在
                Map<String, String> transMap = new LinkedHashMap<>();
                boolean canReUse = false;//是否复用了旧的资源
                boolean userOldId = false;//是否使用了老标签id
                String oldId = null;
                int geneType = GEN_LABEL_AND_SECMODULE;//1代表标签和二级生成全部抽离；2代表只抽离标签；3代表环境已存在标签，但是二级模块还没有关联
                boolean isAddSecModule = false;//true代表已经有标签了，但是这次前端导致二级模块新增
                boolean onlyLabelInDb = false; //只有标签但是环境还没发版的情况（需要重新评审）
                //生成E10多语言标签,强制新建
                if("y".equals(create)){
                    logger.error("强制新建");
                    // 翻译其它语言
                    Map<String,String> transMap2 = getE10TransData(zh,zh2trans);
                    // getE10TransData can return null when no source knows the text; transMap then
                    // stays empty and even the zh line is not added.
                    if (transMap2 != null) {
                        transMap.put(E10LanguageEnum.zh.name(), zh);
                        transMap.putAll(transMap2);
                    }

                }else{//非强制新建
                    logger.error("非强制新建");
                    int existLabelId = 0;//是否已经存在

                    boolean isexistedInEnv = false;//是否在预发环境中存在
                    //下面两个参数涉及其他环境和其他二级，用于判断已存在的复用标签是否可以在当前环境不同二级直接复用
                    boolean isEnvExists = false;//是否生效
                    boolean isSecModuleExists = false;//二级是否存在
                    // Here a non-blank frontsecmodule alone makes the item front-end, whereas
                    // batchTransE10 sets isFrontModule from isFront alone.
                    boolean isFrontModule = StringUtils.equals(isFront, "y") || StringUtils.isNotBlank(frontsecmodule);
                    String isfront_env = "", querySql = "";
                    boolean flag = false;
                    // Lookup order with a second-level module: first a label of the same text and
                    // module already linked to that frontsecmodule. Failing that, any label of
                    // that text and module is used, which marks the item as needing a new module
                    // link through isAddSecModule and onlyLabelInDb. Both queries take the highest
                    // indexid.
                    if (StringUtils.isNotBlank(frontsecmodule)) {
                        querySql = "select t1.indexid from uf_todo_res_i18n_label t1 join uf_todo_res_i18n_modulelabel t2  on t1.indexid = t2.indexid where t1.languageid= 7 and t1.labelname = ? and t1.module = ? and t2.frontsecmodule = ? and t1.is_delete=0 order by t1.indexid desc limit 1";
                        logger.error("querySql2:{}",querySql);
                        Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{zh, modulecode, frontsecmodule});
                        if (map1!= null) {
                            oldId = map1.get("indexid") + "";
                            // getLabelFromPreReleaseEnv puts false into both flags, so isEnvExists
                            // and isSecModuleExists stay false whatever this lookup finds.
                            Map<String, Object> prePublishEnv = getLabelFromPreReleaseEnv(oldId, modulecode, frontsecmodule);
                            isEnvExists = (boolean) prePublishEnv.get("isEnvExists");
                            logger.error("isEnvExists1:{}",isEnvExists);
                            isSecModuleExists = (boolean) prePublishEnv.get("isSecModuleExists");
                            flag = true;
                        }
                        if(!flag){
                            querySql = "select indexid from uf_todo_res_i18n_label where labelname = ? and module =  ? and languageid= 7  and is_delete=0 order by indexid desc limit 1";
                            logger.error("querySql:{}",querySql);
                            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{zh, modulecode});
                            if (map != null) {
                                oldId = map.get("indexid") + "";
                                Map<String, Object> prePublishEnv = getLabelFromPreReleaseEnv(oldId, modulecode, frontsecmodule);
                                isEnvExists = (boolean) prePublishEnv.get("isEnvExists");
                                logger.error("isEnvExists2:{}",isEnvExists);
                                isSecModuleExists = (boolean) prePublishEnv.get("isSecModuleExists");
                                flag = true;
                                isAddSecModule = true;//表里有，但是二级模块不同
                                onlyLabelInDb = true;
                            }
                        }
                    } else {
                        querySql = "select indexid from uf_todo_res_i18n_label where labelname = ? and module =  ? and languageid= 7 and is_delete=0 order by indexid desc limit 1";
                        logger.error("querySql:{}",querySql);
                        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{zh, modulecode});
                        if (map != null) {
                            oldId = map.get("indexid")+"";
                            Map<String, Object> prePublishEnv = getLabelFromPreReleaseEnv(oldId, modulecode, frontsecmodule);
                            isEnvExists = (boolean) prePublishEnv.get("isEnvExists");
                            logger.error("isEnvExists3:{}",isEnvExists);
                            isSecModuleExists = (boolean) prePublishEnv.get("isSecModuleExists");
                            flag = true;
                        }
                    }
                    // canReUse needs the label to be live in the pre-release environment and, for
                    // a front-end item, its second-level module as well.
                    if (isEnvExists && (isFrontModule&&isSecModuleExists || !isFrontModule)) {
                        canReUse = true;
                    }

                    // geneType rule: non-front items get 2. Front items get 3 when the label was
                    // found only by module, or is live without its second-level module, and 1
                    // otherwise. Example: a frontsecmodule is given and the text is found only by
                    // module, so onlyLabelInDb is true and geneType is 3.
                    if (isFrontModule) {
                        if (onlyLabelInDb || (isEnvExists && !isSecModuleExists)) {
                            geneType = GEN_TYPE_INSERT_SECMODULE;
                        }
                    } else {
                        geneType = GEN_ONLY_LABEL;
                    }
                    if (oldId != null && !oldId.isEmpty()) {
                        logger.error("batchTransTestE10 oldId1:{}",oldId);
                        // Index ids can come back as text with a fraction such as 123.0; keeping
                        // the part before the dot gives 123 for the follow-up query.
                        if(oldId.contains(".")){
                            oldId = oldId.split("\\.")[0];
                        }
                        logger.error("batchTransTestE10 oldId2:{}", oldId);
                        //如果已经存在，则查询出多语言配置信息
                        userOldId = true;
                        // Reads every live language row of the reused label. languageid is
                        // converted to text so it can be matched to an E10LanguageEnum.
                        String selectSql = "select labelname,convert(languageid,CHAR) languageid from uf_todo_res_i18n_label where is_delete=0 and indexid = ?";
                        List<Map<String, Object>> infos = cmDataQueryUtil.ebQueryList(selectSql, new Object[]{oldId});
                        for (Map<String, Object> info : infos) {
                            String languageId = info.get("languageid").toString();
                            if (languageId.contains(".")) {
                                languageId = languageId.split("\\.")[0];
                            }

                            E10LanguageEnum e10LanguageEnum = E10LanguageEnum.getLanguageEnumByLanguageId(languageId);
                            String labelname = info.get("labelname") == null ? null : info.get("labelname").toString();
                            // English names of reused labels are shown with their first letter
                            // upper-cased; other languages are shown as stored.
                            if (e10LanguageEnum == E10LanguageEnum.en && labelname != null) {
                                String labelName = upperTextFirstLetter(labelname);
                                transMap.put(e10LanguageEnum.name(), labelName);
                            } else {
                                transMap.put(e10LanguageEnum.name(), labelname);
                            }
                        }

                    } else {
                        logger.error("batchTransTestE10 oldId1 is empty");
                        // 翻译其它语言
                        Map<String, String> transMap2 = getE10TransData(zh, zh2trans);
                        if (transMap2 != null) {
                            transMap.put(E10LanguageEnum.zh.name(), zh);
                            transMap.putAll(transMap2);
                        }
                    }
                }


                // 组织返回信息
                resultStr = resultStr + "id=?\r\n";
                // A new translation gets the chosen translation type's filter, as batchTransE10
                // applies it; the en entry keeps its position in the LinkedHashMap.
                String enTransData = transMap.get(E10LanguageEnum.en.name());
                transMap.put(E10LanguageEnum.en.name(),enTransData == null || userOldId ? enTransData : filterEnTransData(enTransData, translationType));
                // 其它语言翻译结果
                for (Map.Entry<String, String> map : transMap.entrySet()) {
                    resultStr = resultStr + map.getValue() + "\r\n";
                }

                // getLabel语句
                resultStr = resultStr + "getLabel('?','"+zh+"') " + "\r\n";

                // For a label found only by module, the reuse note asks for the new front-end link
                // to be committed again; otherwise it says the existing id will be used.
                if(userOldId){
                    if(isAddSecModule){
                        resultStr = resultStr + zh +"<--已经存在的字符编号为"+ oldId + ",但是本次前端模块为新增。继续创建将使用现有标签，但是需要重新提交gitlab仓库新增的前端关联关系才会生效。" + "\r\n";
                    }else{
                        resultStr = resultStr + zh +"<--已经存在的字符编号为"+ oldId + ",继续创建将使用现有资源id=?" + "\r\n";
                    }
                }
                resultStr = resultStr + "\r\n";
            }
        }
        return resultStr;
    }

    /**
     * 自动创建
     *
     * @param datas
     * @return
     * @throws Exception
     */
    public String[] batchTransE10(String datas, String modulecode, String frontsecmodule, String create, String isFront, String translationType) throws Exception {
        // modulecode:前端模块名称，frontsecmodule生成前端标签时的二级模块
        logger.error("batchTransTestE10 datas=" + datas + ",modulecode=" + frontsecmodule + ",create=" + create + ",isfront=" + isFront + ",translationType=" + translationType);
        // The current user supplies the employee id and tenant keys for every remote delete and
        // insert; getNextE10LabelId reads it again.
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        String resultStr = "";
        String ids = "";
        // Collects only the ids allocated in this call; they are sent to the i18n cloud after the
        // loop.
        List<String> newAddIndexIdList = new ArrayList<>();
        try {
            String[] dataArr = datas.split("\\$\\$\\$");

            long l = System.currentTimeMillis();
            Map<String, Map<String, String>> zh2trans = getBatchTransFromLanguageCenter(dataArr);//批量翻译
            logger.error("getBatchTransFromLanguageCenter time:{}", System.currentTimeMillis() - l);
            // 遍历数据
            for (String zh : dataArr) {
                if (StringUtil.isNotNullAndEmpty(zh)) {
                    // labelText keeps the raw text for queries, stored records and output. The
                    // escaped zh is used afterwards only in the log line written when id
                    // allocation fails.
                    String labelText = zh;
                    // 转义SQL特殊字符
                    zh = SecurityUtil.ecodeForSql(zh);
                    boolean existsInUIModule = false;//是否在ui模块存在
                    // 0 stands for no existing label. Any other value is the reused indexid and
                    // selects the read-only branch below.
                    String oldId = "0";
                    int geneType = GEN_LABEL_AND_SECMODULE;
                    // Unlike the preview, only isFront equal to y makes the item front-end;
                    // frontsecmodule only changes the lookup and the module-label row.
                    boolean isFrontModule = StringUtils.equals(isFront, "y");
                    boolean canReUse = false;//是否复用了旧的资源
                    boolean userOldId = false;//是否使用了老标签id
                    //下面两个参数涉及其他环境和其他二级，用于判断已存在的复用标签是否可以在当前环境不同二级直接复用
                    boolean isEnvExists = false;//是否生效
                    boolean isSecModuleExists = false;//二级是否存在
                    boolean onlyLabelInDb = false; //只有标签但是二级模块还没有关联
                    // 非强制新建时，已经存在标签则使用原有的标签id
                    if (!"y".equals(create)) {
                        // Lookup order matches the preview: first a label already linked to
                        // frontsecmodule, else any live label with the same text and module. With
                        // no frontsecmodule only the second query runs.
                        String querySql = "select convert(indexid,CHAR) indexid from uf_todo_res_i18n_label where labelname = ? and module = ? and languageid= 7 and is_delete=0";
                        logger.error("querySql:{}",querySql);

                        String querySql2 = "";
                        Map<String, Object> map1, map2;
                        boolean flag = false;//是否跳过了下一步查询操作
                        if (StringUtils.isNotBlank(frontsecmodule)) {
                            querySql2 = "select convert(t1.indexid,CHAR) indexid from uf_todo_res_i18n_label t1 join uf_todo_res_i18n_modulelabel t2 on t1.indexid = t2.indexid where t1.languageid= 7 and t1.labelname = ? and t1.module = ? and t2.frontsecmodule = ? and t1.is_delete=0 order by t1.indexid desc";
                            logger.error("querySql2:{}", querySql2);
                            Long time1 = System.currentTimeMillis();
                            map1 = cmDataQueryUtil.ebQueryOne(querySql2, new Object[]{labelText, modulecode, frontsecmodule});
                            logger.error("querySql2 time:{}", System.currentTimeMillis() - time1);
                            if (map1 != null) {
                                oldId = map1.get("indexid").toString();
                                if (oldId.contains(".")) {
                                    oldId = oldId.split("\\.")[0];
                                }
                                Map<String, Object> prePublishEnv = getLabelFromPreReleaseEnv(String.valueOf(oldId), modulecode, frontsecmodule);
                                isEnvExists = (boolean) prePublishEnv.get("isEnvExists");
                                isSecModuleExists = (boolean) prePublishEnv.get("isSecModuleExists");
                                flag = true;
                            }
                            if (!flag) {
                                Long time2 = System.currentTimeMillis();
                                map2 = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{labelText, modulecode});
                                logger.error("querySql2 time:{}", System.currentTimeMillis() - time2);
                                if (map2 != null) {
                                    oldId = map2.get("indexid").toString();
                                    if (oldId.contains(".")) {
                                        oldId = oldId.split("\\.")[0];
                                    }
                                    Map<String, Object> prePublishEnv = getLabelFromPreReleaseEnv(String.valueOf(oldId), modulecode, frontsecmodule);
                                    isEnvExists = (boolean) prePublishEnv.get("isEnvExists");
                                    isSecModuleExists = (boolean) prePublishEnv.get("isSecModuleExists");
                                    // Found by module but not linked to this frontsecmodule, so
                                    // the link row is created further down and the reuse note uses
                                    // the new-link wording.
                                    onlyLabelInDb = true;
                                    flag = true;
                                }
                            }
                        } else {
                            Long time2 = System.currentTimeMillis();
                            map2 = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{labelText, modulecode});
                            logger.error("querySql2 time:{}", System.currentTimeMillis() - time2);
                            if (map2 != null) {
                                oldId = map2.get("indexid").toString();
                                if (oldId.contains(".")) {
                                    oldId = oldId.split("\\.")[0];
                                }
                                Map<String, Object> prePublishEnv = getLabelFromPreReleaseEnv(String.valueOf(oldId), modulecode, frontsecmodule);
                                isEnvExists = (boolean) prePublishEnv.get("isEnvExists");
                                isSecModuleExists = (boolean) prePublishEnv.get("isSecModuleExists");
                                flag = true;
                            }
                        }
                    }
                    if (isEnvExists && (isFrontModule&&isSecModuleExists || !isFrontModule)) {
                        canReUse = true;
                    }
                    // Same geneType rule as the preview; the value is recorded in ids as
                    // labelId_geneType.
                    if (isFrontModule) {
                        if (onlyLabelInDb || (isEnvExists && !isSecModuleExists)) {
                            geneType = GEN_TYPE_INSERT_SECMODULE;
                        }
                    } else {
                        geneType = GEN_ONLY_LABEL;
                    }
                    DateUtil.getFullDate();
                    // Integer.valueOf needs oldId without a fraction; the dot stripping above
                    // turns a value such as 45.0 into 45.
                    int labelId = Integer.valueOf(oldId);
                    if (labelId == 0) {
                        // A new id comes from the SN_LABEL_E10 sequence and is checked against
                        // existing label rows. If ten candidates are all taken, checkLabelIdSame
                        // throws, and the item is logged and skipped with no id, rows or output.
                        labelId = getNextE10LabelId();
                        try {
                            labelId = checkLabelIdSame(labelId, 0);
                            newAddIndexIdList.add(labelId + "");
                        } catch (Exception e) {
                            logger.error(e.getMessage() + ":" + zh);
                            continue;
                        }
                    }
                    // Example: two new non-front items given ids 501 and 502 leave ids as
                    // ,501_2,502_2, and the leading comma is cut before returning.
                    ids += "," + labelId + "_" + geneType;
                    Map<String, String> transResult = new HashMap<>();

                    // Creation branch: translations are gathered first. Old rows under this
                    // indexid are then removed, and the label-index row and one label row per
                    // language are inserted.
                    if (Integer.valueOf(oldId) == 0) {
                        // 翻译其它语言
                        Map<String, String> transResult2 = getE10TransData(labelText, zh2trans);
                        if (transResult2 != null) {
                            transResult.put(E10LanguageEnum.zh.name(), labelText);
                            transResult.putAll(transResult2);
                            String enTransData = transResult.get(E10LanguageEnum.en.name());
                            // Only newly created translations pass through filterEnTransData;
                            // reused English names keep their stored form apart from first-letter
                            // upper-casing.
                            transResult.put(E10LanguageEnum.en.name(), enTransData == null ? null : filterEnTransData(enTransData, translationType));
                        }
                        // 存入uf_todo_res_i18n_label
                        String tableName = "uf_todo_res_i18n_label";
                        List<Map<String, String>> infos = new ArrayList<>();

                        // One row is made for every E10LanguageEnum value, including zh. A
                        // language with no translation still gets a row with a null labelname, as
                        // happens when only the term table matched, since it supplies just en and
                        // cht.
                        for (E10LanguageEnum e10LanguageEnum : E10LanguageEnum.values()) {
                            String languageCode = e10LanguageEnum.name();
                            String labelname = transResult.get(languageCode);
                            int languageId = e10LanguageEnum.getLanguageid();
                            Map<String, String> info = new HashMap<>();
                            info.put("indexid", String.valueOf(labelId));
                            info.put("module", modulecode);
                            info.put("labelname", labelname);
                            info.put("languageid", String.valueOf(languageId));
                            infos.add(info);
                        }

                        String unlockSql = "select id from uf_todo_res_i18n_label where indexid = ? ";
                        logger.error("unlockSql:{}", unlockSql);
                        Long time3 = System.currentTimeMillis();
                        // Selects every row for this indexid whatever its is_delete value, so all
                        // of them are deleted before the insert and the id ends up with one fresh
                        // set of rows.
                        List<Map<String, Object>> labelRows = cmDataQueryUtil.ebQueryList(unlockSql, new Object[]{labelId});
                        logger.error("unlockSql time:{}", System.currentTimeMillis() - time3);
                        //存在先删除
                        for (Map map1 : labelRows) {
                            if (labelRows != null & map1.containsKey("id")) {
                                long startTime = System.currentTimeMillis();
                                // Deletes pass getTenantKey, while the inserts below pass
                                // getTenantKey4Im.
                                cmRemoteSimpleDataService.deleteRecord(currentUser.getEmployeeId(), currentUser.getTenantKey(), Long.valueOf(map1.get("id").toString()), tableName);
                                long endTime = System.currentTimeMillis();
                                logger.error("endTime-startTime1:{}", endTime - startTime);
                            }
                        }

                        // 存入uf_todo_res_i18n_labelindex
                        String unlockSql1 = "select id from uf_todo_res_i18n_labelindex where indexid = ?";
                        logger.error("unlockSql1:{}", unlockSql1);
                        // At most one label-index row is looked up and removed before the new one
                        // is written.
                        Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(unlockSql1, new Object[]{labelId});
                        if (map1 != null) {
                            long startTime = System.currentTimeMillis();
                            cmRemoteSimpleDataService.deleteRecord(currentUser.getEmployeeId(), currentUser.getTenantKey(), Long.valueOf(map1.get("id").toString()), "uf_todo_res_i18n_labelindex");
                            long endTime = System.currentTimeMillis();
                            logger.error("endTime-startTime2:{}", endTime - startTime);
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("indexid", String.valueOf(labelId));
                        params.put("indexdesc", labelText);
                        params.put("module", modulecode);
                        long startTime = System.currentTimeMillis();
                        // The label-index row stores the raw text as indexdesc, together with the
                        // module.
                        cmRemoteSimpleDataService.insertRecord(currentUser.getEmployeeId(), currentUser.getTenantKey4Im(), params, "uf_todo_res_i18n_labelindex");
                        long endTime = System.currentTimeMillis();
                        logger.error("endTime-startTime3:{}", endTime - startTime);

                        long startTime1 = System.currentTimeMillis();
                        // All language rows go in one insert call, made after the index row is
                        // written.
                        cmRemoteSimpleDataService.insertRecord(currentUser.getEmployeeId(), currentUser.getTenantKey4Im(), infos, "uf_todo_res_i18n_label");
                        long endTime1 = System.currentTimeMillis();
                        logger.error("endTime-startTime4:{}", endTime1 - startTime1);
                    } else {
                        // Reuse branch: nothing is written to the label tables. The stored names
                        // are only read for the result text and passed through
                        // EncodingUtil.toUTF8.
                        userOldId = true;
                        String selectSql = "select labelname,convert(languageid,CHAR) languageid from uf_todo_res_i18n_label where is_delete=0 and indexid = ?";
                        logger.error("selectSql:{}", selectSql);
                        List<Map<String, Object>> infos = cmDataQueryUtil.ebQueryList(selectSql, new Object[]{labelId});
                        for (Map<String, Object> info : infos) {
                            String languageId = info.get("languageid").toString();
                            logger.info("languageId1:{}", languageId);
                            if (languageId.contains(".")) {
                                languageId = languageId.split("\\.")[0];
                            }
                            logger.info("languageId2:{}", languageId);

                            E10LanguageEnum e10LanguageEnum = E10LanguageEnum.getLanguageEnumByLanguageId(languageId);
                            String labelname = info.get("labelname") == null ? null : info.get("labelname").toString();
                            logger.error("labelname:{}", labelname);
                            if (e10LanguageEnum == E10LanguageEnum.en && labelname != null) {
                                String labelName = upperTextFirstLetter(labelname);
                                transResult.put(e10LanguageEnum.name(), EncodingUtil.toUTF8(labelName));
                            } else {
                                logger.error("info.get(\"labelname\"):{},{},{}",e10LanguageEnum.name(),info.containsKey("labelname"),labelname);
                                // Non-English languages with a null name are left out of the
                                // result text.
                                if (info.containsKey("labelname") && info.get("labelname") != null) {
                                    transResult.put(e10LanguageEnum.name(), EncodingUtil.toUTF8(labelname));
                                }
                            }

                        }
                    }

                    // 是前端模块要插入到uf_todo_res_i18n_modulelabel
                    if (isFrontModule) {
                        // tempCode becomes ui only when existsInUIModule is true. It starts false
                        // and is not changed in this method, so modulecode is used.
                        String tempCode = existsInUIModule ? commonModuleCode : modulecode;
                        String tempFrontsecmodule = frontsecmodule;
                        I18nModuleLabel i18nModuleLabel = new I18nModuleLabel();
                        Map<String, String> params;
                        // With no frontsecmodule the module code itself serves as the second-level
                        // module, both in the stored row and in the lookup that clears old links.
                        if (StringUtils.isBlank(frontsecmodule)) {
                            params = new HashMap<String, String>() {{
                                put("frontsecmodule", Util.null2String(tempCode));
                            }};
                            tempFrontsecmodule = tempCode;
                        } else {
                            params = new HashMap<String, String>() {{
                                put("frontsecmodule", Util.null2String(frontsecmodule));
                            }};
                        }
                        String unlockSql = "select id from uf_todo_res_i18n_modulelabel where module= ? and frontsecmodule= ? and indexid = ?";
                        logger.info("unlockSql:{}", unlockSql);
                        long startTime = System.currentTimeMillis();
                        // Removing existing links for this module, second-level module and indexid
                        // first leaves one link row after the insert, including when a reused
                        // label is processed again.
                        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(unlockSql, new Object[]{tempCode, tempFrontsecmodule, labelId});
                        logger.info("unlockSql time:{}", System.currentTimeMillis() - startTime);
                        maps.forEach(map -> {
                            if (map != null) {
                                long startTime1 = System.currentTimeMillis();
                                cmRemoteSimpleDataService.deleteRecord(currentUser.getEmployeeId(), currentUser.getTenantKey(), Long.valueOf(map.get("id").toString()), "uf_todo_res_i18n_modulelabel");
                                logger.info("unlockSql time1:{}", System.currentTimeMillis() - startTime1);
                            }
                        });
                        params.put("module", tempCode);
                        params.put("indexid", String.valueOf(labelId));
                        long startTime1 = System.currentTimeMillis();
                        cmRemoteSimpleDataService.insertRecord(currentUser.getEmployeeId(), currentUser.getTenantKey4Im(), params, "uf_todo_res_i18n_modulelabel");
                        logger.info("unlockSql time2:{}", System.currentTimeMillis() - startTime1);
                    }

                    // 组织返回信息
                    resultStr = resultStr + "id=" + labelId + "\r\n";
                    // 其它语言翻译结果
                    for (Map.Entry<String, String> map : transResult.entrySet()) {
                        // Translations are printed in HashMap iteration order, which need not
                        // follow the language enum; the preview uses a LinkedHashMap instead.
                        resultStr = resultStr + map.getValue() + "\r\n";
                    }

                    // getLabel语句,重复时也需要返回,后续拼装
                    resultStr = resultStr + "getLabel('" + labelId + "','" + labelText + "') " + "\r\n";

                    // Reuse notes are printed only when create is not y; onlyLabelInDb selects the
                    // message asking for the new front-end link to be committed again.
                    if (!"y".equals(create)) {
                        if (userOldId) {
                            if (onlyLabelInDb) {
                                resultStr = resultStr + labelText + "<--已经存在的字符编号为" + oldId + ",但是本次前端模块为新增。继续创建将使用现有标签，但是需要重新提交gitlab仓库新增的前端关联关系才会生效。" + "\r\n";
                            } else {
                                resultStr = resultStr + labelText + "<--已经存在的字符编号为" + oldId + ",继续创建将使用现有资源id=" + oldId + "\r\n";
                            }
                        }
                    }
                    resultStr = resultStr + "\r\n";
                }
            }
        } catch (Exception e) {
            // An exception from the loop is rethrown, so neither the cloud push below nor the
            // return is reached.
            throw e;
        }
        try {
            // Joins the new ids with commas, for example 501,502, or gives an empty string when
            // every item reused a label.
            String newAddLabelIndexIds = StringUtils.join(newAddIndexIdList, ",");
            // A failed cloud push is only printed, so the ids and text are still returned.
            TodoI18nBiz.saveLabelToI18nCloud(newAddLabelIndexIds, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ids.startsWith(",")) {
            ids = ids.substring(1);
        }
        return new String[]{ids, resultStr};
    }


    /**
     * 校验标签编号是否重复
     *
     * @param indexId
     * @return
     */
    private int checkLabelIdSame(int indexId, int num) throws Exception {
        // Recursive check: each call queries the candidate and then throws once num reaches 10, so
        // only candidates checked at num 0 through 9 can be accepted. A taken id is replaced by
        // the next sequence value and checked again with num plus one.
        String sql = "select id from uf_todo_res_i18n_label where indexid=" + indexId;
        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(sql);
        if (num == 10) {
            throw new Exception("生成标签id失败，请重试");
        }
        if (maps != null && maps.size() != 0) {
            indexId = getNextE10LabelId();
            indexId = checkLabelIdSame(indexId, num + 1);
        }
        return indexId;
    }

    /**
     * 获取标签id
     *
     * @return
     * @throws Exception
     */
    private int getNextE10LabelId() throws Exception {
        // Reads the current user from UserContext, which the sequence call takes as its second
        // argument.
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        logger.error("currentUser:{}",currentUser);
        return todoSnBiz.getInt("SN_LABEL_E10", currentUser);
    }


    /**
     * 过滤特殊字符（全角）
     *
     * @param enTransData
     * @return
     */
    private String filterEnTransData(String enTransData, String translationType) {
        // Full-width punctuation is first turned into ASCII, then casing follows translationType.
        // menu-label-button capitalizes each word except the listed articles, conjunctions and
        // prepositions, tips-sentence capitalizes only the first character, and any other type
        // leaves the converted text as it is.
        enTransData = toDBC(enTransData);
        //判断是否选择了菜单-标签-按钮"menu-label-button"
        //冠词、连词、介词不自动大写
        if (StringUtils.equals(translationType, "menu-label-button")) {
            //冠词
            String[] articleWords = new String[]{"the", "a", "an"};
            //连词
            String[] conjunctionWords = new String[]{"and", "nor", "but", "or", "yet", "so", "as", "than", "though", "although", "unless", "until", "because", "sinceboth", "either", "neither", "also"};
            //介词
            String[] prepositionWords = new String[]{"in", "on", "at", "with", "without", "by", "for", "about", "under", "of", "from", "to", "within", "around", "over", "through", "across", "inside", "outside", "among", "between", "after", "before", "up", "down", "above", "below", "into", "beyond"};
            // The ignore list is matched case-sensitively against whole words, so a capitalized
            // The is not ignored.
            List<String> ignorList = new ArrayList<>();
            ignorList.addAll(Arrays.asList(articleWords));
            ignorList.addAll(Arrays.asList(conjunctionWords));
            ignorList.addAll(Arrays.asList(prepositionWords));
            enTransData = upWordFirstLetter(enTransData, ignorList);
        } else if (StringUtils.equals(translationType, "tips-sentence")) {
            //如果是【提示-句子】,则首个字符自动大写
            enTransData = upperTextFirstLetter(enTransData);
        }
        return enTransData;
    }

    /**
     * 获取其它语言翻译结果
     *
     * @param zh
     * @return
     * @throws Exception
     */
    private Map<String, String> getE10TransData(String zh, Map<String, Map<String, String>> zh2trans) throws Exception {
        Long startTime1 = System.currentTimeMillis();
        logger.error("getE10TransData:{}",zh);
        // existInProp starts true only for non-blank text and is cleared by the first language
        // missing from the property file. Property translations are therefore used only when every
        // non-zh language has one.
        boolean existInProp = StringUtils.isNotBlank(zh);
        Map<String, String> transMap = new LinkedHashMap<>();
        for (E10LanguageEnum e10LanguageEnum : E10LanguageEnum.values()) {
            if (e10LanguageEnum != E10LanguageEnum.zh) {
                String codeName = e10LanguageEnum.getCode();
                //先从配置文件中获取翻译
                String transVal = TodoPropUtil.getPropValue(codeName, zh, "UTF-8");
                if (StringUtils.isBlank(transVal)) {
                    existInProp = false;
                    break;
                }
                transMap.put(e10LanguageEnum.name(), transVal);
            }
        }
        if (existInProp) {
            return transMap;
        }
        // Fallbacks in order: the term table, which supplies only en and cht, then the batch
        // result. The batch result has no entry when the batch call failed or the text was blank,
        // and the method then returns null.
        Map<String, String> resultMap = getProfessionMatch(zh);
        if (resultMap == null) {
            Long time2 = System.currentTimeMillis();
            resultMap = zh2trans.get(zh);
            logger.error("getE10TransData time:{}", System.currentTimeMillis() - time2);
        }

        logger.error("getE10TransData time:{}",System.currentTimeMillis()-startTime1);
        return resultMap;
    }

    /**
     * 获取其它语言翻译结果
     *
     * @param zh
     * @return
     * @throws Exception
     */
    public String getE10TransData(String zh, String languageId) throws Exception {
        // Unlike the map version, this method falls back straight to machine translation for one
        // language, with the enum name as the target.
        E10LanguageEnum e10LanguageEnum = E10LanguageEnum.getLanguageEnumByLanguageId(languageId);
        String codeName = e10LanguageEnum.getCode();
        //先从配置文件中获取翻译
        String transVal = TodoPropUtil.getPropValue(codeName, zh, "UTF-8");
        if (StringUtils.isBlank(transVal)) {
            // 翻译其它语言
            transVal = getTansDataAuto(zh, e10LanguageEnum.name());
        }
        return transVal;
    }

    /*
    调用语言中心的接口，批量翻译数据
     */
    public Map<String, Map<String, String>> getBatchTransFromLanguageCenter(String[] dataArr) {
        // Blank items are left out so that the request list and the response arrays share indexes.
        List<String> zhs = new ArrayList<>();
        for (String zh : dataArr) {
            logger.error("zh:{}", zh);
            if (StringUtils.isNotBlank(zh)) {
                zhs.add(zh);
            }
        }
        Map<String, Map<String, String>> zh2Trans = new HashMap<>();
        //调接口
        long l = System.currentTimeMillis();
        // One form POST carries all texts. The response is read as a status plus a data object
        // that maps each upper-case language code to an array aligned with zhs.
        String resultJson = HttpClientUtil.sendPostByForm(zhs, "ALL".toUpperCase(), null, null, null, null, null, null);
        long l1 = System.currentTimeMillis();
        logger.error("sendPostByForm time:{}",(l1-l));
        JSONObject jsonObject = JSONObject.parseObject(resultJson);
        String status = jsonObject.getString("status");

        // On status fail only the error is logged and an empty map is returned, so getE10TransData
        // returns null for texts without a property or term translation.
        if ("fail".equals(status)) {
            String errorMessage = jsonObject.getString("errorMsg");
            logger.error("getBatchTransFromLanguageCenter fail:{}", errorMessage);
        } else {
            JSONObject data = jsonObject.getJSONObject("data");
            for (int i = 0; i < zhs.size(); i++) {
                String zh = zhs.get(i);
                // A repeated text gets a fresh inner map at each index, so the entries from its
                // last index are the ones kept.
                zh2Trans.put(zh, new HashMap<>());
                for (String lang : data.keySet()) {
                    JSONArray jsonArray = data.getJSONArray(lang);
                    // Service codes are renamed to the keys later read back by E10LanguageEnum
                    // name, such as TW to cht; others are only lower-cased, EN becoming en.
                    // Example: zhs A,B and data EN:[a,b], TW:[c,d] give A en a, cht c and B en b,
                    // cht d.
                    switch (lang) {
                        case "TW":
                            lang = "cht";
                            break;
                        case "KO":
                            lang = "kor";
                            break;
                        case "JA":
                            lang = "jp";
                            break;
                        case "ES":
                            lang = "spa";
                            break;
                        case "FR":
                            lang = "fra";
                            break;
                        default:
                            break;
                    }
                    String trans = jsonArray.getString(i);
                    zh2Trans.get(zh).put(lang.toLowerCase(), trans);
                }

            }
        }
        return zh2Trans;
    }

    /**
     * 机器翻译
     *
     * @param zh
     * @return
     * @throws Exception
     */
    public Map<String, String> getMachineTrans(String zh) throws Exception {
        // Reads two eTodo properties. Multithreading is on unless useMultiThread is exactly 0, so
        // a missing value turns it on.
        String apiId = Prop.getPropValue("eTodo", "tool.translateApi.id");
        String userMultiThread = Prop.getPropValue("eTodo", "tool.translateApi.useMultiThread");
        Map<String, String> resultMap = new LinkedHashMap<>();
        boolean useMultiThread = !StringUtils.equals(userMultiThread, "0");
        // Both apiId branches run the same steps: concurrent or sequential machine translation of
        // every non-zh language, keyed by enum name.
        if (StringUtils.equals(apiId, "1")) {
            if (useMultiThread) {
                //使用多线程
                resultMap = getE10TransDataConcurrent(zh);
            } else {
                for (E10LanguageEnum e10LanguageEnum : E10LanguageEnum.values()) {
                    if (e10LanguageEnum != E10LanguageEnum.zh) { //跳过简体中文
                        String transVal = getTansDataAuto(zh, e10LanguageEnum.name());
                        resultMap.put(e10LanguageEnum.name(), transVal);
                    }
                }
            }
            return resultMap;
        } else {
            if (useMultiThread) {
                //使用多线程
                resultMap = getE10TransDataConcurrent(zh);
            } else {
                for (E10LanguageEnum e10LanguageEnum : E10LanguageEnum.values()) {
                    if (e10LanguageEnum != E10LanguageEnum.zh) { //跳过简体中文
                        String transVal = getTansDataAuto(zh, e10LanguageEnum.name());
                        resultMap.put(e10LanguageEnum.name(), transVal);
                    }
                }
            }
            return resultMap;
        }


    }

    /**
     * 自动翻译
     *
     * @param query
     * @param language
     * @return
     */
    public String getTansDataAuto(String query, String language) throws Exception {
        logger.error("getTansDataAuto query:{}",query);
        logger.error("getTansDataAuto language:{}",language);
        String transVal;
        new TransUtil();
        // Delegates to TransUtil with the enum name as the target language; the Chinese source is
        // passed as given.
        transVal = TransUtil.transCNToTargetLang(query, language);
        return transVal;
    }

    /**
     * 使用多线程翻译数据
     *
     * @return
     */
    private Map<String, String> getE10TransDataConcurrent(String zh) throws Exception {
        // Up to six languages are translated at once. Tasks are submitted in enum order and read
        // back in that order into a LinkedHashMap.
        int threadLength = 6;
        Map<String, String> transMap = new LinkedHashMap<>();
        ExecutorService exec = Executors.newFixedThreadPool(threadLength);
        Map<String, Future<String>> results = new LinkedHashMap<>();
        for (E10LanguageEnum e10LanguageEnum : E10LanguageEnum.values()) {
            if (e10LanguageEnum != E10LanguageEnum.zh) { //跳过简体中文
                results.put(e10LanguageEnum.name(), exec.submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return getTansDataAuto(zh, e10LanguageEnum.name());
                    }
                }));
            }
        }

        for (Map.Entry<String, Future<String>> entry : results.entrySet()) {
            try {
                // get blocks for each language in turn; the first failed task rethrows its
                // ExecutionException and the results collected so far are dropped.
                transMap.put(entry.getKey(), entry.getValue().get());
            } catch (InterruptedException e) {
                throw e;
            } catch (ExecutionException e) {
                throw e;
            } finally {
                // shutdown runs after the first result and only stops new submissions. Tasks
                // already submitted still finish, so the later get calls still return.
                exec.shutdown();
            }
        }
        return transMap;
    }

    /**
     * 全角转为半角
     * 包括：逗号，句号，分号，冒号，叹号，括号
     *
     * @param input String.
     * @return 半角字符串.
     */
    public static String toDBC(String input) {
        // Replaces seven full-width punctuation marks with their ASCII forms, for example the
        // full-width comma with a plain comma; blank or null input is returned unchanged.
        Map<String, String> map = new HashMap<String, String>() {{
            put("，", ",");
            put("。", ".");
            put("：", ":");
            put("；", ";");
            put("！", "!");
            put("（", "(");
            put("）", ")");
        }};
        if (StringUtils.isNotBlank(input)) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                input = input.replace(entry.getKey(), entry.getValue());
            }
        }
        return input;
    }

    /**
     * Only index 0 is upper-cased before the loop ends. An empty string comes back unchanged,
     * while null input fails on toCharArray, and callers test for null first.
     */
    public static String upperTextFirstLetter(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i == 0) {
                chars[i] = Character.toUpperCase(chars[i]);
                break;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * 获取预发环境中标签和二级模块是否同步
     */
    public Map<String, Object> getLabelFromPreReleaseEnv(String labelId, String modulecode, String frontsecmodule) {
        //这里返回固定值
        logger.error("getLabelFromPreReleaseEnv labelId1:{}",labelId);
        if(labelId.contains("\\.")){
            labelId = labelId.split("\\.")[0];
        }
        logger.error("getLabelFromPreReleaseEnv labelId2:{}",labelId);
        // The map always holds isEnvExists and isSecModuleExists, both false, so callers can cast
        // them to boolean without a null check, and their canReUse stays false.
        Map<String,Object> map = new HashMap<>();
        String dataSourceid = "";
        new RecordSetDataSource(dataSourceid);
        boolean isEnvExists = false;//是否在预发环境已存在
        boolean isSecModuleExists = false;//是否二级在预发环境已存在
        map.put("isEnvExists",isEnvExists);
        map.put("isSecModuleExists",isSecModuleExists);
        return map;
    }

    /**
     * 字符串中的每个单词首字母大写（除冠词、连词、介词）
     *
     * @param s
     * @param ignorList
     * @return
     */
    private String upWordFirstLetter(String s, List<String> ignorList) {
        // Scans the characters, collecting each run of letters in tmp. At the first non-letter
        // after a word, the word's first character ch[i-k] is upper-cased unless the word is in
        // ignorList.
        char[] ch = s.toCharArray();
        char[] tmp = new char[1024];
        int k = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(ch[i])) {
                tmp[k] = ch[i];
                // A word that ends the string is capitalized here even if it is in ignorList.
                // Example: list of the items becomes List of the Items, and the map becomes the
                // Map because the leading the is ignored.
                if (i == s.length() - 1) {
                    ch[i - k] = Character.toUpperCase(ch[i - k]);
                }
                k++;
            } else if (k > 0) {
                // trim strips the unused zero characters that fill the 1024-long buffer, leaving
                // just the word for the list check.
                String tmpStr = new String(tmp).trim();
                if (!ignorList.contains(tmpStr)) {
                    ch[i - k] = Character.toUpperCase(ch[i - k]);
                }
                tmp = new char[1024];
                k = 0;
            }
        }
        return new String(ch);
    }

    /**
     * 获取专业名词映射表中翻译的结果
     *
     * @param zh
     * @return
     * @throws Exception
     */
    public Map<String, String> getProfessionMatch(String zh) throws Exception {
        String[] arr = null;
        // Looks up the Chinese term in uf_i18n_terms. A found term gives its en and cht
        // translations; otherwise null is returned and the caller goes on to the batch result.
        String querySql = "select * from uf_i18n_terms where cn_term = ?";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{zh});
        if (map != null) {
            String en = map.get("en_term") + "";
            String tw = map.get("tw_term") + "";
            arr = new String[]{en, tw};

            Map<String, String> resultMap = new LinkedHashMap<>();
            resultMap.put(E10LanguageEnum.en.name(), en);
            resultMap.put(E10LanguageEnum.cht.name(), tw);
            return resultMap;
        }
        return null;
    }

    public boolean isE10(String version) {
        // Case-sensitive match on e10; null gives false.
        return StringUtils.equals(version, "e10");
    }

}
