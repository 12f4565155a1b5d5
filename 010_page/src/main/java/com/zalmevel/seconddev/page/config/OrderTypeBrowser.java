/*
 * Single-select order type browser. init sets the dialog title and quick-search key.
 * getBrowserData and browserAutoComplete run a paged DemoService.orderTypePage query filtered by
 * name and turn each OrderTypeListDTO into an id/name map. getBrowserEntities reuses
 * getBrowserData to build BrowserEntity objects, optionally limited to given ids.
 */
package com.zalmevel.seconddev.page.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.component.browser.annotation.WeaBrowserTypeLink;
import com.zalmevel.common.component.browser.constant.WeaBrowserConstant;
import com.zalmevel.common.component.browser.constant.WeaBrowserDataType;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.WeaBrowserBaseBean;
import com.zalmevel.common.component.browser.service.AbstractWeaBrowserBaseService;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.seconddev.page.entity.dto.OrderTypeListDTO;
import com.zalmevel.seconddev.page.entity.param.OrderTypeQueryParam;
import com.zalmevel.seconddev.page.service.DemoService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 继承抽象单选示例类
 */
@Component
@WeaBrowserTypeLink(module = "pageDemo", type = "orderTypeBrowser")
public class OrderTypeBrowser extends AbstractWeaBrowserBaseService {

    /**
     * All three data methods query order types through this service's orderTypePage.
     */
    @Autowired
    private DemoService demoService;

    @Override
    public WeaBrowserBaseBean init(Map<String, Object> map) {
        WeaBrowserBaseBean baseBean = new WeaBrowserBaseBean();
        HashMap<String, Object> dialogPropsMap = Maps.newHashMap();
        dialogPropsMap.put("title", "请选择工单类型");
        baseBean.setBrowserDialogProps(dialogPropsMap);
        // With advanced search off, the quick-search keyword is the only filter the dialog can
        // send.
        baseBean.setHasAdvanceSearch(false);
        // This key must match the keywords entry that getBrowserData reads from quickSearchDatas;
        // if one changes without the other, the name filter is always empty.
        baseBean.setQuickSearchName("keywords");
        return baseBean;
    }

    @Override
    public Map<String, Object> getBrowserData(Map<String, Object> param) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // A null or empty param map returns an empty result without querying.
        if (MapUtils.isEmpty(param)) {
            return resultMap;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> quickSearchDataMap = (Map<String, Object>) param.get("quickSearchDatas");
        // A missing quickSearchDatas map or a missing keywords entry both give a null name, which
        // becomes an empty name filter.
        Object name = Objects.isNull(quickSearchDataMap) ? null : quickSearchDataMap.get("keywords");
        OrderTypeQueryParam queryParam = new OrderTypeQueryParam();
        queryParam.setName(Objects.isNull(name) ? "" : name.toString());
        // Any value whose text is a long is accepted, and absent keys default to page 1 of 10:
        // {pageSize: 20} queries page 1 with 20 rows. Non-numeric text makes parseLong throw
        // NumberFormatException.
        queryParam.setCurrent(Long.parseLong(param.getOrDefault("current", "1").toString()));
        queryParam.setPageSize(Long.parseLong(param.getOrDefault("pageSize", "10").toString()));
        Page<OrderTypeListDTO> page = demoService.orderTypePage(queryParam);
        // Total, page size and current page are taken from the returned Page rather than echoed
        // from the request.
        resultMap.put(WeaBrowserConstant.BROWSER_RESULT_DATA, convert2BrowserData(page.getRecords()));
        resultMap.put(WeaBrowserConstant.BROWSER_RESULT_TOTAL, page.getTotal());
        resultMap.put(WeaBrowserConstant.BROWSER_RESULT_DATA_TYPE, WeaBrowserDataType.LIST_DATA.getType());
        resultMap.put(WeaBrowserConstant.BROWSER_RESULT_PAGE_SIZE, page.getSize());
        resultMap.put(WeaBrowserConstant.BROWSER_RESULT_CURRENT_PAGE, page.getCurrent());
        return resultMap;
    }

