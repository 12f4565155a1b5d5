/*
 * Drives the HR recruitment and performance jobs of this module through ESB calls against a stub
 * HR service that keeps what it receives under /_data paths and serves records stored there. Each
 * test seeds stub records with store and local rows with jdbc, runs one or more ESB jobs, and then
 * reads the stub's kept data or the local tables back. Several tests run a job twice to show that
 * a rerun adds no duplicate rows. One test swaps the shared HR host constant for a local paging
 * server and restores it afterwards.
 */
package com.zalmevel.seconddev.chapanda;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.service.ConversionResignService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.RestTemplate;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The beisen jobs against the HR stub. Employees 46001 (Zhou, staff code Z46001, HR user 7001) and
 * 46002 (Qian, Q46002, HR user 7002) in department 46500 (code D465, HR org 8001).
 */
class BeisenJobsTest extends ChapandaHostTest {

    /**
     * Called directly rather than through ESB, so the leave proration can be checked on its
     * returned map.
     */
    @Autowired
    private ConversionResignService conversionResignService;

    /**
     * Static and run once for the class, because the stub keeps stored records across tests. These
     * staff and department records let local ids be mapped to HR user and org ids.
     */
    @BeforeAll
    static void hrRecords() {
        store(BEISEN, "/_data/staff", "{\"staffDto\":{\"staffCode\":\"Z46001\",\"userId\":\"7001\",\"email\":\"zhou@tea.example\",\"name\":\"Zhou\"}}");
        store(BEISEN, "/_data/staff", "{\"staffDto\":{\"staffCode\":\"Q46002\",\"userId\":\"7002\",\"email\":\"qian@tea.example\",\"name\":\"Qian\"}}");
        store(BEISEN, "/_data/departments", "{\"code\":\"D465\",\"oId\":\"8001\",\"originalId\":\"46500\",\"name\":\"Shops\"}");
    }

    @BeforeEach
    void employees() {
        // Deleting before inserting keeps the fixed ids reusable when earlier tests have changed
        // or left these rows.
        jdbc.update("delete from employee where id in (46001, 46002)");
        jdbc.update("insert into employee (id, username, name, job_num, email, mobile, tenant_key, delete_type) values "
                + "(46001, 'zhou', 'Zhou', 'Z46001', 'zhou@tea.example', '13900046001', ?, 0), (46002, 'qian', 'Qian', 'Q46002', 'qian@tea.example', '13900046002', ?, 0)", TENANT, TENANT);
        jdbc.update("delete from department where id = 46500");
        jdbc.update("insert into department (id, name, code, status, tenant_key, delete_type) values (46500, 'Shops', 'D465', 1, ?, 0)", TENANT);
    }

    /**
     * Reads back everything the stub has stored or received under one kind, as a JSON array.
     */
    private static JSONArray kept(String kind) {
        return JSONArray.parseArray(new RestTemplate().getForObject(BEISEN + "/_data/" + kind, String.class));
    }

    /**
     * Builds a requirement request whose extra text is spliced in just before the closing brace.
     * Tests use it to add or repeat keys, or they strip keys afterwards with replace.
     */
    private static String requirement(String name, String extra) {
        return "{\"requirementStatus\":\"1\",\"requirementType\":\"1\",\"requestname\":\"Req\",\"xqmc\":\"" + name + "\",\"createDate\":\"2026-12-01\","
                + "\"requirementCount\":\"2\",\"arivalTime\":\"2027-01-01\",\"finishTime\":\"2027-02-01\",\"createBy\":\"46001\",\"dutyUserId\":\"46002\","
                + "\"originalId\":\"46500\",\"gzdd\":\"3\",\"xbyq\":\"2\",\"form_data_id\":\"99\"" + extra + "}";
    }

    @Test
    void jobRequirementCreateSendsTheMappedRequirementAndRejectsAnEmptyOne() throws Exception {
        // The dataId returned by the action is the id the stub gave the requirement, and it is
        // used to find the sent record.
        String dataId = esb("Esb2BeisenJobRequirementCreateAction", requirement("Barista 46", "")).getJSONObject("data").getString("dataId");
        JSONObject sent = kept("requirements").toJavaList(JSONObject.class).stream().filter(r -> dataId.equals(r.getString("id"))).findFirst().get();
        // Local employees 46001 and 46002 are sent as HR users 7001 and 7002, and local department
        // 46500 is sent as HR org 8001, through the staff and department records seeded above.
        assertThat(sent.getIntValue("createBy")).isEqualTo(7001);
        assertThat(sent.getIntValue("dutyUser")).isEqualTo(7002);
        assertThat(sent.getIntValue("departmentId")).isEqualTo(8001);
        // The sex requirement code 2 in the request arrives as female in the custom properties.
        assertThat(sent.getJSONObject("customProperties").getString("extXb")).isEqualTo("female");
        // A second requirementCount key of 0 is appended, and the action must answer its error
        // message prefix instead of sending the requirement.
        assertThat(esb("Esb2BeisenJobRequirementCreateAction", requirement("Barista 46", ",\"requirementCount\":\"0\"")).getString("msg"))
                .startsWith("创建北森招聘需求接口异常");
    }

