/*
 * Contract for expense-workflow actions in which every operation takes a parameter map and returns
 * a result map. Callers pass request data by key and read the outcome the same way, and the shown
 * declarations fix no keys.
 */
package com.zalmevel.seconddev.fna.expense.service;

import java.util.Map;

public interface ActionFromE9Service {
    /**
     * 合同编号校验
     *
     * @param params
     * @return
     */
    Map<String, Object> contractNumCheck(Map<String, Object> params);

    Map<String, Object> pushVoucher(Map<String, Object> params);

    /**
     * 部分报销单发票校验
     *
     * @param params
     * @return
     */
    Map<String, Object> someInvoiceCheck(Map<String, Object> params);

    Map<String, Object> createInvoice(Map<String, Object> params);

    Map<String, Object> createInvoiceQYS(Map<String, Object> params);

    Map<String, Object> createInvoiceQysInterface(Map<String, Object> params);

    Map<String, Object> splitToNewWorkflow(Map<String, Object> params);

    /**
     * 成本归集校验
     *
     * @param params
     * @return
     */
    Map<String, Object> costAccumulationCheck(Map<String, Object> params);
}
