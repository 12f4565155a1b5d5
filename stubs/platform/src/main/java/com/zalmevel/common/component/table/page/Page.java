// Stands in for the host platform.
package com.zalmevel.common.component.table.page;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: one page of rows: the page asked for (current, size) and the
 * rows and total that the query fills in.
 */
@Data
public class Page<T> {

    private List<T> records = new ArrayList<>();

    private long total;

    private long size = 10;

    private long current = 1;

    private boolean searchCount = true;

    public Page() {
    }

    public Page(long current, long size) {
        this.current = current;
        this.size = size;
    }

    public Page(long current, long size, boolean searchCount) {
        this(current, size);
        this.searchCount = searchCount;
    }
}
