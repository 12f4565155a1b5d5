/*
 * Pulls the records list out of a query result map, returning an empty list unless its count is
 * above zero.
 */
package com.zalmevel.seconddev.cm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReturnUtil {
    public static List getRecords(Map<String, Object> datas) {
        List records = new ArrayList();
        int count = (Integer) datas.get("count");
        if (count>0) {
            records = (ArrayList) datas.get("records");
        }
        return records;
    }
}
