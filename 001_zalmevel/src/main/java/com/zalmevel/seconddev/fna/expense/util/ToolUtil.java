/*
 * Fetches invoice details from an invoice service reached through the RPC-injected
 * ThridInvokeRest. getInvoiceInfo first obtains a token for the tenant, employee and user, then
 * batch-requests the given ids with that token and collects each returned InvoiceInfo. Every
 * failure inside the try (a token code other than 200, null data, a batch code other than 200, or
 * a nonzero overall or per-invoice ret) becomes an exception caught at the end. The caller
 * therefore gets a list, possibly empty or partial, rather than an exception.
 */
package com.zalmevel.seconddev.fna.expense.util;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.inc.biz.api.dto.BatGetInvoiceDetailDto;
import com.zalmevel.inc.biz.api.vo.BatGetInvoiceDetailVo;
import com.zalmevel.inc.common.api.bean.ResBase;
import com.zalmevel.inc.common.bean.InvoiceInfo;
import com.zalmevel.inc.common.bean.InvoiceRes;
import com.zalmevel.inc.proxy.api.entity.TokenRes;
import com.zalmevel.inc.proxy.api.rest.ThridInvokeRest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 工具类
 *
 */
@Service
public class ToolUtil {
    private static final Logger log = LoggerFactory.getLogger(ToolUtil.class);

    /**
     * The framework injects this RPC proxy; both the token request and the batch lookup go through
     * it.
     */
    @RpcReference
    private ThridInvokeRest thridInvokeRest;

    /**
     * 批量获取发票信息
     */
    public List<InvoiceInfo> getInvoiceInfo(List<String> invoiceIdList, String tenantKey, Long userId, Long employeeId) {
        List<InvoiceInfo> invoiceInfoList = new ArrayList<>();

        try {
            // 令牌
            WeaResult<TokenRes> tokenResult = thridInvokeRest.getToken(tenantKey,employeeId,userId);
            log.info("发票云-批量获取发票信息，tokenResult code:" + tokenResult.getCode());
            // Stops before any lookup when the token call does not report 200, using the service's
            // own message.
            if(tokenResult.getCode()  != 200){
                throw new Exception(tokenResult.getMsg());
            }
            String token = tokenResult.getData().getToken();

            BatGetInvoiceDetailVo batGetInvoiceDetailVo = new BatGetInvoiceDetailVo();
            // Ids are sent as an array in list order; an empty list sends an empty array.
            batGetInvoiceDetailVo.setIds(invoiceIdList.toArray(new String[0]));

            long startMillis = System.currentTimeMillis();
            WeaResult<BatGetInvoiceDetailDto> batGetInvoiceDetailDtoWeaResult = thridInvokeRest.batGet(tenantKey,token, batGetInvoiceDetailVo);

            log.info("发票云-批量获取发票信息，batGetInvoiceDetailDtoWeaResult:" + JSON.toJSONString(batGetInvoiceDetailDtoWeaResult));

            long endMillis = System.currentTimeMillis();

            log.debug(endMillis + "发票云-批量获取发票信息，returnResult:" + JSON.toJSONString(batGetInvoiceDetailDtoWeaResult.getData()));

            log.info("发票云接口调用耗时：{}" + (endMillis - startMillis));

            // Null data is checked first because the next steps call getData().getResBase() and
            // getInfos() on it.
            if(batGetInvoiceDetailDtoWeaResult.getData() == null){
                throw new Exception(SystemEnv.getHtmlLabelName(64236L, "获取发票信息接口异常！"));
            }
            log.info("--------------------------------------------------------");
            log.info("" + batGetInvoiceDetailDtoWeaResult.getData());
            log.info("--------------------------------------------------------");
            ResBase retObj = batGetInvoiceDetailDtoWeaResult.getData().getResBase();
            if(batGetInvoiceDetailDtoWeaResult.getCode() != 200 ){
                throw new Exception(batGetInvoiceDetailDtoWeaResult.getMsg());
            }
            // An overall ResBase is optional; when present, a nonzero ret aborts with a label text
            // chosen by the ret's lang value.
            if(null != retObj){
                Integer ret = retObj.getRet();
                if (0 != ret){
                    long lang = retObj.getLang();
                    throw new Exception(SystemEnv.getHtmlLabelName(lang, "获取发票信息接口异常！"));
                }
            }

            List<InvoiceRes> infos = batGetInvoiceDetailDtoWeaResult.getData().getInfos();
            if (CollectionUtil.isNotEmpty(infos)){
                for (InvoiceRes invoiceRes : infos) {
                    ResBase elementRetObj = invoiceRes.getRet();

                    InvoiceInfo invoiceInfo = invoiceRes.getInfo();
                    // One failed element aborts the loop, but invoices added earlier stay in the
                    // list: if the third of five fails, the caller receives two.
                    if(0 != elementRetObj.getRet() ){
                        throw new Exception(SystemEnv.getHtmlLabelName(elementRetObj.getLang(), "获取发票信息接口异常！"));
                    }
                    invoiceInfoList.add(invoiceInfo);
                }
            }
        }  catch (Exception e) {
            // The exception is only logged, so invoiceInfoList is returned with whatever was
            // collected before the failure.
            log.info("获取发票信息异常！");
            log.error("err", e);
        }
        return invoiceInfoList;
    }
}
