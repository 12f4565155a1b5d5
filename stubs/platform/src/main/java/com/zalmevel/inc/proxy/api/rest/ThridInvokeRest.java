// Stands in for the host platform.
package com.zalmevel.inc.proxy.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.host.HostContext;
import com.zalmevel.inc.biz.api.dto.BatGetInvoiceDetailDto;
import com.zalmevel.inc.biz.api.vo.BatGetInvoiceDetailVo;
import com.zalmevel.inc.common.api.bean.ResBase;
import com.zalmevel.inc.common.bean.InvoiceInfo;
import com.zalmevel.inc.common.bean.InvoiceRes;
import com.zalmevel.inc.proxy.api.entity.TokenRes;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the host platform: the invoice cloud. A token is issued for a tenant and recorded
 * in the host table {@code inc_token}; a batch reads the tenant's invoices from the host table
 * {@code inc_invoice}, each missing one with return code 1.
 */
@Service
public class ThridInvokeRest {

    public WeaResult<TokenRes> getToken(String tenantKey, Long employeeId, Long userId) {
        if (tenantKey == null || tenantKey.isEmpty()) {
            return WeaResult.fail("no tenant");
        }
        TokenRes token = new TokenRes();
        token.setToken(UUID.randomUUID().toString());
        HostContext.jdbc().update("insert into inc_token (token, tenant_key, employee_id, user_id, create_time) values (?, ?, ?, ?, ?)",
                token.getToken(), tenantKey, employeeId, userId, new Date());
        return WeaResult.success(token);
    }

    public WeaResult<BatGetInvoiceDetailDto> batGet(String tenantKey, String token, BatGetInvoiceDetailVo vo) {
        if (!tenantKey.equals(tenantOf(token))) {
            return WeaResult.fail(401, "invalid token");
        }
        List<InvoiceRes> infos = new ArrayList<>();
        for (String id : vo.getIds()) {
            List<Map<String, Object>> rows = HostContext.jdbc().queryForList(
                    "select * from inc_invoice where id = ? and tenant_key = ?", id, tenantKey);
            InvoiceRes res = new InvoiceRes();
            if (rows.isEmpty()) {
                res.setRet(new ResBase(1, 0L, "no invoice " + id));
            } else {
                res.setRet(new ResBase(0, 0L, null));
                res.setInfo(info(rows.get(0)));
            }
            infos.add(res);
        }
        BatGetInvoiceDetailDto dto = new BatGetInvoiceDetailDto();
        dto.setResBase(new ResBase(0, 0L, null));
        dto.setInfos(infos);
        return WeaResult.success(dto);
    }

    /** The tenant that a token was issued for, or null. */
    public static String tenantOf(String token) {
        List<String> tenants = HostContext.jdbc().queryForList("select tenant_key from inc_token where token = ?", String.class, token);
        return tenants.isEmpty() ? null : tenants.get(0);
    }

    private static InvoiceInfo info(Map<String, Object> row) {
        InvoiceInfo.Pro pro = new InvoiceInfo.Pro();
        pro.setType(integer(row.get("type")));
        pro.setIele(integer(row.get("iele")));
        InvoiceInfo.Price price = new InvoiceInfo.Price();
        price.setTotal(row.get("total") == null ? null : ((BigDecimal) row.get("total")).toPlainString());
        InvoiceInfo.CommInfo commInfo = new InvoiceInfo.CommInfo();
        commInfo.setPro(pro);
        commInfo.setPrice(price);
        InvoiceInfo.ModifyInfo modifyInfo = new InvoiceInfo.ModifyInfo();
        modifyInfo.setOrf(integer(row.get("orf")));
        modifyInfo.setAttr(integer(row.get("attr")));
        InvoiceInfo info = new InvoiceInfo();
        info.setId(String.valueOf(row.get("id")));
        info.setNumber((String) row.get("number"));
        info.setExt((String) row.get("ext"));
        info.setCommInfo(commInfo);
        info.setModifyInfo(modifyInfo);
        return info;
    }

    private static Integer integer(Object value) {
        return value == null ? null : ((Number) value).intValue();
    }
}
