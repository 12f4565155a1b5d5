/*
 * Translates E9 task fields into E10 terms. transToE10Entry renames a field key and, for the stts
 * field, maps the code through TaskSttsEnum. transToE10Val maps a custom field's stored value
 * through the enum for that field. Both methods are static and keep no state, and a value with no
 * rule comes back unchanged, so a caller can pass every field of a record through them.
 */
package com.zalmevel.seconddev.cm.datatrans;

import com.zalmevel.seconddev.cm.component.E10ValTransBiz;
import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDevDelayTimesEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDevIsSolveEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDevProcessResultTypeEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDevPropertyEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDevStandardEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDiscoverTypeEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskIsTestingEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskRelVersionEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.AbstractMap;
import java.util.Map;

public class TaskDataTrans {

    /**
     * 转换任务E9字段名称以及字段值为E10对应值
     */
    public static Map.Entry<String, Object> transToE10Entry(String key, Object e9Value) {

        // Only three keys are renamed; any other key, known or not, is returned with its value
        // untouched.
        switch (key) {
            case "title":
                return new AbstractMap.SimpleEntry<>("name", e9Value);
            case "description":
                return new AbstractMap.SimpleEntry<>("content", e9Value);
            case "stts":
                // The value is turned into text and then parsed as an int before the lookup, so a
                // null value reaches Util.getIntValue as the text "null".
                Long e10Val = TaskSttsEnum.getE10Val(Util.getIntValue(e9Value + ""));
                return new AbstractMap.SimpleEntry<>("status", e10Val);
            default:
                return new AbstractMap.SimpleEntry<>(key, e9Value);
        }
    }

    /**
     * 根据自定义字段值获取系统E10字段值
     */
    public static String transToE10Val(TaskCustomFieldEnum taskCustomFieldEnum, Object curVal) {
        // curValStr is both the default result and the lookup key, so a field with no matching
        // branch, or a value that fails its branch's test, comes back as its string form.
        String curValStr = Util.null2String(curVal);
        String e10Val = curValStr;
        // Seven of the nine branches apply only when the value, parsed as a long, is at most
        // 10000; for example, discover_type 12345 is returned as "12345" without a lookup.
        if (taskCustomFieldEnum == TaskCustomFieldEnum.discover_type && Util.getLongValue(Util.null2String(curVal)) <= 10000) {
            e10Val = TaskDiscoverTypeEnum.getE10Val(curValStr);
        }else if (taskCustomFieldEnum == TaskCustomFieldEnum.dev_property && Util.getLongValue(Util.null2String(curVal)) <= 10000) {
            e10Val = TaskDevPropertyEnum.getE10Val(curValStr);
        }else if (taskCustomFieldEnum == TaskCustomFieldEnum.istesting && Util.getLongValue(Util.null2String(curVal)) <= 10000) {
            e10Val = TaskIsTestingEnum.getE10Val(curValStr);
        }else if (taskCustomFieldEnum == TaskCustomFieldEnum.rel_version) {
            e10Val = TaskRelVersionEnum.getE10Val(curValStr);
        }else if (taskCustomFieldEnum == TaskCustomFieldEnum.dev_standard && Util.getLongValue(Util.null2String(curVal)) <= 10000) {
            e10Val = TaskDevStandardEnum.getE10Val(curValStr);
        }else if (taskCustomFieldEnum == TaskCustomFieldEnum.dev_delay_times && Util.getLongValue(Util.null2String(curVal)) <= 10000) {
            e10Val = TaskDevDelayTimesEnum.getE10Val(curValStr);
        }else if (taskCustomFieldEnum == TaskCustomFieldEnum.dev_process_result_type && Util.getLongValue(Util.null2String(curVal)) <= 10000) {
            e10Val = TaskDevProcessResultTypeEnum.getE10Val(curValStr);
        }else if (taskCustomFieldEnum == TaskCustomFieldEnum.dev_is_solve && Util.getLongValue(Util.null2String(curVal)) <= 10000) {
            e10Val = TaskDevIsSolveEnum.getE10Val(curValStr);
        }else if (taskCustomFieldEnum == TaskCustomFieldEnum.sys_module && curValStr.length() <18) {
            e10Val = Util.null2String(E10ValTransBiz.getE10ModuleId(Util.getIntValue(curValStr)));
        }
        return e10Val;
    }
}