    @Test
    void jobRequirementCreateWithoutCreatorDutyUserOrPlaceStillSendsTheRequirement() throws Exception {
        // Removes the creator, the duty user and the work place keys to check that the requirement
        // still goes out with empty emails and place 0.
        String request = requirement("Waiter 46", "").replace("\"createBy\":\"46001\",\"dutyUserId\":\"46002\",", "").replace(",\"gzdd\":\"3\"", "");
        String dataId = esb("Esb2BeisenJobRequirementCreateAction", request).getJSONObject("data").getString("dataId");
        assertThat(kept("requirements").toJavaList(JSONObject.class)).anyMatch(r -> dataId.equals(r.getString("id")) && r.getIntValue("placeCoreHR") == 0
                && "".equals(r.getString("createByEmail")) && "".equals(r.getString("dutyUserEmail")));
    }

    @Test
    void jobRequirementActionSendsTheRequirement() throws Exception {
        assertThat(esb("Esb2BeisenJobRequirementAction", requirement("Cashier 46", "")).getJSONObject("data").getString("dataId")).isNotBlank();
    }

    @Test
    void jobRequirementUpdateChangesTheRequirementOfItsId() throws Exception {
        // Two requirements with the same name are created so that the update can be shown to touch
        // only the one whose id it names.
        String other = esb("Esb2BeisenJobRequirementCreateAction", requirement("Manager 46", "")).getJSONObject("data").getString("dataId");
        String dataId = esb("Esb2BeisenJobRequirementCreateAction", requirement("Manager 46", "")).getJSONObject("data").getString("dataId");
        // Only the arrival time value contains this date, so the replace changes nothing else in
        // the request.
        JSONObject updated = esb("Esb2BeisenJobRequirementUpdateAction", requirement("Manager 46", ",\"requirementId\":\"" + dataId + "\"").replace("2027-01-01", "2027-03-01"));
        assertThat(updated.getBoolean("status")).isTrue();
        // The untouched requirement keeps its original arrival time while the named one carries
        // the new one. Both come back with a midnight time part added to the date.
        assertThat(kept("requirements").toJavaList(JSONObject.class)).filteredOn(r -> "Manager 46".equals(r.getString("name")))
                .extracting(r -> r.getString("id") + "=" + r.getString("arivalTime")).containsExactly(other + "=2027-01-01T00:00:00", dataId + "=2027-03-01T00:00:00");
        // An update for an id the stub does not know must fail with the update error prefix.
        assertThat(esb("Esb2BeisenJobRequirementUpdateAction", requirement("Nobody 46", ",\"requirementId\":\"no-such\"")).getString("msg")).startsWith("北森招聘需求更新接口异常");
    }

    @Test
    void jobRequirementUnRelateWorksOnAKnownRequirementOnly() throws Exception {
        String dataId = esb("Esb2BeisenJobRequirementCreateAction", requirement("Cook 46", "")).getJSONObject("data").getString("dataId");
        // A datacode of 200 means that the stub accepted the unrelate for the requirement that was
        // just created.
        assertThat(esb("Esb2BeisenJobRequirementUnRelateAction", "{\"requirementId\":\"" + dataId + "\",\"form_data_id\":\"5\"}")
                .getJSONObject("data").getString("datacode")).isEqualTo("200");
        assertThat(esb("Esb2BeisenJobRequirementUnRelateAction", "{\"requirementId\":\"no-such\"}").getString("msg")).isEqualTo("取消招聘需求失败");
    }

