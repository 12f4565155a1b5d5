/*
 * Collects a customer's environment data from form tables and uses it to submit VM environment
 * builds, look up VM addresses and recycle VMs. execute picks a handler by the "operation" key and
 * marks the handler's map with api_status, plus the error message when anything throws. getCusInfo
 * is the central step: it reads the customer's system record, turns version ids into names through
 * the injected name beans, and derives the environment number, environment type id and historical
 * storage paths into one flat map. buildEnv merges that map with the request, may replace the
 * version names from an end package, and submits the result to obtain a deploy id. Queries go
 * either through cmDataQueryUtil with bound parameters or through dataSetService with
 * Base64-encoded SQL built by getExecuteSqlEntity.
 */
package com.zalmevel.seconddev.cm.util;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.base.JDKVersionCominfo;
import com.zalmevel.seconddev.cm.base.OSVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.component.E9ValTransBiz;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * Spring bean with the default singleton scope; besides injected beans it holds only constants and
 * the group id used for dataSetService queries, so one instance serves all callers.
 */
@Component
public class CustomerEnvUtil {
    @Autowired
    private DuoYinDictionary duoYinDictionary;

    /**
     * These key names are both the column names read from uf_his_disk_info and the keys of the
     * maps built from those rows, so renaming one changes both sides.
     */
    public final static String DISK_CHARACTER = "diskCharacter";
    public final static String STORAGE_DIR = "storageDir";
    public final static String FTP_HOST = "ftpHost";
    public final static String FTP_USE_NAME = "ftpUseName";
    public final static String FTP_PASSWORD = "ftpPassword";
    public final static String WITH_FIRST_LETTER = "withFirstLetter";
    public final static String LETTERS = "letters";
    /**
     * RULEID and LETTERS are used to choose a disk configuration in getDiskInfo, and getHisEnvPath
     * removes them from its result.
     */
    public final static String RULEID = "ruleId";
    /**
     * FTP_WORK_DIR, DISK_PATH and SHARE_PATH are not table columns; getHisEnvPath computes them
     * and adds them to its result map.
     */
    public final static String FTP_WORK_DIR = "ftpWorkDir";
    public final static String DISK_PATH = "diskPath";
    public final static String SHARE_PATH = "sharePath";
    /**
     * Group id passed with every dataSetService query in this class except getVMEnvInfo, which
     * names its own group and uses SourceType.LOGIC instead of FORM.
     */
    String ebebgroupId = "840304222682292228";
    public final static String DEMO_ADD_CODE_SUCCESS = "0";

    /**
     * Runs SQL sent as an ExecuteSqlEntity; the version name lookups and the disk table read go
     * through it.
     */
    @Autowired
    private DataSetService dataSetService;

    /**
     * The version name beans turn stored ids into display names for getCusInfo and
     * setSysVersionForEndPackage.
     */
    @Autowired
    private OSVersionCominfo oSVersionCominfo;

    @Autowired
    private SysVersionCominfo sysVersionCominfo;

    @Autowired
    private DBVersionCominfo dBVersionCominfo;

    @Autowired
    private PatchVersionCominfo patchVersionCominfo;

    @Autowired
    private JDKVersionCominfo jdkVersionCominfo;

    @Autowired
    private ASVersionCominfo asVersionCominfo;

    /**
     * Runs parameterized queries; ebQueryOne yields a single row map or null, ebQueryList a list
     * of rows.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CusEnvBuildUtil cusEnvBuildUtil;
    @Autowired
    private E9ValTransBiz e9ValTransBiz;
    @Autowired
    private CustomerInfoComInfo customerInfoComInfo;


    /**
     * getCusInfo takes historical paths from this bean, not from the getHisEnvPath method of this
     * class.
     */
    @Autowired
    private HisPathUtil hisPathUtil;

    @Autowired
    private CommonTransUtil commonTransUtil;

    private static final Logger log = LoggerFactory.getLogger(CustomerEnvUtil.class);

    /**
     * getExecuteSqlEntity stores SQL in this encoded form, so callers pass plain SQL text.
     */
    public static String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * Builds the request for dataSetService.executeSql: the SQL is Base64-encoded here, while the
     * group id and source type come from the caller unchanged.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    /**
     * 环境编号：E9客户id + 历史环境编号（去掉首字符）的拼音首字母
     *
     * @return 环境编号
     */
    public String getEnvironmentNumber(String customerId, String upgradePath) {
        // The customer id is first turned into its E9 counterpart; the environment number starts
        // with that value, not with the id passed in.
        String e9CustomerId = e9ValTransBiz.getE9CustomerId(customerId);
        // The first character of upgradePath is dropped before the initial letters are taken, so
        // "A北京" contributes the letters of "北京" and a one-character path contributes the same as
        // ""; upgradePath must not be null, which getCusInfo ensures with Util.null2String.
        return e9CustomerId + duoYinDictionary.getFirstLetter("".equals(upgradePath) ? "" : upgradePath.substring(1));
    }


