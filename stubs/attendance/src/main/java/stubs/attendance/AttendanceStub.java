package stubs.attendance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Small working replacement of the attendance statistics service that 011_portal calls (not the
 * real service). POST /api/attend/statistics with beginDate, endDate and userId answers the
 * employee's statistics of those days: planned days (Monday to Friday), actual days (the planned
 * days up to today less the days marked ABSENT), the ABSENT days, the sums of the other records by
 * key (LEAVE, BUSINESS, OUT_SIDE, OVERTIME) and the vacation balances. Records
 * ({userId, date, key, value}) and balances ({userId, title, value}) are stored through
 * POST /_data/records and POST /_data/balances, kept in memory.
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@RestController
public class AttendanceStub {

    private final List<JSONObject> records = new CopyOnWriteArrayList<>();
    private final List<JSONObject> balances = new CopyOnWriteArrayList<>();

    public static void main(String[] args) {
        SpringApplication.run(AttendanceStub.class, args);
    }

    @PostMapping("/_data/records")
    public JSONObject storeRecord(@RequestBody JSONObject record) {
        records.add(record);
        return record;
    }

    @PostMapping("/_data/balances")
    public JSONObject storeBalance(@RequestBody JSONObject balance) {
        balances.removeIf(b -> b.getString("userId").equals(balance.getString("userId")) && b.getString("title").equals(balance.getString("title")));
        balances.add(balance);
        return balance;
    }

    @PostMapping("/api/attend/statistics")
    public JSONObject statistics(@RequestBody JSONObject query) {
        JSONObject answer = new JSONObject();
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(query.getString("beginDate"));
            end = LocalDate.parse(query.getString("endDate"));
        } catch (RuntimeException e) {
            answer.put("status", false);
            answer.put("code", 400);
            answer.put("msg", "beginDate and endDate are yyyy-MM-dd");
            return answer;
        }
        String userId = query.getString("userId");
        int planned = 0;
        int pastPlanned = 0;
        for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                planned++;
                pastPlanned += day.isAfter(LocalDate.now()) ? 0 : 1;
            }
        }
        int absent = 0;
        Map<String, Double> sums = new TreeMap<>();
        for (JSONObject record : records) {
            LocalDate date = LocalDate.parse(record.getString("date"));
            if (!userId.equals(record.getString("userId")) || date.isBefore(begin) || date.isAfter(end)) {
                continue;
            }
            if ("ABSENT".equals(record.getString("key"))) {
                absent++;
            } else {
                sums.merge(record.getString("key"), record.getDoubleValue("value"), Double::sum);
            }
        }
        JSONObject attendStatis = new JSONObject();
        attendStatis.put("periodLength", value(String.valueOf(planned)));
        attendStatis.put("actual", value(String.valueOf(pastPlanned - absent)));
        attendStatis.put("lostLength", value(String.valueOf(absent)));
        JSONArray summary = new JSONArray();
        sums.forEach((key, sum) -> summary.add(value(String.valueOf(sum)).fluentPut("key", key)));
        JSONArray vacations = new JSONArray();
        for (JSONObject balance : balances) {
            if (userId.equals(balance.getString("userId"))) {
                JSONArray data = new JSONArray();
                data.add(value(balance.getString("value")));
                vacations.add(new JSONObject().fluentPut("title", balance.getString("title")).fluentPut("data", data));
            }
        }
        JSONObject data = new JSONObject();
        data.put("attendStatis", attendStatis);
        data.put("attendSummary", new JSONObject().fluentPut("data", summary));
        data.put("vacationBalanceList", vacations);
        answer.put("status", true);
        answer.put("code", 200);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject value(String value) {
        return new JSONObject().fluentPut("value", value);
    }
}