    @Test
    void blackListEntriesAreCreatedForStaffAndOthersAndDeleted() throws Exception {
        // A staff entry is given by local user id alone and is sent as HR user 7001. The entry
        // after it has no user id and is given by name and email instead.
        String staff = esb("Esb2BeisenCreateBlackListAction", "{\"userid\":\"46001\",\"lastworkdate\":\"2026-11-30\",\"blackaddreason\":\"r\",\"blackstaffdesc\":\"d\"}")
                .getJSONObject("data").getString("objectId");
        String other = esb("Esb2BeisenCreateBlackListAction", "{\"name\":\"Sun\",\"staffemail\":\"sun@x.example\",\"blackaddreason\":\"r\",\"blackstaffdesc\":\"d\"}")
                .getJSONObject("data").getString("objectId");
        assertThat(kept("blacklist").toJavaList(JSONObject.class)).anyMatch(e -> staff.equals(e.getString("objectId")) && "7001".equals(e.getString("userID")))
                .anyMatch(e -> other.equals(e.getString("objectId")) && "Sun".equals(e.getString("name")));
        // objectIds is a comma-separated list. The known id is deleted and the unknown "gone" is
        // reported as the single failure.
        JSONObject deleted = esb("Esb2BeisenDeleteBlackListAction", "{\"objectIds\":\"" + staff + ",gone\"}").getJSONObject("data");
        assertThat(deleted.getIntValue("failCount")).isEqualTo(1);
        assertThat(deleted.getString("failDatas")).isEqualTo("gone");
    }

    @Test
    void positionCronsWriteThePositionsOfTheWindowOnce() throws Exception {
        // Today's date puts one position inside the default window of the time cron, while the
        // other one's modification time lies long before it.
        String today = LocalDate.now().toString();
        store(BEISEN, "/_data/positions", "{\"objectId\":\"P461\",\"code\":\"POS461\",\"name\":\"Barista\",\"modifiedTime\":\"" + today + "\"}");
        store(BEISEN, "/_data/positions", "{\"objectId\":\"P462\",\"code\":\"POS462\",\"name\":\"Old\",\"modifiedTime\":\"2001-01-01\"}");
        // Clearing earlier rows lets the exact checks below hold when the test is run again.
        jdbc.update("delete from uf_beisen_position where bs_gwid in ('P461', 'P462')");
        esb("Esb2BeisenPositionTimeCronJob", "{}");
        // A second run must not write the same position again, so exactly one row is expected
        // below.
        esb("Esb2BeisenPositionTimeCronJob", "{}");
        assertThat(jdbc.queryForList("select bs_gwid from uf_beisen_position where bs_gwid in ('P461', 'P462')", String.class)).containsExactly("P461");
        // The full cron takes an explicit range that covers both modification times, so the old
        // position is written as well.
        esb("Esb2BeisenPositionFullCronJob", "{\"startDate\":\"2000-01-01\",\"endDate\":\"" + today + "\"}");
        assertThat(jdbc.queryForList("select bs_gwmc from uf_beisen_position where bs_gwid in ('P461', 'P462') order by bs_gwid", String.class))
                .containsExactly("Barista", "Old");
    }

    @Test
    void assessment360ActionWritesThePersonsQuestionnairesOnce() throws Exception {
        // One person with one activity holding one questionnaire. The stored row takes its staff
        // code from the person info, its score from otherAvg, and its time from the activity's
        // createTime.
        store(BEISEN, "/_data/assessment360", "{\"personInfo\":{\"personnelName\":\"Zhou\",\"personnelMail\":\"zhou@tea.example\",\"personnelStaffCode\":\"Z46001\"},"
                + "\"activityList\":[{\"activityID\":\"A46\",\"activityName\":\"Review 46\",\"createTime\":\"2026-12-01T10:00:00\","
                + "\"questionnaireInfoList\":[{\"questionnaireID\":\"Q46\",\"questionnaireName\":\"Peers\",\"otherAvg\":\"4.5\",\"lastUpdateTime\":\"2026-12-02T10:00:00\"}]}]}");
        jdbc.update("delete from uf_beisen_assessment360 where hdid = 'A46'");
        esb("Esb2BeisenAssessment360Action", "{\"employeeid\":\"46001\"}");
        // The repeated run must leave exactly one row for the activity.
        esb("Esb2BeisenAssessment360Action", "{\"employeeid\":\"46001\"}");
        // The concatenation checks the local employee id found from the request together with the
        // created time, written with a space in place of the ISO T.
        assertThat(jdbc.queryForList("select concat(gh, '/', ryid, '/', wjid, '/', zzjg, '/', cjsj) from uf_beisen_assessment360 where hdid = 'A46'", String.class))
                .containsExactly("Z46001/46001/Q46/4.5/2026-12-01 10:00:00");
        // The full cron runs over every employee and reports code 200 when it finishes.
        assertThat(esb("Esb2BeisenAssessment360FullCronJob", "{}").getJSONObject("data").getIntValue("code")).isEqualTo(200);
    }

