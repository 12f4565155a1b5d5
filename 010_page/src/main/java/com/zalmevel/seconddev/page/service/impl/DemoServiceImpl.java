/*
 * Serves the demo page by running fixed SQL through the injected DataSetService and shaping the
 * rows for UI components. Each query method builds an ExecuteSqlEntity, runs it and turns the
 * returned map into typed records with EntityUtil.map2Entity. The table and order-type methods
 * then page those records with PageUtil, while getForm renders the first row as a form. Search
 * conditions need no query and come straight from FormatUtil.
 */
package com.zalmevel.seconddev.page.service.impl;

import cn.hutool.core.codec.Base64;

import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.seconddev.page.common.SqlResponse;
import com.zalmevel.seconddev.page.entity.dto.DemoFormDTO;
import com.zalmevel.seconddev.page.entity.dto.DemoListDTO;
import com.zalmevel.seconddev.page.entity.dto.DemoSearchConditionDTO;
import com.zalmevel.seconddev.page.entity.dto.OrderTypeListDTO;
import com.zalmevel.seconddev.page.entity.param.DemoQueryParam;
import com.zalmevel.seconddev.page.entity.param.OrderTypeQueryParam;
import com.zalmevel.seconddev.page.service.DemoService;
import com.zalmevel.seconddev.page.util.EntityUtil;
import com.zalmevel.seconddev.page.util.FormatUtil;
import com.zalmevel.seconddev.page.util.PageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class DemoServiceImpl implements DemoService {


    @Autowired
    private DataSetService dataSetService;

    @Override
    public WeaSearchCondition getSearchCondition() {
        // The condition layout is built from the DemoSearchConditionDTO class and an empty
        // instance, under the key demo_SearchCondition.
        return FormatUtil.<DemoSearchConditionDTO>getInstance().buildCondition(DemoSearchConditionDTO.class, new DemoSearchConditionDTO(), "demo_SearchCondition");
    }

    @Override
    public WeaTable<DemoListDTO> list(DemoQueryParam queryParam) {
        // The tenant filter sits on the joined employee table, so rows whose fqr matches no
        // employee drop out despite the LEFT JOIN.
        String sql = "select t.id,t.bt,cjrq,fqr,bm,wtms,wd,e.username,d.shortname from uf_gdjcxx t  LEFT JOIN eteams.EMPLOYEE e ON e.id = t.fqr LEFT JOIN eteams.DEPARTMENT d ON d.id = e.department where e.TENANT_KEY = 'tenant_key_placeholder' ";
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // The SQL text is sent Base64-encoded; the same three request settings are repeated in
        // every query method here.
        executeSqlEntity.setSql(Base64.encode(sql));
        executeSqlEntity.setGroupId("weaver-ebuilder-app-service");
        executeSqlEntity.setSourceType(SourceType.LOGIC);

        // The returned map must carry a records entry, which map2Entity turns into DemoListDTO
        // objects.
        Map<String,Object> map = dataSetService.executeSql(executeSqlEntity);

        SqlResponse<DemoListDTO> sqlResponse = EntityUtil.map2Entity(map,DemoListDTO.class);
        List<DemoListDTO> list = sqlResponse.getRecords();
        // The query has no limit, so all matching rows are fetched and only then paged by current
        // and pageSize.
        Page<DemoListDTO> page = PageUtil.buildPage(list, queryParam.getCurrent(),queryParam.getPageSize());

        return FormatUtil.<DemoListDTO>getInstance().buildTable(DemoListDTO.class, page);
    }

    @Override
    public Page<OrderTypeListDTO> orderTypePage(OrderTypeQueryParam queryParam) {
        // Same request pattern as list, reading only id and mc; here the tenant filter is on the
        // order-type table itself.
        String sql = "select t.id,t.mc from uf_gdlx t where t.TENANT_KEY = 'tenant_key_placeholder' ";
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(Base64.encode(sql));
        executeSqlEntity.setGroupId("weaver-ebuilder-app-service");
        executeSqlEntity.setSourceType(SourceType.LOGIC);

        Map<String,Object> map = dataSetService.executeSql(executeSqlEntity);

        SqlResponse<OrderTypeListDTO> sqlResponse = EntityUtil.map2Entity(map,OrderTypeListDTO.class);
        List<OrderTypeListDTO> list = sqlResponse.getRecords();
        return PageUtil.buildPage(list, queryParam.getCurrent(),queryParam.getPageSize());
    }

    @Override
    public Map<String, Object> getForm(Long id) {
        // The id is concatenated into the SQL; a null id yields t.id= null, which matches no row
        // and so leads to the empty record below.
        String sql = "select t.id,t.bt,cjrq,fqr,bm,wtms,wd,e.username,d.shortname from uf_gdjcxx t  LEFT JOIN eteams.EMPLOYEE e ON e.id = t.fqr LEFT JOIN eteams.DEPARTMENT d ON d.id = e.department where t.TENANT_KEY = 'tenant_key_placeholder' and t.id= "+id;
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(Base64.encode(sql));
        executeSqlEntity.setGroupId("weaver-ebuilder-app-service");
        executeSqlEntity.setSourceType(SourceType.LOGIC);

        Map<String,Object> map = dataSetService.executeSql(executeSqlEntity);
        SqlResponse<DemoListDTO> sqlResponse = EntityUtil.map2Entity(map,DemoListDTO.class);
        List<DemoListDTO> list = sqlResponse.getRecords();
        // An empty record is used when no row matches the id.
        DemoListDTO dataFormDTO = list.isEmpty() ? new DemoListDTO() : list.get(0);
        WeaForm weaForm = FormatUtil.<DemoFormDTO>getInstance().buildForm(DemoFormDTO.class,dataFormDTO);
        Map<String, Object> data = new HashMap<>();
        // The form is returned wrapped in a map under the key baseInfo.
        data.put("baseInfo",weaForm);

        return data;
    }
}
