/*
 * Sends project publishing requests to one remote endpoint and hands front-end publishing to
 * JenkinsUtil. The jar and branch operation methods write an "operation" name into the caller's
 * map and pass it to sendPost, which posts a copy to CmConstants.localpublicurl plus
 * PROJECT_PUB_API_URL. Version helpers read semantic versions: parseVersion takes three numbers,
 * addVersion bumps one by change type, and convertToVO parses a jar version with its branch suffix
 * and optional hotfix.
 */
package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubModifyTypeEnum;
import com.zalmevel.seconddev.cm.vo.JarVersionVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class E10ProjectPubUtil {

    @Autowired
    private JenkinsUtil jenkinsUtil;

    @Autowired
    private CommonTransUtil commonTransUtil;

    /**服务器通讯的相对路径*/
    public static final String PROJECT_PUB_API_URL = "/apply/cs/E10/ProjectOperation.jsp";

    private static final Logger log = LoggerFactory.getLogger(E10ProjectPubUtil.class);

    public String updateJarVersion(Map<String, Object> pubParamMap){
        // The "operation" key is written into the caller's own map, so a map reused for another
        // call keeps the last operation name until it is overwritten.
        pubParamMap.put("operation","updateJarVersion");
        return sendPost(pubParamMap);
    }

    public String pubJar(Map<String, Object> pubParamMap){
        pubParamMap.put("operation","pubJar");
        return sendPost(pubParamMap);
    }

    public String getJarPubResult(Map<String, Object> pubParamMap){
        pubParamMap.put("operation","getJarPubResult");
        return sendPost(pubParamMap);
    }

    /**
     * Front-end publishing and its results go through JenkinsUtil with the acting user, not
     * through sendPost.
     */
    public String getFrontPubResult(Map<String, Object> frontPubParamMap, SimpleEmployee user){
        return jenkinsUtil.getFrontPubResult(frontPubParamMap,user);
    }

    public String pubFront(Map<String, Object> frontPubParamMap, SimpleEmployee user){
        return jenkinsUtil.pubFront(frontPubParamMap,user);
    }

    public String createTempBranch(Map<String, Object> pubParamMap){
        pubParamMap.put("operation","createTempBranch");
        return sendPost(pubParamMap);
    }




    public String sendPost(Map<String, Object> params){

        String localurl = CmConstants.localpublicurl;
        String url =localurl+PROJECT_PUB_API_URL;
        Map<String,Object> map=new HashMap<String,Object>();
        map.putAll(params);
        try {
            log.info("map:{}", JSON.toJSONString(map));
            return commonTransUtil.sendPost(url,map);
        }catch (Exception e){
            e.printStackTrace();
            return  e.getMessage();
        }
    }


    public String deployThirdPartyJar(Map<String, Object> pubParamMap){
        pubParamMap.put("operation","deployThirdPartyJar");
        return sendPost(pubParamMap);
    }

    /**
     * 改版本号
     * @param currentVersion
     * @param modifyType 参照TodoFrontPubModifyTypeEnum
     * @return
     */
    public String addVersion(String currentVersion,int modifyType){
        TodoFrontPubModifyTypeEnum todoFrontPubModifyTypeEnum = TodoFrontPubModifyTypeEnum.getByCode(modifyType);
        String regex = "(\\d+)\\.(\\d+)\\.(\\d+)";
        try{
            // Text with no x.y.z part parses as 0.0.0, so a bug bump of "abc" gives "0.0.1". A
            // null version makes the matcher throw, and the catch returns null unchanged.
            int[] versionArr = parseVersion(currentVersion);

            int v1_int = versionArr[0];
            int v2_int = versionArr[1];
            int v3_int = versionArr[2];
            // From "1.4.7", bug gives "1.4.8", demand resets the last part and gives "1.5.0", and
            // destructive resets both lower parts and gives "2.0.0".
            if (todoFrontPubModifyTypeEnum == TodoFrontPubModifyTypeEnum.bug){
                v3_int++;
            }else if (todoFrontPubModifyTypeEnum == TodoFrontPubModifyTypeEnum.demand){
                v3_int = 0;
                v2_int++;
            }else if (todoFrontPubModifyTypeEnum == TodoFrontPubModifyTypeEnum.destructive){
                v3_int = 0;
                v2_int = 0;
                v1_int++;
            }else {
                //默认自增bug
                v3_int++;
            }
            return v1_int +"."+ v2_int+"."+v3_int;
        }catch (Exception e){
            e.printStackTrace();
        }
        return currentVersion;
    }

    public int[] parseVersion(String currentVersion) {
        String regex = "(?<destructiveVersion>\\d+)\\.(?<demandVersion>\\d+)\\.(?<bugVersion>\\d+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(currentVersion);

        if (matcher.find()) {
            int destructiveVersion = Util.getIntValue(matcher.group("destructiveVersion"),0);
            int demandVersion = Util.getIntValue(matcher.group("demandVersion"),0);
            int bugVersion = Util.getIntValue(matcher.group("bugVersion"),0);
            return new int[]{destructiveVersion, demandVersion, bugVersion};
        }else {
           return new int[]{0, 0, 0};
        }
    }

    public static JarVersionVO convertToVO(String serviceVersion) {
        // Blank input gives null, and the literal "0" gives a VO built from the raw string alone,
        // with no numeric parts set here.
        if (StringUtils.isBlank(serviceVersion)){
            return null;
        }
        if (StringUtils.equals(serviceVersion,"0")){
            return new JarVersionVO(serviceVersion);
        }
        // After x.y.z the text must contain ".develop" or ".RELEASE", with an optional ".hotfixN".
        // "3.12.5.RELEASE.hotfix2" gives 3, 12, 5, 2, and "3.12.5.develop" gives hotfix 0 because
        // that group is null.
        String regex = "(?<destructiveVersion>\\d+)\\.(?<demandVersion>\\d+)\\.(?<bugVersion>\\d+)\\.(develop|RELEASE)(\\.hotfix(?<hotfixVersion>\\d+))?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(serviceVersion);
        if (matcher.find()) {
            String destructiveVersion = matcher.group("destructiveVersion");
            String demandVersion = matcher.group("demandVersion");
            String bugVersion = matcher.group("bugVersion");
            String hotfixVersion = matcher.group("hotfixVersion");

            int destructiveInt = Util.getIntValue(destructiveVersion);
            int demandInt = Util.getIntValue(demandVersion,0);
            int bugInt = Util.getIntValue(bugVersion,0);
            int hotFixInt = hotfixVersion == null? 0 :Util.getIntValue(hotfixVersion,0);
            JarVersionVO jarVersionVO = new JarVersionVO(serviceVersion);
            jarVersionVO.setDestructiveVersion(destructiveInt);
            jarVersionVO.setDemandVersion(demandInt);
            jarVersionVO.setBugVersion(bugInt);
            jarVersionVO.setHotfixVersion(hotFixInt);
            return jarVersionVO;
        } else {
            // A version without the develop or RELEASE suffix, such as "3.12.5", is logged and
            // gives null.
            log.error("不规范的版本号:{}",serviceVersion);
        }
        return null;
    }
}