    @Test
    void assessment360ActionWritesAQuestionnaireWithoutCompletionTime() throws Exception {
        // The questionnaire has no lastUpdateTime, which must not stop its row from being written.
        store(BEISEN, "/_data/assessment360", "{\"personInfo\":{\"personnelName\":\"Qian\",\"personnelMail\":\"qian@tea.example\",\"personnelStaffCode\":\"Q46002\"},"
                + "\"activityList\":[{\"activityID\":\"A47\",\"activityName\":\"Review 47\",\"createTime\":\"2026-12-01T10:00:00\","
                + "\"questionnaireInfoList\":[{\"questionnaireID\":\"Q47\",\"questionnaireName\":\"Peers\",\"otherAvg\":\"3.5\"}]}]}");
        jdbc.update("delete from uf_beisen_assessment360 where hdid = 'A47'");
        esb("Esb2BeisenAssessment360Action", "{\"employeeid\":\"46002\"}");
        assertThat(jdbc.queryForList("select concat(gh, '/', wjid, '/', zzjg) from uf_beisen_assessment360 where hdid = 'A47'", String.class))
                .containsExactly("Q46002/Q47/3.5");
    }

    @Test
    void performanceCronNewWritesTheAssessmentsOfKnownStaff() throws Exception {
        // The Period value 31 is stored as period type 3 in the local table.
        store(BEISEN, "/_data/assessments", "{\"id\":\"AS46\",\"modifiedTime\":\"2026-12-05\",\"fieldDatas\":[{\"name\":\"ActivityManagerId\",\"value\":\"AM46\",\"text\":\"Year 46\"},"
                + "{\"name\":\"Year\",\"value\":\"2026\"},{\"name\":\"Period\",\"value\":\"31\"},{\"name\":\"Name\",\"value\":\"Zhou\"},{\"name\":\"StaffCode\",\"value\":\"Z46001\"}]}");
        // This assessment's staff code matches no local employee, so it counts towards the total
        // but is recorded as a failure.
        store(BEISEN, "/_data/assessments", "{\"id\":\"AS47\",\"modifiedTime\":\"2026-12-05\",\"fieldDatas\":[{\"name\":\"ActivityManagerId\",\"value\":\"AM46\",\"text\":\"Year 46\"},"
                + "{\"name\":\"StaffCode\",\"value\":\"UNKNOWN\"}]}");
        jdbc.update("delete from uf_jxsjtz where jxhdid = 'AM46'");
        // The modification window encloses both assessments, so both are fetched.
        String run = "{\"capacity\":\"10\",\"modifiedAfter\":\"2026-12-04\",\"modifiedBefore\":\"2026-12-06\"}";
        JSONObject result = esb("Esb2BeisenPerformanceCronJobNew", run).getJSONObject("data");
        assertThat(result.getIntValue("total")).isEqualTo(2);
        assertThat(result.getIntValue("failTotal")).isEqualTo(1);
        // Running the job again over the same window must not add a second row for the known
        // employee.
        esb("Esb2BeisenPerformanceCronJobNew", run);
        // The assessed person is stored by local employee id, which is found from the staff code.
        assertThat(jdbc.queryForList("select concat(bkhr, '/', khnf, '/', khzqlx) from uf_jxsjtz where jxhdid = 'AM46'", String.class))
                .containsExactly("46001/2026/3");
    }

    @Test
    void performanceCronAnswersTheActivitiesOfTheYearWithTheirAssessments() throws Exception {
        store(BEISEN, "/_data/activities", "{\"id\":\"AM48\",\"year\":\"2048\",\"period\":\"31\",\"Name\":\"Year 48\"}");
        // The activity of another year must be left out by the year filter, along with its
        // assessments.
        store(BEISEN, "/_data/activities", "{\"id\":\"AM49\",\"year\":\"2049\",\"period\":\"31\"}");
        store(BEISEN, "/_data/assessmentItems", "{\"_id\":\"I48\",\"activityManagerId\":\"AM48\",\"Name\":\"Zhou 48\"}");
        JSONObject result = esb("Esb2BeisenPerformanceCronJob", "{\"page\":\"1\",\"capacity\":\"10\",\"year\":\"2048\",\"period\":\"31\"}").getJSONObject("data");
        assertThat(result.getJSONArray("activityManagerArray")).hasSize(1);
        // The assessment item is attached through its activityManagerId, which matches the
        // activity that passed the filter.
        assertThat(result.getJSONArray("assessmentArray").toJSONString()).contains("I48").doesNotContain("AM49");
    }

