/*
 * Looks up single values for the customer-service export through raw SQL run by a caller-supplied
 * ExecuteSqlService. Two methods trim a number at its first dot. They then read a date column from
 * the form data joined to the task whose tailnum matches. The third method resolves an option
 * value key to its display name. Each embeds its input as a quoted SQL literal with single quotes
 * doubled, and returns the named column of the first result row or an empty string when no row
 * comes back; the class keeps no state, so calls may come in any order.
 */
package com.zalmevel.seconddev.customerservice.export;

import com.zalmevel.framework.configcenter.sdk.inner.util.CollectionUtils;
import com.zalmevel.teams.datamodelclient.datasearch.ExecuteSqlService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

public class FlowRelateTransUtil {

    public static Object getExpectDate(Object qc, ExecuteSqlService executeSqlService) {

        // The cast throws ClassCastException for a non-String qc; a null or empty value makes
        // getQc return null, so the result is "" without any query being run.
        String QC = getQc((String) qc);
        if (QC == null) return "";

        // 预期交付日期 test_plan_finish_date
        String sql = "SELECT  c.jhcsjzrq as test_plan_finish_date FROM ec_customerservice.task t " +
                "LEFT JOIN ec_customerservice.task_form_data a ON t.id = a.task_id and a.delete_type = 0 and a.form_id = 841071879487258624 " +
                "LEFT JOIN ec_customerservice.ft_841071879487258624 c ON a.form_data_id = c.form_data_id  WHERE t.task_type = 4527902727916272235 and t.delete_type =0  and t.tailnum = " +
                "'" + QC.replace("'", "''") + "'";
        // Doubling single quotes keeps the value inside the literal, e.g. O'1 becomes 'O''1'.
        // Because both joins are LEFT JOINs, a task with no matching form record still yields a
        // row, with a null date.
        Map<String, Object> map = executeSqlService.executeSql(sql);
        // The AtomicReference is only a mutable holder the lambda below can write to; it starts as
        // "" so a missing map, a non-list data entry or an empty list all return "".
        AtomicReference<String> expectDate = new AtomicReference<>("");
        Optional.ofNullable(map).map(e -> e.get("data")).ifPresent(data -> {
            if (data instanceof List) {
                List<Map> list = (ArrayList) data;
                if (!CollectionUtils.isEmpty(list)) {
                    // Only the first row is read, so if several tasks share the tailnum the
                    // database's row order decides the date; a null column on that row is returned
                    // as null rather than "".
                    expectDate.set((String) list.get(0).get("test_plan_finish_date"));
                }
            }
        });
        return expectDate.get();
    }

    public static Object getRealDate(Object qc, ExecuteSqlService executeSqlService) {
        String QC = getQc((String) qc);
        if (QC == null) return "";

        // 实际交付日期 dev_actual_finish_date
        String sql = "SELECT c.sjkfjzrq as dev_actual_finish_date FROM ec_customerservice.task t " +
                "LEFT JOIN ec_customerservice.task_form_data a ON t.id = a.task_id and a.delete_type = 0 and a.form_id = 841071879487258624 " +
                "LEFT JOIN ec_customerservice.ft_841071879487258624 c ON a.form_data_id = c.form_data_id  WHERE t.task_type = 4527902727916272235 and t.delete_type =0  and t.tailnum = " +
                "'" + QC.replace("'", "''") + "'";
        // Same joined rows as getExpectDate; only the selected column differs.
        Map<String, Object> map = executeSqlService.executeSql(sql);
        AtomicReference<String> realDate = new AtomicReference<>("");
        Optional.ofNullable(map).map(e -> e.get("data")).ifPresent(data -> {
            if (data instanceof List) {
                List<Map> list = (ArrayList) data;
                if (!CollectionUtils.isEmpty(list)) {
                    realDate.set((String) list.get(0).get("dev_actual_finish_date"));
                }
            }
        });
        return realDate.get();
    }

    public static String getProcess(Object jianyi, ExecuteSqlService executeSqlService) {
        // String.valueOf turns a null argument into the text "null", which is then matched as a
        // value key like any other.
        String sql2 = "select name from ec_weaver_wfp_fusion.field_option where field_id = 100003720000000752 and value_key = '" + String.valueOf(jianyi).replace("'", "''") + "'";
        Map<String, Object> map = executeSqlService.executeSql(sql2);
        AtomicReference<String> process = new AtomicReference<>("");
        Optional.ofNullable(map).map(e -> e.get("data")).ifPresent(data -> {
            if (data instanceof List) {
                List<Map> list = (ArrayList) data;
                if (!CollectionUtils.isEmpty(list)) {
                    // The first matching option's name is returned, or "" when no option has this
                    // value key.
                    process.set((String) list.get(0).get("name"));
                }
            }
        });
        return process.get();
    }

    /**
     * 处理尾号，去掉第一个小数点及其后的部分
     */
    @Nullable
    private static String getQc(String qc) {
        String QC = qc;
        // Example: "A102.3.1" is cut at the first dot to "A102", "A102" passes through unchanged,
        // and "" or null give null, which both callers turn into "".
        if (StringUtils.isEmpty(QC)) {
            return null;
        }
        if (QC.contains(".")) {
            int i = QC.indexOf(".");
            QC = QC.substring(0, i);
        }
        return QC;
    }
}
