/*
 * Spring component that holds shared constants for auto-packaging. The constants cover result map
 * keys, request parameter names, and regexes that parse repository file references ending in a
 * "(Vn)" version suffix. getAutoPackServerIP picks the pack server address from per-user
 * configuration values read through cmConfigUtil.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TodoTaskPackUtil {

    @Autowired
    private CMConfigUtil cmConfigUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;


    public static final String LINE_BREAK = ",";
    public static final String FILE_PATH_SEPERATOR = "\n";

    public static final String MATCHED_LIST = "matchedList";
    public static final String UPGRADE_PATH_ERROR_LIST = "upgradepathErrorList";
    public static final String STANDARD_ERROR_LIST = "standardErrorList";
    public static final String MSG = "msg";
    public static final String UNMATCHED_LIST = "unMatchedList";
    public static final String UNMATCHED_SQL_LIST = "unMatchedSqlList";
    public static final String SQLName_TO_DBFolder_MAP = "sqlNameToDBFolderMap";

    public static final String SRC4S_LIST = "src4sList";
    public static final String STANDARD_LIST = "standardList";
    public static final String E8_VSSPATH_LIST = "e8VssPathList";
    public static final String SRC4S_FILE_LIST_STR = "src4JsFileListStr";

    /**
     * Groups: 1 is the repository root including an optional Mobile or EMobile segment, 6 the file
     * path, 7 the version. For an entry ending "Foo.java(V12)", group 7 is "12". FULL_PATH_REGEX2
     * is the same pattern without $, so find can pick several entries out of one text.
     */
    public static final String FULL_PATH_REGEX = "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?)(E?Mobile)?)(/.+?)\\([Vv]([0-9]+)\\)$";
    public static final String FULL_PATH_REGEX2 = "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?)(E?Mobile)?)(/.+?)\\([Vv]([0-9]+)\\)";

    public static final String E8_VSS_PATH_REGEX = "\\$/ecology_8.000(/.*\\..+?)\\([Vv]([0-9]+)\\)";

    public static final String SRC4JS_PATH_REGEX = "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?)(E?Mobile)?)(/src4js/.*\\..+?)\\([Vv]([0-9]+)\\)$";
    /**
     * Needs a trailing whitespace or line-break character, so a path at the very end of text
     * without one is not matched.
     */
    public static final String ABSTRACT_FILE_PATH_REGEX = "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?))[\\r|\\n|\\s]";
    /**
     * These three fixed-host patterns keep an empty group 5, so their group numbers match
     * FULL_PATH_REGEX: 6 is the path and 7 the version.
     */
    public static final String E8_STANDARD_FULLPATH = "(https://(192.168.7.(113))/svn(/ecology_8.000)())(/.*\\..+?)\\([Vv]([0-9]+)\\)$";
    public static final String E9_STANDARD_FULLPATH = "(http://(192.168.7.(207))/svn(/ecology/trunk)())(/.*\\..+?)\\([Vv]([0-9]+)\\)$";
    public static final String ZS_FULLPATH ="(http://(192.168.0.(210))/svn(/ecology/trunk)())(/.*\\..+?)\\([Vv]([0-9]+)\\)$";

    private static final String E8_DB_FOLDER = "(SQLServer|Oracle)";
    private static final String E9_DB_FOLDER = "(DM|Mysql|Oracle|SQLServer|ST|JC|GS|PG)";
    public static final String E9_STANDARD_SQL_FULLPATH = "http://192.168.7.207/svn/ecology/trunk/sqlupgrade/" + E9_DB_FOLDER + "/sql\\d{8,}.sql\\([Vv]([0-9]+)\\)$";
    public static final String E8_STANDARD_SQL_FULLPATH = "https://192.168.7.113/svn/ecology_8.000/sqlupgrade/" + E8_DB_FOLDER + "/sql\\d{8,}\\.sql\\([Vv]([0-9]+)\\)$";
    /**
     * Customer scripts need letters after at least eight digits, as in "sql12345678abc.sql(V3)".
     * Group 1 is the repository path, 2 the database folder, 3 the suffix, 4 the version.
     */
    public static final String CUS_SQL_FULLPATH = "https?://192.168.0.7[01]/svn(/.*?)/sqlupgrade/" + E9_DB_FOLDER + "/sql\\d{8,}([a-zA-Z]+.*?)\\.sql\\([Vv]([0-9]+)\\)$";
    /**
     * Generic form: group 3 is the repository path, 4 the folder below sqlupgrade, 5 the file
     * name, 6 the version.
     */
    public static final String SQL_FULLPATH_REGEX = "https?://(192(\\.\\d{1,3}){3})/svn(/.*?)/sqlupgrade/(.+?)/(.+?\\.sql)\\([Vv]([0-9]+)\\)$";

    /**
     * Group 1 is the full path, 4 the repository path ending in EMobile, 5 the path under the
     * upgrade folder, 6 the version.
     */
    public static final String EMOBILE_SQL_FULLPATH = "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?EMobile)(/webapps/ROOT/WEB-INF/upgrade/.*?))\\([Vv]([0-9]+)\\)$";


    public static final String OPERATION = "operation";
    public static final String SVN_ACCOUNT = "svnAccount";
    public static final String SVN_PASSWORD = "svnPassword";

    public static final String REPO_PATH = "repoPath";
    public static final String SRC_HOST = "srcHost";
    public static final String REMOTE_DIR_OR_UPGRADE_PATH = "remoteDirOrUpgradePath";
    public static final String RELATIVE_PATH = "relativePath";
    public static final String SPLIT_CHAR = "splitChar";
    public static final String COMMIT_MESSAGE = "commitMessage";
    public static final String CONCURRENT_TASK_IDS = "concurrentTaskIds";
    public static final String CONCURRENT_TASK_INFO = "concurrentTaskInfo";

    public static final String NO_STANDARDFILE_CUSTOMERIDs = "2474290";

    /**
     * Mode "3" sends everyone to the dev address. Mode "2" does so only for users listed in
     * autoPackDebugUsers, and all other cases get the production address. Wrapping the list and id
     * in commas makes the match whole-entry, so "12" is not found in "112,5".
     */
    public String getAutoPackServerIP(String userid){

        String autoPackServerIP = "";
        String autoPackMode = cmConfigUtil.getString( "autoPackMode", userid);// autoPackMode:2调试打包服务器，3：测试打包服务器，默认：生产环境打包服务器
        String autoPackDevIP = cmConfigUtil.getString( "autoPackDevIP", userid);
        String autoPackProIP = cmConfigUtil.getString( "autoPackProIP", userid);
        String autoPackDebugUsers = cmConfigUtil.getString( "autoPackDebugUsers", userid);

        if (autoPackMode.equals("3")){//此处的3是测试环境
            autoPackServerIP = autoPackDevIP;
        }else if (autoPackMode.equals("2") &&("," + autoPackDebugUsers + ",").indexOf("," + userid + ",") > -1){
            autoPackServerIP = autoPackDevIP;
        }else{
            autoPackServerIP = autoPackProIP;
        }
        return autoPackServerIP;

    }

    public JSONObject getResultOperation(SimpleEmployee user, String operation, String uuid,
                                         String lines, String packageId,String hasVersionList)throws Exception{


        return null;
    }
}