    @Test
    void performanceCronFetchesTheLastPartialPageOfActivities() throws Exception {
        store(BEISEN, "/_data/activities", "{\"id\":\"AM50\",\"year\":\"2050\",\"period\":\"31\"}");
        store(BEISEN, "/_data/activities", "{\"id\":\"AM51\",\"year\":\"2050\",\"period\":\"31\"}");
        store(BEISEN, "/_data/activities", "{\"id\":\"AM52\",\"year\":\"2050\",\"period\":\"31\"}");
        // With a page size of 2 and three activities, the job has to fetch a second, partial page
        // of one item to return all three.
        JSONObject result = esb("Esb2BeisenPerformanceCronJob", "{\"page\":\"1\",\"capacity\":\"2\",\"year\":\"2050\",\"period\":\"31\"}").getJSONObject("data");
        assertThat(result.getJSONArray("activityManagerArray").toJavaList(JSONObject.class)).extracting(a -> a.getString("id"))
                .containsExactlyInAnyOrder("AM50", "AM51", "AM52");
    }

    @Test
    void offerCronAnswersTheOffersOfTheWindow() throws Exception {
        // The second offer's modification time falls on the day after the requested window, so it
        // must be excluded.
        store(BEISEN, "/_data/offers", "{\"id\":\"OF46\",\"modifiedTime\":\"2026-12-10T08:00:00\"}");
        store(BEISEN, "/_data/offers", "{\"id\":\"OF47\",\"modifiedTime\":\"2026-12-11T08:00:00\"}");
        JSONArray offers = esb("Esb2BeisenOfferCronJob", "{\"startDate\":\"2026-12-10\",\"startTime\":\"00:00:00\",\"endDate\":\"2026-12-10\",\"endTime\":\"23:59:59\"}")
                .getJSONObject("data").getJSONArray("offer");
        assertThat(offers.toJSONString()).contains("OF46").doesNotContain("OF47");
    }

