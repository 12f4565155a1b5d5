package com.zalmevel.seconddev.portal.mapper.portal;

import com.zalmevel.seconddev.portal.entity.po.PortalUrlDetail;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 门户相关
 */
@Mapper
public interface PortalMapper {


    //获取门户信息
    List<PortalUrlDetail> getPortalUrlDetail(@Param("tenantKey") String tenantKey,
                                             @Param("portalKey") String portalKey,
                                             @Param("componentKey") String componentKey);

}
