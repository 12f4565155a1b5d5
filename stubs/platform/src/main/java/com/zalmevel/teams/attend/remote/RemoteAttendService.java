// Stands in for the host platform.
package com.zalmevel.teams.attend.remote;

import com.zalmevel.teams.attend.enums.AttendDayType;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Employees' attendance days. A row of the host's attend_day table sets an employee's day (a
 * holiday, a working weekend); a day without one is a working day from Monday to Friday and a
 * rest day on Saturday and Sunday.
 */
@Service
public class RemoteAttendService {

    @Autowired
    private JdbcTemplate jdbc;

    /** For each employee, the type of each day from start to end, keyed by yyyy-MM-dd. */
    public Map<Long, Map<String, AttendDayType>> queryDayType(List<Long> employeeIds, Date start, Date end, String tenantKey) {
        Map<Long, Map<String, AttendDayType>> result = new HashMap<>();
        for (Long employeeId : employeeIds) {
            Map<String, AttendDayType> days = new LinkedHashMap<>();
            Calendar day = Calendar.getInstance();
            day.setTime(start);
            for (Date at = dayOf(day); !at.after(end); day.add(Calendar.DATE, 1), at = dayOf(day)) {
                days.put(new SimpleDateFormat("yyyy-MM-dd").format(at), dayType(employeeId, day, tenantKey));
            }
            result.put(employeeId, days);
        }
        return result;
    }

    /** For each employee, the type of the given day. */
    public Map<Long, AttendDayType> queryPastOrNowDayType(List<Long> employeeIds, Date date, String tenantKey) {
        Map<Long, AttendDayType> result = new HashMap<>();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        for (Long employeeId : employeeIds) {
            result.put(employeeId, dayType(employeeId, day, tenantKey));
        }
        return result;
    }

    private AttendDayType dayType(Long employeeId, Calendar day, String tenantKey) {
        List<String> set = jdbc.queryForList("select day_type from attend_day where employee_id = ? and day = ? and tenant_key = ?",
                String.class, employeeId, new java.sql.Date(dayOf(day).getTime()), tenantKey);
        if (!set.isEmpty()) {
            return AttendDayType.valueOf(set.get(0));
        }
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? AttendDayType.REST : AttendDayType.WORK;
    }

    /** The calendar's day at midnight. */
    private static Date dayOf(Calendar day) {
        Calendar midnight = (Calendar) day.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTime();
    }
}
