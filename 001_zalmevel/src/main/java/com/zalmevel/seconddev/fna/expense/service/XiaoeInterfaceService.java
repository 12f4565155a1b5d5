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
     * @param resourceId
     * @param departmentId
     * @param year
     * @param month1
     * @param month2
     * @param yyyyMMCallName
     * @return java.lang.String
     */
    String qryFnaExpenseInfoInterfaces(Long resourceId, Long departmentId, Integer year, Integer month1, Integer month2, String yyyyMMCallName);

    /**
     * description: 小e 查询财务接口一
     *
     * @param year
     * @param month
     * @param monthEnd
     * @return java.lang.String
     */
    String fnaDataProvide1(Integer year, Integer month, Integer monthEnd);

    /**
     *
     * description: 小e 查询财务接口二
     *
     * @return java.lang.String
     */
    String fnaDataProvide2();
}
