/*
 * Turns stored ids and flags into display text and decides whether a user may act on a row of the
 * uf_wfwlb table. The static converters parse a string id with Util.getIntValue and look up its
 * name in one of the tool enums. getProjectName passes non-blank ids to GitLabUtil.
 * checkFrontPubAuth reads fzrd and fzr for the given id through CmDataQueryUtil and compares them
 * with the user id.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.tool.TodoFrontEnvOperateEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubModifyTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubStatusEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TodoToolFrontPubUtil {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private GitLabUtil gitLabUtil;

    /**
     * A null or blank projectId returns "" without calling GitLabUtil.
     */
    public String getProjectName(String projectId){
        if(StringUtils.isNotBlank(projectId)){
            return gitLabUtil.getProjectNames(projectId);
        }
        return "";
    }

    public static String getOperateType(String operateTypeId){
        return TodoFrontEnvOperateEnum.getName(Util.getIntValue(operateTypeId));
    }

    public static String getPubModifyType(String modifyTypeId){
        return TodoFrontPubModifyTypeEnum.getName(Util.getIntValue(modifyTypeId));
    }

    /**
     * Only the exact string "1" maps to 是. Null, "0" or any other value maps to 否.
     */
    public static String getNeedTs(String needTs){
        if(StringUtils.equals(needTs,"1")){
            return "是";
        }
        return "否";
    }

    public static String getPubStatusName(String pubStatus){
        return TodoFrontPubStatusEnum.getName(Util.getIntValue(pubStatus));
    }

    //判断是否有权限操作
    public boolean checkFrontPubAuth(Long userid , String projectId ,int operateType){
        //指定用户直接放行
        if(userid == 6491435405281069364L){
            return true;
        }
        Object[] queryParams = {projectId};
        String querySql = "select id ,fzrd,fzr from uf_wfwlb where id = ? ";
        Map<String, Object>  map= cmDataQueryUtil.ebQueryOne(querySql,queryParams);
        // A null map means no row was found, and the method falls through to false.
        if(map!=null) {
            int fzrd = Util.getIntValue(map.get("fzrd")+"");
            String fzr = Util.null2String(map.get("fzr")+"");
            // The split does not trim its parts, so an fzr of "12, 34" yields " 34", which does
            // not match user 34.
            List<String> fzrList = Arrays.asList(fzr.split(","));
            // The int fzrd is widened and compared with the unboxed long userid. fzr is matched as
            // text, so with fzr "12,34" user 34 passes through the list check.
            if(fzrd == userid || fzrList.contains(userid+"")){
                return true;
            }
        }
        return false;
    }
}
