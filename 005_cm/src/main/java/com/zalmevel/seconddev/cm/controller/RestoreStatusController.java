/*
 * Reports the upgrade-operation status stored for a document. It reads uf_CE_CustomerUpdateOperate
 * by docId and returns the status column's integer part as a string, with fixed fallback values
 * when there is no docid, no row or a query failure.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/restoreStatus")
@WeaPermission(publicPermission = true)
public class RestoreStatusController {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    private final Logger logger = LoggerFactory.getLogger(RestoreStatusController.class);

    /**
     * 获取文档对应的升级操作状态，docid为空时返回1
     * @param docid
     * @return
     */
    @GetMapping("/get")
    public WeaResult get(String docid) {
        // "2" is the answer when no row exists or the query throws, since the catch block leaves
        // status unchanged.
        String status = "2";
        // A null or empty docid short-circuits to "1" without touching the database.
        if (StringUtils.isEmpty(docid) || docid == "" ||docid == null){
            return WeaResult.success("1");
        }

        try {
            String sql = "";
            if(!docid.equals("")){
                sql = "SELECT status FROM uf_CE_CustomerUpdateOperate WHERE docId = ?";
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql,docid);
                if(map != null){
                    // A found row's status goes through null2String and Util.getIntegerPart and is
                    // then turned back into a string, so the client always receives text.
                    status = Util.getIntegerPart(Util.null2String(map.get("status"))) + "";
                }else{
                    status = "2";
                }
            }

            logger.info("{}",docid);

        }catch (Exception e ){
            logger.error("{}",e);
        }


        return WeaResult.success(status);
    }
}
