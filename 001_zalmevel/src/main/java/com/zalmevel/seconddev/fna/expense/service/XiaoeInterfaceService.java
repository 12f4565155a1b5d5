package com.zalmevel.seconddev.fna.expense.service;

/**
 * Query entry points that return their result already serialized as a string rather than as a
 * structured object.
 */
public interface XiaoeInterfaceService {

    /**
     *
     * description: 小e查询报销单信息
     *
     * @param requestId
     * @param empNumber
     * @param dataType
     * @param expenseType
     * @param count
     * @param tenantKey
     * @return java.lang.String
     */
    String qryFnaExpenseInfoInterfaces(Long requestId, Long empNumber, Integer dataType, Integer expenseType, Integer count, String tenantKey);

    /**
     * description: 小e 查询财务接口一
     *
     * @param year
     * @param month
     * @param type
     * @return java.lang.String
     */
    String fnaDataProvide1(Integer year, Integer month, Integer type);

    /**
     *
     * description: 小e 查询财务接口二
     *
     * @return java.lang.String
     */
    String fnaDataProvide2();
}
