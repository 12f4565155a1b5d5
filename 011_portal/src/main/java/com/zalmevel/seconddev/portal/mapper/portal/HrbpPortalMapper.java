package com.zalmevel.seconddev.portal.mapper.portal;

import com.zalmevel.seconddev.portal.entity.param.HrbpParam;

import org.apache.ibatis.annotations.Mapper;

/**
 * HRBP门户
 */
@Mapper
public interface HrbpPortalMapper {


    /**************************待办**************************/
    //待入职
    int getToEntryCount(HrbpParam hrbpParam);

    //待转正
    int getToRegularCount(HrbpParam hrbpParam);

    //待离职
    int getToLeaveCount(HrbpParam hrbpParam);

    //待合同签订
    int getToSignCount(HrbpParam hrbpParam);

    //待代理
    int getToProxyCount(HrbpParam hrbpParam);

    /**************************员工数据**************************/
    //总人数
    int getAllEmployeeCount(HrbpParam hrbpParam);

    //正式员工
    int getFormalEmployeeCount(HrbpParam hrbpParam);

    //实习生
    int getInternEmployeeCount(HrbpParam hrbpParam);

    //外包
    int getOutsourcingCount(HrbpParam hrbpParam);

    //劳务
    int getLaborCount(HrbpParam hrbpParam);

    /**************************今日概览**************************/
    //试用期员工
    int getProbationCount(HrbpParam hrbpParam);

    //正式员工
    int getFormalCount(HrbpParam hrbpParam);

    //实习生
    int getInternCount(HrbpParam hrbpParam);

    //离职
    int getLeaveCount(HrbpParam hrbpParam);

}
