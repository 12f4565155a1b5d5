// Stands in for the host platform.
package com.zalmevel.common.component.table;

import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.component.table.operate.WeaTableOperate;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.table.permission.Permission;
import com.zalmevel.common.component.table.type.WeaTableTypeEnum;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: a list page's table: columns, operate buttons and their per-row
 * permissions, one page of rows and the paging.
 */
@Data
public class WeaTable<T> {

    private String pageUid;

    private String module;

    private WeaTableTypeEnum tableType = WeaTableTypeEnum.NONE;

    private List<WeaTableColumn> columns = new ArrayList<>();

    private List<WeaTableOperate> operates = new ArrayList<>();

    private List<List<Permission>> operatesPermission = new ArrayList<>();

    private List<Permission> checkBoxPermission = new ArrayList<>();

    private List<T> data = new ArrayList<>();

    private List<T> displayData = new ArrayList<>();

    private long current = 1;

    private long pageSize = 10;

    private long total;

    /** A page request for this table's current page and page size. */
    @JsonIgnore
    @JSONField(serialize = false)
    public Page<T> getPage() {
        return new Page<>(current, pageSize);
    }

    /** A page request for the given page and size, which become this table's own. */
    public Page<T> getPage(Long current, Long pageSize) {
        this.current = current;
        this.pageSize = pageSize;
        return getPage();
    }
}