    @Test
    void offerCronFetchesEachNextPartByItsScrollId() throws Exception {
        // An HR service that answers one offer a part, its scrollId the offset of the next part.
        HttpServer paging = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts the requests to the paging server so that it can bound them.
        AtomicInteger calls = new AtomicInteger();
        paging.createContext("/", exchange -> {
            String scrollId = JSONObject.parseObject(StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8)).getString("scrollId");
            // The first request carries no scrollId and starts at offset 0. Each later request
            // sends back the offset that the previous part handed out.
            int from = scrollId == null ? 0 : Integer.parseInt(scrollId);
            JSONObject part = new JSONObject();
            // From the sixth request on, the answer code is 500, which bounds a job that keeps
            // asking past the last part.
            part.put("code", calls.incrementAndGet() > 5 ? "500" : "200");
            part.put("data", Collections.singletonList(Collections.singletonMap("id", "OF6" + from)));
            // Offsets 0 and 1 hand out a next scrollId, while offset 2 hands out none. The job
            // must therefore stop after three parts, with ids OF60, OF61 and OF62 in that order.
            part.put("scrollId", from < 2 ? String.valueOf(from + 1) : null);
            byte[] answer = part.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        paging.start();
        String host = Constants.beishenHost;
        // The HR host is a shared static value. It is saved here and restored in the finally
        // block, so that later tests reach the usual stub again. Binding to port 0 let the system
        // pick a free port.
        Constants.beishenHost = "http://127.0.0.1:" + paging.getAddress().getPort();
        try {
            JSONArray offers = esb("Esb2BeisenOfferCronJob", "{\"startDate\":\"2026-12-10\",\"startTime\":\"00:00:00\",\"endDate\":\"2026-12-10\",\"endTime\":\"23:59:59\"}")
                    .getJSONObject("data").getJSONArray("offer");
            assertThat(offers.toJavaList(JSONObject.class)).extracting(o -> o.getString("id")).containsExactly("OF60", "OF61", "OF62");
        } finally {
            Constants.beishenHost = host;
            paging.stop(0);
        }
    }

    @Test
    void assessCronSendsASignedRequestForTheMails() throws Exception {
        // The stub records the assess request itself, which is how the test checks the emails and
        // the consumer key that were sent.
        esb("Esb2BeisenAssessCronJob", "{\"emails\":\"zhou@tea.example\"}");
        assertThat(kept("assessRequests").toJavaList(JSONObject.class)).anyMatch(r -> "zhou@tea.example".equals(r.getString("emails"))
                && "assess-key".equals(r.getString("consumerKey")));
    }

    @Test
    void assessCronAnswersTheAssessmentsOfTheMails() throws Exception {
        store(BEISEN, "/_data/assess", "{\"email\":\"qian@tea.example\",\"score\":\"A46\"}");
        // The job answers the HR reply as a JSON string inside data, so it is parsed again before
        // the nested array is read.
        String data = esb("Esb2BeisenAssessCronJob", "{\"emails\":\"qian@tea.example\"}").getJSONObject("data").getString("data");
        assertThat(JSONObject.parseObject(data).getJSONArray("data").toJSONString()).contains("A46");
    }

    @Test
    void cityDataActionListsParentsBeforeChildren() throws Exception {
        // Each city is an array of name, code and optionally child cities. The nested input is
        // escaped twice because it travels as a JSON string inside the JSON request.
        JSONArray cities = esb("Esb2BeisenCityDataAction", "{\"cityData\":\"[[\\\"Sichuan\\\",51,[[\\\"Chengdu\\\",5101],[\\\"Mianyang\\\",5107]]],[\\\"Beijing\\\",11]]\"}")
                .getJSONObject("data").getJSONArray("data");
        // Sichuan is listed first and then its two children before Beijing, so each parent comes
        // right before its own children.
        assertThat(cities.toJavaList(JSONObject.class)).extracting(c -> c.getString("key") + "=" + c.getString("value"))
                .containsExactly("Sichuan=51", "Chengdu=5101", "Mianyang=5107", "Beijing=11");
    }

    @Test
    void theHrTokenIsFetchedOnceAndReusedWhileItLasts() throws Exception {
        esb("Esb2BeisenOfferCronJob", "{\"startDate\":\"2026-01-01\",\"startTime\":\"00:00:00\",\"endDate\":\"2026-01-01\",\"endTime\":\"00:00:01\"}");
        // The token count after the first job becomes the baseline. The two calls that follow, one
        // of them a different job, must not add to it.
        int issued = kept("tokens").size();
        esb("Esb2BeisenDeleteBlackListAction", "{\"objectIds\":\"none\"}");
        esb("Esb2BeisenOfferCronJob", "{\"startDate\":\"2026-01-01\",\"startTime\":\"00:00:00\",\"endDate\":\"2026-01-01\",\"endTime\":\"00:00:01\"}");
        // Requiring both the baseline size and a size of one shows that a single token serves all
        // three calls.
        assertThat(kept("tokens")).hasSize(issued).hasSize(1);
    }

    @Test
    void resignConversionProratesTheLeavingYearsLeave() {
        // One employee is hired within the leaving year and the other before it, which selects the
        // two proration paths that are tested below.
        jdbc.update("update employee set hiredate = '2026-03-01' where id = 46001");
        jdbc.update("update employee set hiredate = '2020-07-01' where id = 46002");
        jdbc.update("delete from attend_vacation_info_v2 where employee in (46001, 46002)");
        // Both employees have a base of 10 days for the leaving year.
        jdbc.update("insert into attend_vacation_info_v2 (employee, year, base, tenant_key) values (46001, '2026', 10, ?), (46002, '2026', 10, ?)", TENANT, TENANT);
        Map<String, Object> hiredThisYear = new HashMap<>();
        hiredThisYear.put("employeeId", "46001");
        hiredThisYear.put("lzrq", "2026-05-12");
        // Counting from a March-first hire date to leaving on the twelfth of May gives 31 + 30 +
        // 11 = 72 days, and 10 × 72 / 365 ≈ 1.97 after rounding to two places.
        assertThat(conversionResignService.resignConversion(hiredThisYear)).containsEntry("workdays", "72").containsEntry("days", "1.97");
        Map<String, Object> hiredBefore = new HashMap<>();
        hiredBefore.put("employeeId", "46002");
        hiredBefore.put("lzrq", "2026-02-20");
        // Hired in an earlier year, the count starts at the beginning of the year. Leaving on the
        // twentieth of February gives 31 + 19 = 50 days, and 10 × 50 / 365 ≈ 1.37.
        assertThat(conversionResignService.resignConversion2(hiredBefore)).containsEntry("workdays", "50").containsEntry("days", "1.37");
    }
}
