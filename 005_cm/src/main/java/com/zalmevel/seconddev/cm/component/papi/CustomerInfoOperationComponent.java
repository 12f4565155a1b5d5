/*
 * Serves customer system queries behind a code check, dispatching on "operation". getCusInfo is
 * delegated to CustomerUtil. getStoragePath builds a query over uf_CE_CustomerSystemRecord,
 * filtered by customer ids or, when none are given, by customer names resolved to ids through
 * CmCustomerInfoRpcUtil. Each resulting row is enriched with the customer name and a history path
 * derived by HisPathUtil. Any exception, including a failed code check, is logged and turned into
 * a null return.
 */
package com.zalmevel.seconddev.cm.component.papi;

import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.CMCheckUtil;
import com.zalmevel.seconddev.cm.util.CustomerUtil;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerInfoOperationComponent {
    private static final Logger log = LoggerFactory.getLogger(CustomerInfoOperationComponent.class);


    @Autowired
    private CustomerUtil customerUtil;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private HisPathUtil hisPathUtil;

    @Autowired
    CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;


    /**
     * Returns CustomerUtil's list for getCusInfo and the built rows for getStoragePath. Any other
     * operation gets an empty list when the code passes, and any exception gives null.
     */
    public List<Map<String, Object>> execute(Map<String, Object> params) {
        // A copy of params without "code" is logged, so the check value stays out of the log.
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("code");
        log.error("params:{}", logParams);
        List<Map<String, Object>> resultJArra = new ArrayList<>();
        try {
            //参数信息，操作，数据
            // customerIds 客户id，用逗号分隔 operation 操作，data 要修改的数据
            String customerIds = Util.null2String(params.get("customerIds"));
            String operation = Util.null2String(params.get("operation"));
            String data = Util.null2String(params.get("data"));

            String code = Util.null2String(params.get("code"));

            if (CMCheckUtil.checkCode(code)) {
                if ("getCusInfo".equals(operation)) {
                    //内部数据表，客户系统信息
                    return customerUtil.getCusInfo(customerIds);
                } else if ("getStoragePath".equals(operation)) {
                    String customerNames = Util.null2String(params.get("customerNames"));

                    String querySql = " SELECT    t1.id,    t1.upgradePath1 upgradePath,    t1.customerId1 customerId,    t1.svnpath1 svnpath,    t1.hisPathRule1 hisPathRule  FROM    uf_CE_CustomerSystemRecord t1  WHERE    t1.is_delete = 0 ";
                    // customerIds takes precedence over customerNames. When both are blank, no
                    // filter is added and every record with is_delete = 0 is returned.
                    if (StringUtils.isNotBlank(customerIds)) {
                        // Example: "12, 34" becomes IN ('12','34'), with each id trimmed and
                        // escaped. A single id without a comma is escaped but not trimmed.
                        if (customerIds.indexOf(",") > -1) {
                            List<String> quotedIdList = new ArrayList<>();
                            for (String id : customerIds.split(",")) {
                                quotedIdList.add("'" + escapeSql(id.trim()) + "'");
                            }
                            querySql += " AND t1.customerId1 in (" + StringUtils.join(quotedIdList, ",") + ")";
                        } else {
                            querySql += " AND t1.customerId1 = '" + escapeSql(customerIds) + "'";
                        }
                    } else if (StringUtils.isNotBlank(customerNames)) {
                        List<String> customerIdList = new ArrayList<>();
                        // Names are not trimmed before lookup. A name that resolves to null adds
                        // the quoted text 'null' to the IN list.
                        for (String customername : customerNames.split(",")) {
                            String customerId = cmCustomerInfoRpcUtil.getCustomerId(customername);
                            customerIdList.add("'" + escapeSql(String.valueOf(customerId)) + "'");
                        }

                        String customerId = StringUtils.join(customerIdList, ",");

                        querySql += "  AND t1.customerId1 IN (  " + customerId + ") ";
                    }
                    log.error("querySql:{}", querySql);
                    if (StringUtils.isNotBlank(querySql)) {
                        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql);
                        for (Map<String, Object> rs : mapList) {
                            String id = Util.null2String(rs.get("id"));
                            String customerId = Util.null2String(rs.get("customerId"));
                            // The customerId column is parsed to a long before the name lookup, so
                            // a blank id is passed as whatever Util.getLongValue returns for it.
                            String customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(customerId));
                            String upgradePath = Util.null2String(rs.get("upgradePath"));
                            String svnpath = Util.null2String(rs.get("svnpath"));
                            // Concatenating an empty string turns a null column into the text
                            // "null" before Util.getIntValue parses it.
                            int hisPathRule = Util.getIntValue(rs.get("hisPathRule") + "");

                            String hispath = getHisEnvPath(hisPathRule, upgradePath);
                            Map<String, Object> jsonObj = new HashMap<>();
                            jsonObj.put("id", id);
                            jsonObj.put("customerId", customerId);
                            jsonObj.put("customerName", customerName);
                            jsonObj.put("upgradePath", upgradePath);
                            jsonObj.put("svnpath", svnpath);
                            jsonObj.put("hispath", hispath);
                            log.error(jsonObj.toString());

                            resultJArra.add(jsonObj);
                        }
                    }
                } else if ("getImmigrateInfo".equals(operation)) {
                } else if ("addDemo".equals(operation)) {
                } else {
                }
            } else {
                // This exception is thrown inside the try block, so the catch below handles it and
                // the caller receives null instead of an exception.
                throw new RuntimeException("code didn't match!");
            }
            return resultJArra;
        } catch (Exception e) {
            log.error("{}", e);
            return null;
        }
    }

    // 转义单引号，避免拼接SQL时被注入
    private static String escapeSql(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns an empty string when HisPathUtil gives no map or a blank sharePath. Otherwise it
     * appends the fixed suffix, so \\host\share becomes \\host\share\历史文件\ecology.
     */
    private String getHisEnvPath(int hisPathRule, String upgradePath) {
        String sharePath = "";
        //读取历史文件路径配置、同效升级中获取历史文件路径规则
        log.info("hisPathRule:{},upgradePath:{}", hisPathRule, upgradePath);
        Map<String, String> resultMap = hisPathUtil.getHisEnvPath(hisPathRule, upgradePath);
        if (resultMap != null) {
            sharePath = resultMap.get("sharePath");
            if (!StringUtils.isNotBlank(sharePath)) {
                return "";
            }
            sharePath += "\\历史文件\\ecology";
        }
        return sharePath;
    }
}