    /**
     * 回收虚机
     *
     * @param vmName
     * @param user
     * @return
     */
    public Map<String, Object> recycleVM(String vmName, SimpleEmployee user) {
        String localurl = CmConstants.localpublicurl;
        String url = localurl + "/apply/vm/CMPUtil.jsp";
        // One map carries both the target url and the request fields; commonTransUtil.doHttp
        // receives it together with the user.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("url", url);
        dataMap.put("khhjbh", vmName);
        dataMap.put("operation", "recycleVM");
        dataMap.put("from", "OA");
        // With no user the userid and userName fields are simply left out of the request.
        if (user != null) {
            dataMap.put("userid", user.getUserId());
            dataMap.put("userName", user.getName());
        }
        // A null response becomes "" before parsing, and the parsed JSON object is returned as the
        // operation result.
        String result = Util.null2String(commonTransUtil.doHttp(dataMap, user));
        return JSON.parseObject(result);
    }

    //获取环境类型对应的环境id
    public String getHjdjId(String startsysVersionName, String sysVersionName, String dbVersionName) {
        // Both the current system and database names must be non-blank, otherwise no lookup
        // happens and "" is returned; startsysVersionName is not checked here and must hold at
        // least one character.
        if (!StringUtils.isBlank(sysVersionName) && !StringUtils.isBlank(dbVersionName)) {//注：系统版本和数据库版本为空，hjdjId设为空

            // The leading character of each name is read as the major version number, e.g.
            // "9.00.2110" gives 9.
            int startSysVersionNum = Util.getIntValue(startsysVersionName.substring(0, 1));
            int sysVersionNum = Util.getIntValue(sysVersionName.substring(0, 1));
            String briefSysVersionName = "";
            String briefDBVersionName = "";
            // When the current major is 9 and the starting major is lower, the starting major is
            // used: start "8.x" with current "9.x" gives "E8", while start "9.x" with current
            // "9.x" gives "E9".
            if (sysVersionNum == 9 && (startSysVersionNum < sysVersionNum)) {//暂时订制
                briefSysVersionName = startSysVersionNum + "";
            } else {
                briefSysVersionName = sysVersionNum + "";
            }
            briefSysVersionName = "E" + briefSysVersionName;
            // The name is non-blank, so after removing spaces it still has at least one character
            // and getFirstNum never returns -1 here.
            briefDBVersionName = dbVersionName.replaceAll(" ", "");//去掉所有空格
            // Keeps the text before the first digit, lower-cased: "Oracle 11g" becomes
            // "Oracle11g", the first digit is at index 6, giving "oracle"; with no digit the whole
            // string is kept.
            briefDBVersionName = briefDBVersionName.substring(0, CustomerEnvUtil.getFirstNum(briefDBVersionName)).toLowerCase();//截取第一个数字前的部分并转小写

            log.info("briefSysVersionName:{},briefDBVersionName:{}", briefSysVersionName, briefDBVersionName);
            // Calls the two-argument overload, which looks up the id in the type table.
            return getHjdjId(briefSysVersionName, briefDBVersionName);
        }
        return "";
    }

