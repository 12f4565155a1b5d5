/*
 * Contract for the demo page backend: a search form definition, a paged demo table, a paged
 * order-type list and a single record form looked up by id.
 */
package com.zalmevel.seconddev.page.service;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.seconddev.page.entity.dto.DemoListDTO;
import com.zalmevel.seconddev.page.entity.dto.OrderTypeListDTO;
import com.zalmevel.seconddev.page.entity.param.DemoQueryParam;
import com.zalmevel.seconddev.page.entity.param.OrderTypeQueryParam;

public interface DemoService {


    WeaSearchCondition getSearchCondition();

    /**
     * 表格接口
     * @param queryParam
     */
    WeaTable<DemoListDTO> list(DemoQueryParam queryParam);

    /**
     * Returns a bare Page rather than a WeaTable, so no table column layout comes with it.
     */
    Page<OrderTypeListDTO> orderTypePage(OrderTypeQueryParam queryParam);

    Object getForm(Long id);
}
