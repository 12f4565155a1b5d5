/*
 * Looks up an upgrade-package record in uf_uppackage_pass by uuid and withholds its document id
 * unless the caller's extraction code matches. get returns uuid and name for any known uuid, and
 * keeps docid only when the uuid/doc_pass pair also matches. checkCode only reports whether that
 * pair matches. Both endpoints run parameterized queries through cmDataQueryUtil and turn any
 * exception into a failed result carrying its message.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value="/api/secondev/cm/upgradePackDoc")
@WeaPermission(publicPermission = true)
public class UpgradePackDocController {
    private static final Logger log = LoggerFactory.getLogger(UpgradePackDocController.class);
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @GetMapping("/getByUUid")
    public WeaResult get(String uuid,String docPwd){
        try {
            String querySql = "select uuid,docid,sjbmc from uf_uppackage_pass where uuid = ?";
            // When no row matches, the map is empty and the password query below is skipped, so
            // the response carries that empty result unchanged.
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{uuid});
            //提取码不对时不返回文档id
            if (MapUtils.isNotEmpty(dataMap) && MapUtils.isEmpty(cmDataQueryUtil.ebQueryOne("select docid from uf_uppackage_pass where uuid = ? and doc_pass = ?", new Object[]{uuid, docPwd}))) {
                dataMap.remove("docid");
            }
            return WeaResult.success(dataMap);
        }catch (Exception e){
            log.error("{}",e);
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/checkCode")
    public WeaResult checkCode(String uuid,String docPwd){
        try {
            String querySql = "select doc_pass,uuid,docid,sjbmc from uf_uppackage_pass where uuid = ? and doc_pass = ?";
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{uuid,docPwd});
            // Any returned row means both uuid and doc_pass matched; the row's contents are not
            // sent back.
            if (MapUtils.isNotEmpty(dataMap)) {
                return WeaResult.success(true);
            }else {
                return WeaResult.fail("提取码错误!");
            }
        }catch (Exception e){
            log.error("{}",e);
            return WeaResult.fail(e.getMessage());
        }
    }

}
