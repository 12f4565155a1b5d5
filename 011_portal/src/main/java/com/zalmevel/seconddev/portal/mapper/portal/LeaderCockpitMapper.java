package com.zalmevel.seconddev.portal.mapper.portal;

import com.zalmevel.seconddev.portal.entity.param.SearchConditionParam;
import com.zalmevel.seconddev.portal.entity.po.PortalPO;
import com.zalmevel.seconddev.portal.entity.po.Position;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 领导驾驶舱
 */
@Mapper
public interface LeaderCockpitMapper {

    /**
     * 获取员工在岗数量
     */
    List<PortalPO> getOnJobNumber(SearchConditionParam param);

    /**
     * 获取在岗数量
     *
     * @param param
     * @return
     */
    int getOnJobCount(SearchConditionParam param);

    /**
     * 获取入职总数
     *
     * @param param
     * @param department   - 部门
     * @param starDateTime
     * @param endDateTime
     * @return
     */
    int getEmploymentCount(@Param("param") SearchConditionParam param,
                           @Param("departmentIdList") Collection<Long> department,
                           @Param("startDate") String starDateTime,
                           @Param("endDate") String endDateTime);

    /**
     * 按岗位获取入职列表
     *
     * @param param
     * @param department   - 部门
     * @param starDateTime
     * @param endDateTime
     * @return
     */
    List<PortalPO> getEmploymentListByPosition(@Param("param") SearchConditionParam param,
                                               @Param("departmentIdList") Collection<Long> department,
                                               @Param("startDate") String starDateTime,
                                               @Param("endDate") String endDateTime);

    /**
     * 获取骨干入职总数
     *
     * @param param
     * @param department   - 部门
     * @param starDateTime
     * @param endDateTime
     * @return
     */
    int getKeyEmploymentCount(@Param("param") SearchConditionParam param,
                              @Param("departmentIdList") Collection<Long> department,
                              @Param("startDate") String starDateTime,
                              @Param("endDate") String endDateTime);

    /**
     * 获取离职总数
     *
     * @param param
     * @param department   - 部门
     * @param starDateTime
     * @param endDateTime
     * @return
     */
    int getResignCount(@Param("param") SearchConditionParam param,
                       @Param("departmentIdList") Collection<Long> department,
                       @Param("startDate") String starDateTime,
                       @Param("endDate") String endDateTime);

    /**
     * 获取骨干离职总数
     *
     * @param param
     * @param department   - 部门
     * @param starDateTime
     * @param endDateTime
     * @return
     */
    int getKeyResignCount(@Param("param") SearchConditionParam param,
                          @Param("departmentIdList") Collection<Long> department,
                          @Param("startDate") String starDateTime,
                          @Param("endDate") String endDateTime);

    /**
     * 按岗位获取离职列表
     *
     * @param param
     * @param department   - 部门
     * @param starDateTime
     * @param endDateTime
     * @return
     */
    List<PortalPO> getResignListByPosition(@Param("param") SearchConditionParam param,
                                           @Param("departmentIdList") Collection<Long> department,
                                           @Param("startDate") String starDateTime,
                                           @Param("endDate") String endDateTime);

    /**
     * 获取当前岗位信息
     *
     * @param param
     * @param positionId
     * @return
     */
    Position getPositionById(@Param("param") SearchConditionParam param,
                             @Param("positionId") String positionId);

    /**
     * 获取最上层部门
     *
     * @param param
     * @return
     */
    Set<Long> getTopDepartmentIds(@Param("param") SearchConditionParam param);

}
