/*
 * Pagination helpers that build a Page with fallback page 1 and size 10, slice an in-memory list
 * into one page, and resolve a page size per uid with a default. The list variant normalizes the
 * numbers through buildPage first, then slices with them.
 */
package com.zalmevel.seconddev.page.util;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.util.CommonPageUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 分页工具类
 */
public class PageUtil {

    /**
     * Throwing here makes even a reflective instantiation fail.
     */
    private PageUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 构建分页对象，页码或分页大小无效时分别使用 1 和 10
     */
    public static <T> Page<T> buildPage(Long current, Long pageSize) {
        current = current != null && current > 0 ?  current : 1L;
        pageSize = pageSize != null && pageSize > 0 ? pageSize : 10L;
        return new Page<T>(current, pageSize, true);
    }

    /**
     * 对内存中的数据进行分页
     */
    public static <T> Page<T> buildPage(List<T> records, Long current, Long pageSize) {
        Page<T> page = buildPage(current, pageSize);
        // Total is the full list size, so records must not be null.
        page.setTotal(records.size());
        page.setRecords(subList((int) page.getCurrent(), (int) page.getSize(), records));
        return page;
    }

    /**
     * 分割list
     * @param current 第几页
     * @param pageSize 每页数据
     * @param records 数据源
     */
    public static <T> List<T> subList(int current, int pageSize, List<T> records) {
        if (CollectionUtils.isEmpty(records)) {
            return Collections.emptyList();
        } else {
            // E.g. page 3, size 10, 25 records: from 20, to 30 clamped to 25, giving 5 items; page
            // 4 gives 25..25, an empty list.
            int toIndex = current * pageSize;
            int fromIndex = (current - 1) * pageSize;
            // Page 0 or below would give a negative start.
            fromIndex = Math.max(fromIndex, 0);
            // The result is a view backed by records, not a copy.
            return records.subList(Math.min(fromIndex, records.size()), Math.min(toIndex, records.size()));
        }
    }

    /**
     * 获取分页大小
     */
    public static Long getPageSize(String uid) {
        // Falls back to 10 when no positive size is configured.
        return getPageSize(uid, 10L);
    }

    /**
     * 获取分页大小
     */
    public static Long getPageSize(String uid, long defPageSize) {
        // 获取配置的分页大小
        long pageSize = CommonPageUtil.getPageSize(uid);
        // 自定义了分页大小
        return pageSize > 0 ? pageSize : defPageSize;
    }
}