    @Override
    public Map<String, Object> browserAutoComplete(Map<String, Object> paramMap) {
        // paramMap is read without a null check, so callers must pass a map. The search text comes
        // straight from searchValue, not from quickSearchDatas.
        Object name = paramMap.get("searchValue");
        OrderTypeQueryParam queryParam = new OrderTypeQueryParam();
        queryParam.setName(Objects.isNull(name) ? "" : name.toString());
        queryParam.setCurrent(Long.parseLong(paramMap.getOrDefault("current", "1").toString()));
        queryParam.setPageSize(Long.parseLong(paramMap.getOrDefault("pageSize", "10").toString()));
        Page<OrderTypeListDTO> page = demoService.orderTypePage(queryParam);
        Map<String, Object> resultMap = Maps.newHashMap();
        // Only total and data are returned here, without the data type and paging keys that
        // getBrowserData adds.
        resultMap.put(WeaBrowserConstant.BROWSER_RESULT_TOTAL, page.getTotal());
        resultMap.put(WeaBrowserConstant.BROWSER_RESULT_DATA, convert2BrowserData(page.getRecords()));
        return resultMap;
    }

    private List<Map<String, Object>> convert2BrowserData(Collection<OrderTypeListDTO> orderTypes) {
        // A null or empty record collection gives an empty list.
        if (CollectionUtils.isEmpty(orderTypes)) {
            return Collections.emptyList();
        }
        return orderTypes.stream().map(e -> {
            Map<String, Object> tempMap = Maps.newHashMap();
            //如果使用不分页显示，那么id与name是必须的参数，详见下面的getBrowserEntities
            tempMap.put("id", e.getId().toString());
            // The name column carries the DTO's mc value. The id above is stored as a String, and
            // getBrowserEntities matches it with contains, so ids must be given as strings to
            // match.
            tempMap.put("name", e.getMc());
            return tempMap;
        }).collect(Collectors.toList());
    }

    /**
     * 针对不分页加载方式的接口实现，如果浏览按钮选择分页方式此处可以不去实现
     */
    @Override
    public List<BrowserEntity> getBrowserEntities(Map<String, Object> paramMap) {
        List<BrowserEntity> browserEntityList = Lists.newArrayList();
        // Reuses the paged query: without ids only the requested page is returned, 10 rows by
        // default; the ids passed in through the remote service are picked out of all the rows.
        Collection<?> ids = (Collection<?>) MapUtils.getObject(paramMap, "ids");
        Map<String, Object> queryMap = paramMap;
        if (ids != null) {
            queryMap = Maps.newHashMap(paramMap);
            // Integer.MAX_VALUE still parses as a long in getBrowserData, so one query returns
            // every matching row. Working on a copy leaves the caller's map and its pageSize
            // unchanged.
            queryMap.put("pageSize", Integer.MAX_VALUE);
        }
        Map<String, Object> browserData = getBrowserData(queryMap);
        if (MapUtils.isNotEmpty(browserData)) {
            List<Object> list = (List<Object>) browserData.get(WeaBrowserConstant.BROWSER_RESULT_DATA);
            if (CollectionUtils.isNotEmpty(list)) {
                // Rows are the id/name maps built by convert2BrowserData, which is why the String
                // casts below hold.
                for (int i = 0; i < list.size(); i++) {
                    BrowserEntity browserEntity = new BrowserEntity();
                    Map<String, Object> rowMap = (Map<String, Object>) list.get(i);
                    String idStr = (String) rowMap.get("id");
                    String name = (String) rowMap.get("name");
                    // Rows whose id is not listed are skipped: ids "3" and "7" against rows 1 to
                    // 10 yield two entities, in row order.
                    if (ids != null && !ids.contains(idStr)) {
                        continue;
                    }
                    browserEntity.setDataId(idStr);
                    browserEntity.setContent(name);
                    browserEntityList.add(browserEntity);
                }
            }
        }
        return browserEntityList;
    }
}
