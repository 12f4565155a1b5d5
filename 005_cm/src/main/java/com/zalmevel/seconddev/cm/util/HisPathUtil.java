/*
 * Resolves where the history environment of an upgrade package lives: its disk path, its Windows
 * share path and its FTP working directory. Rows of uf_his_disk_info are loaded by initCache into
 * a static list that all instances share. getDiskInfo picks the row that fits the package's rule
 * and start letter, and getHisEnvPath turns that row into paths. The by-customer and by-package
 * entry points first read the rule and the package name from the customer system record. The
 * getRuleSetting methods map a start letter to a rule through a separate settings table.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HisPathUtil {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private static final Logger log = LoggerFactory.getLogger(HisPathUtil.class);

    public static final String DISK_CHARACTER = "diskCharacter"; // 磁盘符
    public static final String STORAGE_DIR = "storageDir"; // 存储目录
    public static final String FTP_HOST = "ftpHost"; // FTP地址
    public static final String FTP_USE_NAME = "ftpUseName"; // FTP用户名
    public static final String FTP_PASSWORD = "ftpPassword"; // FTP密码
    public static final String WITH_FIRST_LETTER = "withFirstLetter"; // 是否带首字母
    public static final String LETTERS = "letters"; // 所属字母
    public static final String RULEID = "ruleId"; // 规则ID
    public static final String FTP_WORK_DIR = "ftpWorkDir"; // FTP工作目录
    public static final String DISK_PATH = "diskPath"; // 磁盘地址
    public static final String SHARE_PATH = "sharePath"; // 共享地址

    /**
     * These values select which column getHisEnvPathMap filters on, customerId1 or upgradePath1;
     * any other value makes it return null.
     */
    public static final String by_type_customerId = "0"; // 按客户ID获取历史环境方式
    public static final String by_type_upgradePath = "1"; // 按升级包名称获取历史环境方式

    /**
     * These rule IDs are compared with the ruleId column in getDiskInfo; getHisEnvPathMap and
     * getRuleIdByCustomerId fall back to 0, the old-environment value, when they find no record.
     */
    public static final String his_path_rule_old = "0"; // 历史环境规则：旧环境
    public static final String his_path_rule_sh = "1"; // 历史环境规则：上海
    public static final String his_path_rule_new = "2"; // 历史环境规则：新环境

    // 缓存
    private static List<Map<String, String>> hisDiskInfoListCache = Collections.synchronizedList(new ArrayList<Map<String, String>>(8)); // 历史环境磁盘信息缓存

    /**
     * Loads lazily: an empty list triggers initCache, so while the table has no rows every call
     * queries the database again. It returns the shared list itself, so a caller's changes affect
     * every later lookup.
     */
    public List<Map<String, String>> getHisDiskInfoListCache() {
        if (hisDiskInfoListCache == null || hisDiskInfoListCache.isEmpty()) {
            initCache();
        }
        return hisDiskInfoListCache;
    }

    /**
     * Builds the complete new list before touching the cache, so a query that throws leaves the
     * previous entries in place. Each row becomes a map keyed by the public constants.
     */
    public synchronized void initCache() {
        List<Map<String, String>> hisDiskInfoList = new ArrayList<Map<String, String>>();
        String id = "";
        String diskCharacter = "";
        String storageDir = "";
        String ftpHost = "";
        String ftpUseName = "";
        String ftpPassword = "";
        String letters = "";
        String withFirstLetter = "";
        String ruleId = "";
        String sql = "select id,diskCharacter,storageDir,ftpHost,ftpUseName,ftpPassword,withFirstLetter,letters,ruleId from uf_his_disk_info";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
        if (mapList != null && !mapList.isEmpty()) {
            for (Map<String, Object> dataMap : mapList) {
                id = Util.null2String(dataMap.get("id"));
                diskCharacter = Util.null2String(dataMap.get("diskCharacter"));
                storageDir = Util.null2String(dataMap.get("storageDir"));
                ftpHost = Util.null2String(dataMap.get("ftpHost"));
                ftpUseName = Util.null2String(dataMap.get("ftpUseName"));
                ftpPassword = Util.null2String(dataMap.get("ftpPassword"));
                withFirstLetter = Util.null2String(dataMap.get("withFirstLetter"));
                letters = Util.null2String(dataMap.get("letters"));
                ruleId = Util.null2String(dataMap.get("ruleId"));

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
        // Clearing and refilling keeps the same list object, so references already returned by
        // getHisDiskInfoListCache see the new rows.
        hisDiskInfoListCache.clear();
        hisDiskInfoListCache.addAll(hisDiskInfoList);
    }

    /**
     * Returns a copy of the first cached row whose rule matches and whose letters column holds the
     * start letter between commas. For example ",A,B,SH," matches "B" and "SH", but "A,B" never
     * matches "A" because it has no leading comma. The copy lets getHisEnvPath drop keys without
     * altering the cache; the result is null when nothing matches.
     */
    private Map<String, String> getDiskInfo(int hisPathRule, String startLetter) {
        List<Map<String, String>> cacheList = getHisDiskInfoListCache();
        for (Map<String, String> tempMap : cacheList) {
			if (Util.getIntValue(tempMap.get(RULEID)) == hisPathRule && 
                    tempMap.get(LETTERS).indexOf("," + startLetter + ",") > -1) {
				Map<String, String> map = new HashMap<String, String>();
				map.putAll(tempMap);
				return map;
			}
        }
        return null;
    }

    /**
     * 方法作用描述:根据升级包名称获取历史路径信息
     * @param hisPathRule 历史环境规则
     * @param upgradePath 升级包名称
     */
    public Map<String, String> getHisEnvPath(int hisPathRule, String upgradePath) {
        // Blank names give null. The lookup letter is "SH" for names starting with "S上海" and the
        // first character otherwise, while the directory level still uses the first character, so
        // "S上海X" is found under SH but placed below S.
        if (StringUtils.isNotBlank(upgradePath)) {
            upgradePath = upgradePath.trim();
        	String firstLetter = upgradePath.substring(0, 1);
            String startLetter = upgradePath.startsWith("S上海") ? "SH" : firstLetter;

            String ftpWorkDir = "";
            String diskPath = "";
            String sharePath = "";
            Map<String, String> hisPathMap = getDiskInfo(hisPathRule, startLetter);
            if (hisPathMap != null) {
                hisPathMap.remove(RULEID);
                hisPathMap.remove(LETTERS);

                // 地址
                String ftpHost = hisPathMap.get(FTP_HOST);
                String ftpUseName = hisPathMap.get(FTP_USE_NAME);
                String ftpPassword = hisPathMap.get(FTP_PASSWORD);
                String diskCharacter = hisPathMap.get(DISK_CHARACTER);
                String storageDir = hisPathMap.get(STORAGE_DIR);
                String withFirstLetter = hisPathMap.get(WITH_FIRST_LETTER);
                // 判断服务器类型是否为Linux服务器
                boolean isLinuxServer = diskCharacter.startsWith("/");
                String fileSep = isLinuxServer ? "/" : "\\";
                // Example: diskCharacter "D", storageDir "\his", withFirstLetter "1" and package
                // "ABC" give diskPath "D:\his\A\ABC", sharePath "\\ftpHost\his\A\ABC" and
                // ftpWorkDir "/A/ABC". With diskCharacter "/data" and storageDir "/his" the
                // diskPath is "/data/his/A/ABC".
                diskPath = isLinuxServer ? diskCharacter + storageDir : diskCharacter + ":" + storageDir;
                sharePath = "\\\\" + ftpHost + storageDir.replace("/", "\\"); // 共享地址

                // 判断是否需要添加A-Z目录层级
                if (withFirstLetter.equals("1")) {
                    diskPath = diskPath + fileSep + firstLetter; // 磁盘地址
                    sharePath = sharePath + "\\" + firstLetter; // 共享地址
                    ftpWorkDir = "/" + firstLetter;
                }
                diskPath = diskPath + fileSep + upgradePath;
                sharePath = sharePath + "\\" + upgradePath; // 共享地址
                ftpWorkDir = ftpWorkDir + "/" + upgradePath;
            }

            // Without a matching disk row the result holds only the three path keys, all empty;
            // with one it also carries the row's FTP and disk fields, minus ruleId and letters.
            Map<String, String> resultMap = new HashMap<String, String>();
            if (hisPathMap!=null) {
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
     * 方法作用描述:根据升级包名称获取历史路径信息
     * @param upgradePath 升级包名称
     */
    public Map<String, String> getHisEnvPathByUpgradePath(String upgradePath) {
        if (StringUtils.isNotBlank(upgradePath)) {
            return getHisEnvPathMap(upgradePath, by_type_upgradePath);
        }
        return null;
    } 

    /**
     * Reads the live customer record (deleted1 0 or null, is_delete 0) by package name or by
     * customer ID, and passes its rule and package name to getHisEnvPath. Without a record the
     * package name stays empty, so the result is null.
     */
    private Map<String, String> getHisEnvPathMap(String param, String byType) {
		if (StringUtils.isNotBlank(param)) {
			String sql = "select hisPathRule1 hisPathRule,upgradePath1 upgradePath from uf_CE_CustomerSystemRecord where (deleted1 = 0 or deleted1 is null) and is_delete = 0 ";
            if (byType.equals(by_type_upgradePath)) {
                sql += " and upgradePath1 = '" + SecurityUtil.ecodeForSql(param) + "'";
            } else if (byType.equals(by_type_customerId)) {
                sql += " and customerId1 = '" + SecurityUtil.ecodeForSql(param) + "'";
            } else {
                return null;
            }
        	String upgradePath = ""; // 升级包名称
			Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql);
			int ruleId = 0;
			if (dataMap != null && !dataMap.isEmpty()) {
				ruleId = Util.getIntValue(dataMap.get("hisPathRule") + "");
				upgradePath = Util.null2String(dataMap.get("upgradePath"));
			}
            log.error("ruleId:{},upgradePath:{}", ruleId, upgradePath);
			return getHisEnvPath(ruleId, upgradePath);
		}
		return null;
	}
    
    /**
     * 方法作用描述:根据客户ID获取历史路径信息
     * @param customerId 客户ID
     */
    public Map<String, String> getHisEnvPathByCustomerId(Long customerId) {
		return getHisEnvPathMap(customerId + "", by_type_customerId);
    }

    /**
     * 方法作用描述:根据升级包名称确定规则
     * @param upgradePath 升级包名称
     */
    public int getRuleSettingByUpgradePath(String upgradePath) {
        // Applies the same start-letter rule as getHisEnvPath. A blank name leaves the letter
        // empty, and getRuleSettingByLetter answers that with 0.
        String firstLetter = "";
        if (StringUtils.isNotBlank(upgradePath)) {
            upgradePath = upgradePath.trim();
            if (upgradePath.startsWith("S上海")) {
                firstLetter = "SH";
            } else {
                char ch = upgradePath.charAt(0);
                firstLetter = String.valueOf(ch);
            }
        }
        return getRuleSettingByLetter(firstLetter);
    }

    /**
     * 方法作用描述:根据升级包名称首字母确定规则
     * @param letters 升级包名称首字母，上海升级包为SH
     */
    public int getRuleSettingByLetter(String letters) {
        // Returns 0 when the letter is blank or uf_his_path_rule_setting has no row for it. The
        // letter must match exactly, so "SH" and "S" are separate settings.
        int ruleId = 0;
        if (StringUtils.isNotBlank(letters)) {
            String sql = "select ruleId from uf_his_path_rule_setting where letter = '" + SecurityUtil.ecodeForSql(letters) + "'";
            log.info("devuser:{}", sql);
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql);
			if (dataMap != null && !dataMap.isEmpty()) {
				ruleId = Util.getIntegerPart(dataMap.get("ruleId"));
			}
        }
        return ruleId;
    }

    /**
     * Returns the rule stored on the customer's live system record, or 0 when there is none.
     * Unlike getHisEnvPathMap, it does not check the ID for blankness first.
     */
    public int getRuleIdByCustomerId(String customerId) {
        String sql = "select hisPathRule1 hisPathRule from uf_CE_CustomerSystemRecord where (deleted1 = 0 or deleted1 is null) and is_delete = 0 and customerId1 = '" + SecurityUtil.ecodeForSql(customerId) + "'";
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql);
        int ruleId = 0;
        if (dataMap != null && !dataMap.isEmpty()) {
            ruleId = Util.getIntValue(Util.null2String(dataMap.get("hisPathRule")));
        }
        return ruleId;
    }

}