    /**
     * 查询环境类型对应的环境id
     *
     * @param briefSysVersionName
     * @param briefDBVersionName
     * @return
     */
    String getHjdjId(String briefSysVersionName, String briefDBVersionName) {
        String hjdjId = "";
        String sql = "select hjdjId from uf_hjdjlxb where sysversion=? and dbVersion =?";
        Map<String, Object> rowMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{briefSysVersionName, briefDBVersionName});
        if (rowMap != null) {
            hjdjId = rowMap.get("hjdjId") + "";
        }
        return hjdjId;
    }

    /**
     * Returns the index of the first ASCII digit, -1 for null or empty input, and the length when
     * there is no digit, so substring(0, result) then keeps the whole string; for example "abc12"
     * gives 3.
     */
    public static int getFirstNum(String s) {
        if (s == null || s.length() == 0) return -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                return i;
            }
        }
        return s.length();
    }

    /*
     * 获取历史环境磁盘信息
     */
    public List<Map<String, String>> getHisDiskInfoListCache() {
        // The list is rebuilt from the table on every call; getDiskInfo calls this once per
        // lookup.
        List<Map<String, String>> hisDiskInfoList = new ArrayList<Map<String, String>>();
        String id = "", diskCharacter = "", storageDir = "", ftpHost = "", ftpUseName = "", ftpPassword = "", letters = "", withFirstLetter = "", ruleId = "";
        String sql = "select * FORM uf_his_disk_info";
        // The result map holds the rows under "records"; a null or empty result leaves the list
        // empty.
        Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(sql, ebebgroupId, SourceType.FORM));
        if (!ObjectUtils.isEmpty(rs)) {
            List<Map<String, Object>> recordList = (List<Map<String, Object>>) rs.get("records");
            for (Map<String, Object> rst : recordList) {
                // Each listed column is read with toString, so every one must be non-null in every
                // row or the loop throws a NullPointerException.
                id = rst.get("id").toString();
                diskCharacter = rst.get(DISK_CHARACTER).toString();
                storageDir = rst.get(STORAGE_DIR).toString();
                ftpHost = rst.get(FTP_HOST).toString();
                ftpUseName = rst.get(FTP_USE_NAME).toString();
                ftpPassword = rst.get(FTP_PASSWORD).toString();
                withFirstLetter = rst.get(WITH_FIRST_LETTER).toString();
                letters = rst.get(LETTERS).toString();
                ruleId = rst.get(RULEID).toString();

                // Each row becomes a String map keyed by the constants above, holding the disk,
                // storage, FTP, letter and rule settings.
                Map<String, String> hisEnvEnvMap = new HashMap<String, String>();
                hisEnvEnvMap.put(DISK_CHARACTER, diskCharacter);
                hisEnvEnvMap.put(STORAGE_DIR, storageDir);
                hisEnvEnvMap.put(FTP_HOST, ftpHost);
                hisEnvEnvMap.put(FTP_USE_NAME, ftpUseName);
                hisEnvEnvMap.put(FTP_PASSWORD, ftpPassword);
                hisEnvEnvMap.put(WITH_FIRST_LETTER, withFirstLetter);
                hisEnvEnvMap.put(LETTERS, letters);
                hisEnvEnvMap.put(RULEID, ruleId);

                hisDiskInfoList.add(hisEnvEnvMap);
            }
        }
        return hisDiskInfoList;
    }

    /**
     * 按路径规则和起始字母查找磁盘配置，返回副本，找不到返回null
     *
     * @param hisPathRule
     * @param startLetter
     * @return
     */
    private Map<String, String> getDiskInfo(int hisPathRule, String startLetter) {
        List<Map<String, String>> cacheList = getHisDiskInfoListCache();
        for (Map<String, String> tempMap : cacheList) {
            if (Util.getIntValue(tempMap.get(RULEID)) == hisPathRule && tempMap.get(LETTERS).indexOf("," + startLetter + ",") > -1) {
                Map<String, String> map = new HashMap<String, String>();
                map.putAll(tempMap);
                return map;
            }
        }
        return null;
    }

    /*
     * 获取历史路径
     */
    public Map<String, String> getHisEnvPath(int hisPathRule, String upgradePath) {
        if (StringUtils.isNotBlank(upgradePath)) {
            upgradePath = upgradePath.trim();
            // firstLetter builds the path segment, while startLetter chooses the configuration: a
            // path starting "S上海" is looked up as "SH" but still placed under the "S" folder.
            String firstLetter = upgradePath.substring(0, 1);
            String startLetter = upgradePath.startsWith("S上海") ? "SH" : firstLetter;

            String ftpWorkDir = "";
            String diskPath = "";
            String sharePath = "";

            Map<String, String> hisPathMap = getDiskInfo(hisPathRule, startLetter);
            if (hisPathMap != null) {
                hisPathMap.remove(RULEID);
                hisPathMap.remove(LETTERS);
                String ftpHost = hisPathMap.get(FTP_HOST);
                String ftpUseName = hisPathMap.get(FTP_USE_NAME);
                String ftpPassword = hisPathMap.get(FTP_PASSWORD);
                String diskCharacter = hisPathMap.get(DISK_CHARACTER);
                String storageDir = hisPathMap.get(STORAGE_DIR);
                String withFirstLetter = hisPathMap.get(WITH_FIRST_LETTER);

                // A diskCharacter starting with "/" is treated as a Unix prefix and joined
                // directly; otherwise it is a drive letter followed by a colon. Worked example:
                // diskCharacter "D", storageDir "/his", ftpHost "h", withFirstLetter "1",
                // upgradePath "A001" give diskPath "D:/his\A\A001", sharePath "\\h\his\A\A001" and
                // ftpWorkDir "/A/A001".
                diskPath = diskCharacter.startsWith("/") ? diskCharacter + storageDir : diskCharacter + ":" + storageDir;
                // The Java literal is two backslashes, the network share prefix; only the share
                // path has its storageDir slashes turned into backslashes.
                sharePath = "\\\\" + ftpHost + storageDir.replace("/", "\\");

                // Only the exact value "1" adds the first-letter folder; any other value puts
                // upgradePath straight under the storage directory, and ftpWorkDir then starts
                // with "/" plus upgradePath.
                if (withFirstLetter.equals("1")) {
                    diskPath += "\\" + firstLetter;
                    sharePath += "\\" + firstLetter;
                    ftpWorkDir = "/" + firstLetter;
                }

                diskPath += "\\" + upgradePath;
                sharePath += "\\" + upgradePath;
                ftpWorkDir += "/" + upgradePath;
            }

            // Without a matching configuration the map still holds the three path keys, all set to
            // "".
            Map<String, String> resultMap = new HashMap<>();
            if (hisPathMap != null) {
                // Copies the remaining disk settings, FTP host and credentials included, next to
                // the computed paths.
                resultMap.putAll(hisPathMap);
            }
            resultMap.put(FTP_WORK_DIR, ftpWorkDir);
            resultMap.put(DISK_PATH, diskPath);
            resultMap.put(SHARE_PATH, sharePath);
            return resultMap;
        }
        return null;
    }

    /**
     * 获取应用服务器版本名称
     *
     * @param asVersionId
     * @return
     */
    public String getAsVersionName(String asVersionId) {
        String asVersionName = "";
        String querySql = "select id,name,description FORM uf_CE_ASVersion where  id ='" + asVersionId + "'";
        Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(querySql, ebebgroupId, SourceType.FORM));
        List<Map<String, Object>> records = ReturnUtil.getRecords(rs);
        if (records.size() > 0) {
            Map<String, Object> rowMap = records.get(0);
            asVersionName = Util.null2String(rowMap.get("name").toString());
        }
        return asVersionName;
    }

    /**
     * 获取JDK名称
     *
     * @param jdkVersionId
     * @return
     */
    public String getJDKVersionName(String jdkVersionId) {
        String jdkVersionName = "";
        // 按id查询版本
        String querySql = "select id,name,description FORM uf_CE_JDKVersion where  id =  " + jdkVersionId;
        Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(querySql, ebebgroupId, SourceType.FORM));
        // This lookup alone checks for an empty result before reading records, and it logs the row
        // it found.
        if (!ObjectUtils.isEmpty(rs)) {
            List<Map<String, Object>> records = ReturnUtil.getRecords(rs);
            if (records.size() > 0) {
                Map<String, Object> rowMap = records.get(0);
                log.info("devtrace-rowMap:{}", JSON.toJSONString(rowMap));
                jdkVersionName = Util.null2String(rowMap.get("name").toString());
            }
        }
        return jdkVersionName;
    }

    // 系统版本id->系统版本名称
    public String getSVName(String sysversionId) {
        String sysversionName = "";
        // 按id查询版本
        String querySql = "select name FORM uf_CE_SysVersion where id =  " + sysversionId;
        Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(querySql, ebebgroupId, SourceType.FORM));
        List<Map<String, Object>> records = ReturnUtil.getRecords(rs);
        if (records.size() > 0) {
            Map<String, Object> rowMap = records.get(0);
            sysversionName = Util.null2String(rowMap.get("name").toString());
        }
        return sysversionName;
    }

    // 补丁包版本id->补丁包版本名称
    public String getPVName(String patchVersionId) {
        String patchVersionName = "";
        // 按id查询版本
        String querySql = "select name FORM uf_CE_PatchVersion where id =  " + patchVersionId;
        Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(querySql, ebebgroupId, SourceType.FORM));
        List<Map<String, Object>> records = ReturnUtil.getRecords(rs);
        if (records.size() > 0) {
            Map<String, Object> rowMap = records.get(0);
            patchVersionName = Util.null2String(rowMap.get("name").toString());
        }
        return patchVersionName;
    }

    // 获取数据库版本名称 uf_CE_DBVersion；
    public String getDbVersionName(String jdkVersionId) {
        String dbVersionName = "";
        // 按id查询版本
        String querySql = "select id,name,description FORM  uf_CE_DBVersion  where  id = " + jdkVersionId;
        Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(querySql, ebebgroupId, SourceType.FORM));
        List<Map<String, Object>> records = ReturnUtil.getRecords(rs);
        if (records.size() > 0) {
            Map<String, Object> rowMap = records.get(0);
            dbVersionName = Util.null2String(rowMap.get("name").toString());
        }
        return dbVersionName;
    }

    /**
     * 根据客户id 获取虚机IP
     * <p> 表 ：uf_CE_CustomerDemoRecord 字段名： systempath
     *
     * @param customerId
     * @return
     */
    private Map<String, Object> getVMIPByCustomerId(String customerId) {
        Map<String, Object> resultMap = new HashMap<>();
        String vmIP = "";
        String ptype = "";
        Set<String> vmIPSet = new HashSet<>();
        Set<String> ptypeSet = new HashSet<>();
        String sql = " SELECT  ptype,systempath  from    uf_CE_CustomerDemoRecord  WHERE   ( deleted = 0            OR deleted IS NULL          )          AND is_delete = 0         AND customerid = ?          AND systempath LIKE '%10.%' order by id desc";
        log.info("CusEnvBuildApplyCheck:{}", sql);
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql, new Object[]{customerId});
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> rowMap : mapList) {
                ptype = Util.getIntegerPart(rowMap.get("ptype")) + "";
                vmIP = rowMap.get("systempath").toString();
                vmIPSet.add(vmIP);
                ptypeSet.add(ptype);
            }
        }
        // getCusInfo reads only the vmIP entry of this map.
        resultMap.put("vmIP", StringUtils.join(vmIPSet, ","));
        resultMap.put(" ptype", StringUtils.join(ptypeSet, ","));
        return resultMap;
    }


    /**
     * 部署包为中间版本时，以该部署包的截止版本作为系统版本和补丁版本
     */
    public void setSysVersionForEndPackage(String customerId, Map<String, Object> envBuildParams, String endPackage) throws Exception {
        if (StringUtils.isNotBlank(endPackage) && endPackage.indexOf("-") != -1) {
            // The package must belong to the customer and must not have status 2, which the error
            // message reports as voided; a missing row throws.
            String sql = "select currentpv,currentsv,updatesv,updatepv from uf_ce_customerupdateoperate where customerid1 = ? and status <> 2 and packageNumber= ?";
            log.info("devtrace:{}", sql);
            Map<String, Object> rowMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId, endPackage.trim()});
            if (rowMap == null) {
                throw new RuntimeException("升级包:【" + endPackage + "】不存在或已作废!");
            }
            String currentPV = Util.null2String(rowMap.get("currentpv").toString());
            String currentSV = Util.null2String(rowMap.get("currentsv").toString());
            String updateSV = Util.null2String(rowMap.get("updatesv").toString());
            String updatePV = Util.null2String(rowMap.get("updatepv").toString());

            // 有更新系统版本，则以更新版本为依据，否则以当前系统版本为依据
            String sysVersionId = Util.getIntValue(updateSV) > 0 ? updateSV : currentSV;
            // 有更新补丁版本，则以更新版本为依据，否则以当前补丁版本为依据
            String patchVersionId = Util.getIntValue(updatePV) > 0 ? updatePV : currentPV;

            String sysVersionName = sysVersionCominfo.getName(sysVersionId);
            String patchVersionName = patchVersionCominfo.getName(patchVersionId);

            // buildEnv calls this after merging the request, so these names replace both the
            // getCusInfo values and any names sent in the request.
            envBuildParams.put("sysVersionName", sysVersionName);
            envBuildParams.put("patchVersionName", patchVersionName);
        }
    }


    /**
     * Dispatches on the "operation" value; an unknown or missing operation leaves the empty map,
     * which is then marked successful.
     */
    public Map<String, Object> execute(Map<String, Object> paramMap) {
        Map<String, Object> apidatas = new HashMap<>();
        try {
            String operation = Util.null2String(paramMap.get("operation"));
            String customerId = Util.null2String(paramMap.get("customerId"));
            String vmName = Util.null2String(paramMap.get("vmName"));
            // The current user is read for every call but used only by recycleVM.
            SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
            switch (operation) {
                case "coverTest":
                    apidatas = coverTest(paramMap);
                    break;
                case "getCoverLog":
                    apidatas = getCoverLog(paramMap);
                    break;
                case "getCusInfo":
                    apidatas = getCusInfo(customerId, "others");
                    break;
                case "buildEnv":
                    apidatas = buildEnv(paramMap);
                    break;
                case "getBuildResult":
                    apidatas = getBuildResult(paramMap);
                    break;
                case "getVMIP":
                    apidatas = getVMIPByCustomerId(customerId);
                    break;
                case "getVMEnvInfo":
                    apidatas = getVMEnvInfo(customerId);
                    break;
                case "recycleVM":
                    apidatas = recycleVM(vmName, user);
                    break;
            }
            // Set on whatever map the handler returned, so handler results and status travel in
            // one response map.
            apidatas.put("api_status", true);
        } catch (Exception e) {
            // Any exception from a handler, such as a validation error thrown by getCusInfo,
            // becomes api_status false with its message instead of propagating.
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", e.getMessage());
        }
        return apidatas;
    }

    /**
     * 获取客户虚机环境信息
     */
    private Map<String, Object> getVMEnvInfo(String customerId) {
        String systempath = "", installUpgrade = "", upgradePackage = "", ptype = "";
        // Parsing as a long rejects non-numeric ids with NumberFormatException and drops leading
        // zeros, so "007" is queried as 7.
        String customerIdValue = String.valueOf(Long.parseLong(customerId.trim()));
        String querySql = "  SELECT t1.* ,          t2.upgradePackage   FROM   CE_CustomerDemoRecord t1          JOIN CE_CustomerSystemRecord t2 ON t1.baseid = t2.id   WHERE  ( t1.deleted = 0            OR t1.deleted IS NULL          )          AND t1.customerid = " + customerIdValue + "          AND t1.systempath LIKE '%10.%'  ";
        List<Map<String, Object>> records1 = ReturnUtil.getRecords(dataSetService.executeSql(getExecuteSqlEntity(querySql, "weaver-workflow-report-serviceworkflowreport", SourceType.LOGIC)));
        // Only the first matching record is used; with none, all fields stay "".
        if (records1.size() > 0) {
            Map<String, Object> rowMap = records1.get(0);
            installUpgrade = Util.null2String(rowMap.get("installUpgrade"));
            systempath = Util.null2String(rowMap.get("systempath"));
            upgradePackage = Util.null2String(rowMap.get("upgradePackage"));
            ptype = Util.null2String(rowMap.get("ptype"));
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("installUpgrade", installUpgrade);
        resultMap.put("vmIP", systempath);
        resultMap.put("upgradePackage", upgradePackage);
        // A ptype of exactly "2" maps to one label; every other value, "" included, maps to the
        // other.
        resultMap.put("ptype", ptype.equals("2") ? "emobile" : "e-cology");
        return resultMap;
    }

    private Map<String, Object> getBuildResult(Map<String, Object> paramMap) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        // The deploy id is the value that buildEnv returns; the build result is looked up with no
        // user and this class name as the caller.
        String deployId = (String) paramMap.get("deployId");
        SimpleEmployee user = null;
        String buildResult = cusEnvBuildUtil.getBuildResultByDeployId(deployId, "CustomerEnvUtil", user);
        resultMap.put("data", buildResult);
        return resultMap;
    }


    private static Map<String, Object> coverTest(Map<String, Object> paramMap) {
        return null;

    }


    private static Map<String, Object> getCoverLog(Map<String, Object> paramMap) {
        return null;
    }

    /**
     * 通过客户id，查询客户信息
     *
     * @param customerId
     * @return
     * @throws Exception
     */
    public Map<String, Object> getCusInfo(String customerId, String purpose) throws Exception {
        if (StringUtils.isBlank(customerId)) {
            throw new RuntimeException("客户id为空！");
        }
        String asVersionId = "";// 应用服务器版本id->应用服务器版本名称
        String asVersionName = "";// 应用服务器版本名称
        String startsysVersionId = "";// 初始系统版本id->初始系统版本名称
        String startsysVersionName = "";// 初始系统版本名称
        String startpatchVersionId = ""; // 初始补丁包版本id->初始补丁包版本名称
        String startpatchVersionName = ""; // 初始补丁包版本名称
        String sysVersionId = ""; // 当前系统版本id
        String sysVersionName = ""; // 当前系统版本
        String patchVersionId = ""; // 当前补丁包版本id
        String patchVersionName = "";// 当前补丁包版本
        String preDbVersionId = "";//  换库前数据库版本id
        String dbVersionId = "";//  数据库版本id
        String dbVersionName = "";// 数据库版本名称
        String preDbVersionName = "";// 换库前数据库版本名称
        String customerName = "";// 客户名称
        String upgradePath = "";// 历史环境编号
        String khhjbh = "";// 客户环境编号
        String yhm = "";// 用户名
        String jdkVersionId = ""; // JDK版本id
        String jdkVersionName = ""; // JDK版本名称
        String upgradePackage = "", secUrl = "";
        Map<String, Object> params = new HashMap<>();
        int hisPathRule = 0;

        // 查询条件
        String sql = "SELECT upgradepackag1,secUrl1,asversionid1,startsysversion1,startpatchversion1,sysversionid1,dbversionid1,patchversioni1,preDbVersioni,upgradepath1,jdkVersionid1,hispathrule1 FROM  uf_ce_customersystemrecord WHERE customerid1 = ? and (deleted1=0 or deleted1 is null) and is_delete= 0 ";
        Object[] queryparams = {customerId};
        Map<String, Object> rowMap = cmDataQueryUtil.ebQueryOne(sql, queryparams);
        log.info("rowMap:{}", rowMap);
        if (!ObjectUtils.isEmpty(rowMap)) {
            upgradePackage = Util.null2String(rowMap.get("upgradepackag1"));
            secUrl = Util.null2String(rowMap.get("securl1"));
            asVersionId = Util.null2String(rowMap.get("asversionid1"));
            // 应用服务器版本名称
            asVersionName = asVersionCominfo.getName(asVersionId);
            // Reads the customer's non-deleted system record; every column goes through
            // Util.null2String, so the ids below are strings and are never null.
            isResin(asVersionName);
            startsysVersionId = Util.null2String(rowMap.get("startsysversion1"));
            startsysVersionName = sysVersionCominfo.getName(startsysVersionId);
            startpatchVersionId = Util.null2String(rowMap.get("startpatchversion1"));
            startpatchVersionName = patchVersionCominfo.getName(startpatchVersionId);

            sysVersionId = Util.null2String(rowMap.get("sysversionid1"));
            patchVersionId = Util.null2String(rowMap.get("patchversioni1"));
            log.info("patchVersionId:{}", patchVersionId);

            dbVersionId = Util.null2String(rowMap.get("dbversionid1"));
            log.info("dbVersionId:{}", dbVersionId);
            dbVersionName = dBVersionCominfo.getName(dbVersionId);
            log.info("dbVersionName:{}", dbVersionName);

            preDbVersionId = Util.null2String(rowMap.get("preDbVersioni"));
            if (StringUtils.isNotBlank(preDbVersionId)) {
                preDbVersionName = dBVersionCominfo.getName(preDbVersionId);
            }
            sysVersionName = sysVersionCominfo.getName(sysVersionId);
            patchVersionName = patchVersionCominfo.getName(patchVersionId);
            customerName = customerInfoComInfo.getCustomerInfoname(customerId);
            upgradePath = Util.null2String(rowMap.get("upgradepath1"));
            khhjbh = getEnvironmentNumber(customerId, upgradePath);

            jdkVersionId = Util.null2String(rowMap.get("jdkVersionid1"));
            jdkVersionName = jdkVersionCominfo.getName(jdkVersionId);
            hisPathRule = Util.getIntValue((String) rowMap.get("hispathrule1"));
            String hjdjId = "";
            // A purpose of "envBuild" validates the version ids and requires an environment type
            // id; any other purpose skips validation, leaves hjdjId "" and adds the VM IPs
            // instead.
            if (purpose.equals("envBuild")) {// 虚机部署
                // "无" is the stored marker for no version; a missing current system version stops
                // the build.
                if (sysVersionId == null || sysVersionId.equals("无")) {// 系统版本为空报错
                    throw new RuntimeException("当前系统版本为空！");
                }

                if (patchVersionId == null) {// 补丁包版本不能为空
                    throw new RuntimeException("当前补丁包版本为空！");
                }
                // A patch version of "无" is normalized to "0" rather than rejected, unlike the
                // system versions.
                if (patchVersionId.equals("无")) {// 当前补丁包版本为空要传0
                    patchVersionId = "0";
                }

                if (startsysVersionId == null || startsysVersionId.equals("无")) {// 系统版本为空报错
                    throw new RuntimeException("初始系统版本为空！");
                }

                // A blank starting patch version is rejected, while "无" is accepted and becomes
                // "0".
                if (startpatchVersionId == null || startpatchVersionId.trim().length() == 0) {
                    throw new RuntimeException("初始补丁包版本为空！");
                }
                if (startpatchVersionId.equals("无")) {
                    startpatchVersionId = "0";
                }
                log.error("startsysVersionName:{},sysVersionName:{},dbVersionName:{}", startsysVersionName, sysVersionName, dbVersionName);
                // The type id is derived from the version names, so the build is refused when no
                // template row matches the system and database pair.
                hjdjId = getHjdjId(startsysVersionName, sysVersionName, dbVersionName);
                if (StringUtils.isBlank(hjdjId)) {
                    throw new RuntimeException("当前客户找不到搭建模板！");
                }
            } else {// 其他用途
                Map<String, Object> vmIPMap = getVMIPByCustomerId(customerId);
                String vmIP = (String) vmIPMap.get("vmIP");
                params.put("vmIP", vmIP);
            }
            // Only the newest change log row, the highest id, is used; without one, the last
            // package and change date stay "".
            String querySql = "select * FROM uf_cus_dbtype_change_log WHERE customerid = ? ORDER BY id DESC";
            String lastPackageBeforeDBChange = "";
            String dbTypeChangeDate = "";
            Map<String, Object> rowMap1 = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{customerId});
            if (!ObjectUtils.isEmpty(rowMap1)) {
                lastPackageBeforeDBChange = Util.null2String(rowMap1.get("lastPackage"));
                dbTypeChangeDate = DateUtil.parseDateToStr((Date) rowMap1.get("updateDate"), "yyyy-MM-dd HH:mm:ss");
            }
            // The historical path entries go in first, so any key also set explicitly below
            // overrides the value from hisPathUtil; a null result adds nothing.
            Map<String, String> hisPathMap = hisPathUtil.getHisEnvPath(hisPathRule, upgradePath);

            if (hisPathMap != null) {
                params.putAll(hisPathMap);
            }
            params.put("startsysVersionName", startsysVersionName);
            params.put("startpatchVersionName", startpatchVersionName);
            params.put("sysVersionName", sysVersionName);
            params.put("patchVersionName", patchVersionName);
            params.put("khhjbh", khhjbh);
            params.put("dbVersion", dbVersionName);
            params.put("preDbVersion", preDbVersionName);
            params.put("lastPackageBeforeDBChange", lastPackageBeforeDBChange);
            params.put("dbTypeChangeDate", dbTypeChangeDate);
            params.put("customerName", customerName);
            params.put("upgradePath", upgradePath);
            //客户环境类型，用于搭建模板的过滤
            params.put("hjdjId", hjdjId);
            params.put("isResin", (isResin(asVersionName) ? 1 : 0));
            params.put("jdkVersionName", jdkVersionName);
            params.put("secUrl", secUrl);
            // packend is the text after the last "-": "P1-P9" gives "P9", a package without "-" is
            // kept whole, and "" stays "".
            params.put("packend", upgradePackage.substring(upgradePackage.lastIndexOf("-") + 1));
            params.put("asVersionName", asVersionName);
            params.put("customerId", customerId);
            params.put("customerName", customerName);
            params.put("upgradePackage", upgradePackage);
        }
        return params;
    }

    /**
     * 判断应用服务器是否为resin，名称为空时视为resin
     *
     * @param asVersionName
     * @return
     */
    private static boolean isResin(String asVersionName) {
        if (StringUtils.isNotBlank(asVersionName)) {
            if (asVersionName.toLowerCase().indexOf("resin") == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 给客户搭建环境
     *
     * @param paramMap
     * @return
     * @throws Exception
     */
    private Map<String, Object> buildEnv(Map<String, Object> paramMap) throws Exception {
        String customerId = (String) paramMap.get("customerId");
        Map<String, Object> baseParams = getCusInfo(customerId, "envBuild");
        Map<String, Object> envBuildParams = new HashMap<>();
        envBuildParams.putAll(baseParams);
        // Request entries are merged last, so a caller can override any base value such as khhjbh
        // or the paths.
        envBuildParams.putAll(paramMap);
        String endPackage = (String) paramMap.get("endPackage");
        setSysVersionForEndPackage(customerId, envBuildParams, endPackage);
        String deployId = cusEnvBuildUtil.applyEnvBuild(envBuildParams);
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("deployId", deployId);
        return resultMap;
    }

}
