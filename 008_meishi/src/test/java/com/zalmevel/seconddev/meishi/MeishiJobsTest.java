/*
 * Runs the performance-target jobs end to end through MockMvc. It posts to ESB actions by bean
 * name under /api/esb and calls GET routes under /api/secondev/lamex, then checks the rows they
 * leave through JdbcTemplate. Before each test, data() deletes everything tied to ids or workflows
 * in the 800600–800999 band and reseeds the organisation, employees, workflow nodes, form tables
 * and form fields. Tests then add their own source forms with breakdownForm, fillingForm or
 * targetForms, using ids from the same band so the next cleanup removes them. The cleanup runs in
 * a fixed order because most request tables are found through wfc_requestbase.
 */
package com.zalmevel.seconddev.meishi;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.host.HostApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The performance jobs through the host. The organisation: HQ 800700 (head 800800, level 0) with
 * Sales 800701 (head 800801, level 1) and Ops 800702 (head 800802, level 1); Sales-East 800703
 * (head 800803, level 2) under Sales; 800804 is staff of Sales. Workflows 800901 (breakdown, form
 * ft_msmbjx) and 800902 (target filling, form ft_1090784675255934977) have a create and an approve
 * node; 800903 has none.
 */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class MeishiJobsTest {

    /**
     * Tenant key written on every seeded row that has a tenant_key column; the detail-row query in
     * the submit test also filters on it.
     */
    private static final String TK = "tt4ysjaz41";
    /**
     * SQL fragment placed after a column name, so "id " + IDS reads "id between 800600 and
     * 800999". Every fixture id in this class lies in that band, so a range delete clears
     * leftovers from earlier runs.
     */
    private static final String IDS = "between 800600 and 800999";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void data() {
        // The mbtx detail rows are reached through wfc_form_data and wfc_requestbase. They must go
        // before either of those is cleared, or the subselect finds nothing and the rows stay
        // behind.
        jdbc.update("delete from ft_1090784_mbtx where form_data_id in (select dataid from wfc_form_data where requestid in"
                + " (select requestid from wfc_requestbase where workflowid " + IDS + "))");
        // Each of these tables is matched through wfc_requestbase, which is why that table is
        // deleted only afterwards.
        for (String table : new String[]{"wfc_operate", "wfc_currentnode", "wfc_requestlog", "wfc_form_data"}) {
            jdbc.update("delete from " + table + " where requestid in (select requestid from wfc_requestbase where workflowid " + IDS + ")");
        }
        // Form rows that the jobs write for new requests can have ids outside the band. They are
        // also caught by tjr starting with 8008, the prefix shared by the seeded employees
        // 800800–800804.
        jdbc.update("delete from ft_msmbjx where id " + IDS + " or tjr like '8008%'");
        jdbc.update("delete from ft_1090784675255934977 where id " + IDS + " or tjr like '8008%'");
        // Deleted last among the request tables; every subselect above depends on these rows still
        // existing.
        jdbc.update("delete from wfc_requestbase where workflowid " + IDS);
        for (String table : new String[]{"employee", "department", "ft_1090502818035523594", "ft_mbtxrysjb", "ft_mbtxrys_rymx",
                "ft_1090784_mbtx", "ft_msmbjx_kty", "ft_msmbjx_kte", "ft_msmbjx_kts", "wfp_node", "form_field"}) {
            // Plain fixture tables keyed by id, so the band alone clears them.
            jdbc.update("delete from " + table + " where id " + IDS);
        }
        // form_table is keyed by form_id rather than id.
        jdbc.update("delete from form_table where form_id " + IDS);

        // The formdata value of each department points at its row in ft_1090502818035523594
        // inserted next. For example, Sales carries 800721.
        jdbc.update("insert into department (id, name, parent, type, formdata, tenant_key) values (800700, 'HQ', null, 'department', 800720, ?),"
                + " (800701, 'Sales', 800700, 'department', 800721, ?), (800702, 'Ops', 800700, 'department', 800722, ?),"
                + " (800703, 'Sales-East', 800701, 'department', 800723, ?)", TK, TK, TK, TK);
        // Row ids equal the departments' formdata values, so each department is linked to its
        // bmfzr and bmcj values. For example, row 800721 gives Sales bmfzr 800801 and bmcj 1.
        jdbc.update("insert into ft_1090502818035523594 (id, form_data_id, bmfzr, bmcj, tenant_key) values (800720, 800720, 800800, 0, ?),"
                + " (800721, 800721, 800801, 1, ?), (800722, 800722, 800802, 1, ?), (800723, 800723, 800803, 2, ?)", TK, TK, TK, TK);
        // The location column is what the breakdown job copies into bgdd: sam gives Shanghai and
        // stan gives Suzhou in the first create test.
        jdbc.update("insert into employee (id, username, department, location, tenant_key) values (800800, 'boss', 800700, 'HQ-1', ?),"
                + " (800801, 'sam', 800701, 'Shanghai', ?), (800802, 'olga', 800702, 'Wuhan', ?), (800803, 'erin', 800703, 'Hangzhou', ?),"
                + " (800804, 'stan', 800701, 'Suzhou', ?)", TK, TK, TK, TK, TK);
        // Nodes are ordered by nodeorder within each workflow. After a staff request is created it
        // sits on 800912, the nodeorder-1 node of 800901. Workflow 800903 gets no rows, which
        // createActionWritesTheErrorWhenTheWorkflowFails relies on.
        jdbc.update("insert into wfp_node (id, workflowid, nodetype, nodeorder) values (800911, 800901, 0, 0), (800912, 800901, 1, 1),"
                + " (800921, 800902, 0, 0), (800922, 800902, 1, 1)");
        // Maps the form ids sent in the action parameters to physical tables. 800951 and 800952
        // are the form_id values, and 800990 is the dt2_form_id detail form.
        jdbc.update("insert into form_table (form_id, table_name, tenant_key) values (800951, 'ft_msmbjx', ?), (800952, 'ft_1090784675255934977', ?),"
                + " (800990, 'ft_1090784_mbtx', ?)", TK, TK, TK);
        // Field ids are assigned in array order, 800961 to 800972, so inserting a key shifts the
        // ids of every key after it.
        String[] breakdown = {"tjr", "bm", "yjtbnf", "zq", "bmlx", "sjbm", "sjbmfzr", "zlc", "zc", "sfbmfzr", "ryxz_3ezm", "bgdd"};
        for (int i = 0; i < breakdown.length; i++) {
            field(800961 + i, 800951L, null, breakdown[i]);
        }
        // Eight keys take ids 800981 to 800988, which leaves 800991 and up free for the detail
        // fields.
        String[] filling = {"tjr", "bm", "yjtbnf", "zq", "bmlx", "sfzdcf", "sjbm", "sjbmfzr"};
        for (int i = 0; i < filling.length; i++) {
            field(800981 + i, 800952L, null, filling[i]);
        }
        // kt and qz belong to sub form 800990. Its rows become the target rows copied into each
        // new filling request's form.
        field(800991, 800952L, 800990L, "kt");
        field(800992, 800952L, 800990L, "qz");
    }

    /**
     * A null subFormId registers a main-form field; a non-null one ties the key to that detail
     * form.
     */
    private void field(long id, Long formId, Long subFormId, String dataKey) {
        jdbc.update("insert into form_field (id, form_id, sub_form_id, data_key, tenant_key) values (?, ?, ?, ?, ?)", id, formId, subFormId, dataKey, TK);
    }

    /**
     * Posts the raw JSON to the named ESB bean and returns the parsed reply. Callers read msg and
     * requestid either under data or at top level.
     */
    private JSONObject esb(String bean, String json) throws Exception {
        return answer(post("/api/esb/" + bean).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    private JSONObject answer(MockHttpServletRequestBuilder request) throws Exception {
        // The body is decoded explicitly as UTF-8 so the Chinese messages compare equal whatever
        // encoding the response declares.
        return JSONObject.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** The main form row that the workflow stand-in wrote for this request. */
    private Map<String, Object> requestForm(String table, String requestId) {
        // queryForMap throws unless exactly one row comes back, so a request with no main form
        // row, or with several, fails the test here.
        return jdbc.queryForMap("select t.* from " + table + " t join wfc_form_data d on d.dataid = t.id where d.requestid = ?", requestId);
    }

    /**
     * Writes one header row (year 2026, period H1) and two person rows, for 800801 (head of Sales)
     * and 800804 (staff of Sales). The person rows use ids formDataId+1 and +2, which is why the
     * tests space their ids by three: 800601, 800604, 800607.
     */
    private void breakdownForm(long formDataId) {
        jdbc.update("insert into ft_mbtxrysjb (id, form_data_id, rq_urvy, zq, tenant_key) values (?, ?, '2026', 'H1', ?)", formDataId, formDataId, TK);
        jdbc.update("insert into ft_mbtxrys_rymx (id, form_data_id, xm, bm, tenant_key) values (?, ?, 800801, 800701, ?), (?, ?, 800804, 800701, ?)",
                formDataId + 1, formDataId, TK, formDataId + 2, formDataId, TK);
    }

    @Test
    void testRoutesAnswer() throws Exception {
        // Each of the four route prefixes must answer testWorkflow with data.test equal to "test".
        for (String path : new String[]{"addperformance", "performance", "ceshi", "upperformance"}) {
            assertThat(answer(get("/api/secondev/lamex/" + path + "/testWorkflow")).getJSONObject("data").getString("test")).isEqualTo("test");
        }
    }

    @Test
    void createActionStartsOneBreakdownRequestPerPersonOnce() throws Exception {
        breakdownForm(800601);
        // form_data_id is sent as a string while the other ids are numbers.
        String params = "{\"form_id\":800951,\"workflowid\":800901,\"userid\":800800,\"form_data_id\":\"800601\"}";
        JSONObject answer = esb("Lamex_CreatePerformanceWorkflowAction", params);
        assertThat(answer.getJSONObject("data").getString("msg")).isEqualTo("创建流程成功");
        // Ordered by person-row id, so index 0 is 800801's row (id 800602) and index 1 is 800804's
        // (id 800603). gllc on each person row holds the request it started.
        List<Map<String, Object>> requests = jdbc.queryForList("select r.requestid, r.creater, r.requestname, r.currentnodeid"
                + " from ft_mbtxrys_rymx m join wfc_requestbase r on r.requestid = m.gllc where m.form_data_id = 800601 order by m.id");
        // The action answers the new request ids as one comma-joined string, and it must match the
        // gllc values exactly.
        assertThat(requests).extracting(r -> String.valueOf(r.get("requestid")))
                .containsExactlyInAnyOrder(answer.getJSONObject("data").getString("requestid").split(","));

        // the head of Sales (level 1) gets the title in the request name and is marked a head
        assertThat(requests.get(0).get("creater")).isEqualTo(800801L);
        // Request names are built from a prefix, the department name, an optional title for a
        // head, and a date.
        assertThat((String) requests.get(0).get("requestname")).startsWith("目标分解-Sales-本部长-");
        // Traced for sam: sjbm 800700 is the parent of Sales and sjbmfzr 800800 is HQ's head. zlc
        // is the source form_data_id 800601, ryxz_3ezm is the person and bgdd his location.
        assertThat(requestForm("ft_msmbjx", String.valueOf(requests.get(0).get("requestid")))).containsEntry("tjr", "800801").containsEntry("bm", "800701")
                .containsEntry("yjtbnf", "2026").containsEntry("zq", "H1").containsEntry("bmlx", "1").containsEntry("sjbm", "800700")
                .containsEntry("sjbmfzr", "800800").containsEntry("zlc", "800601").containsEntry("zc", "1").containsEntry("sfbmfzr", "0")
                .containsEntry("ryxz_3ezm", "800801").containsEntry("bgdd", "Shanghai");
        // staff: no title, not a head; the request was submitted on to the approve node
        assertThat((String) requests.get(1).get("requestname")).matches("目标分解-Sales-\\d{4}-\\d{2}-\\d{2}");
        // For stan, zc is empty text rather than null and sfbmfzr is "1", the reverse of sam's
        // values.
        assertThat(requestForm("ft_msmbjx", String.valueOf(requests.get(1).get("requestid")))).containsEntry("zc", "").containsEntry("sfbmfzr", "1")
                .containsEntry("bgdd", "Suzhou");
        // 800912 is the nodeorder-1 node of 800901, so creation also submitted past the
        // nodeorder-0 node.
        assertThat(requests.get(1).get("currentnodeid")).isEqualTo(800912L);

        // people who have their request already are left out
        assertThat(esb("Lamex_CreatePerformanceWorkflowAction", params).getJSONObject("data").getString("requestid")).isEmpty();
        // Still two requests after the second call: both person rows already had gllc set, so no
        // new request was created.
        assertThat(jdbc.queryForObject("select count(*) from wfc_requestbase where workflowid = 800901", Integer.class)).isEqualTo(2);
    }

    @Test
    void createActionWritesTheErrorWhenTheWorkflowFails() throws Exception {
        breakdownForm(800604);
        JSONObject answer = esb("Lamex_CreatePerformanceWorkflowAction",
                "{\"form_id\":800951,\"workflowid\":800903,\"userid\":800800,\"form_data_id\":\"800604\"}");
        // On failure, code and msg are read from the top level of the reply rather than from data.
        assertThat(answer.getIntValue("code")).isEqualTo(500);
        assertThat(answer.getString("msg")).isEqualTo("部分流程创建失败");
        // 800903 has no nodes, so both person rows keep gllc null and get the error text in cwxx.
        assertThat(jdbc.queryForList("select cwxx from ft_mbtxrys_rymx where form_data_id = 800604 and gllc is null", String.class))
                .containsExactly("创建流程接口异常", "创建流程接口异常");
    }

    @Test
    void createRouteAnswersTheRequestIds() throws Exception {
        breakdownForm(800607);
        // The GET route takes the same parameters as query params and answers errcount and
        // requestids, not the action's requestid.
        JSONObject data = answer(get("/api/secondev/lamex/addperformance/createWorkflowV1").param("form_id", "800951")
                .param("workflowid", "800901").param("userid", "800800").param("form_data_id", "800607")).getJSONObject("data");
        assertThat(data.getIntValue("errcount")).isZero();
        assertThat(jdbc.queryForList("select gllc from ft_mbtxrys_rymx where form_data_id = 800607", String.class))
                .containsExactlyInAnyOrder(data.getString("requestids").split(","));
    }

    /**
     * Target rows get ids formDataId+1 to +3, so filling ids are spaced by four: 800631, 800635,
     * 800639. bmxz_t3k6 lists department ids, and the middle row names two of them.
     */
    private void fillingForm(long formDataId, String bm, String bmlx) {
        jdbc.update("insert into ft_1090784675255934977 (id, form_data_id, bm, yjtbnf, zq, bmlx, tenant_key) values (?, ?, ?, '2026', 'H1', ?, ?)",
                formDataId, formDataId, bm, bmlx, TK);
        jdbc.update("insert into ft_1090784_mbtx (id, form_data_id, kt, qz, bmxz_t3k6, tenant_key) values (?, ?, 'Revenue', '60', '800703', ?),"
                + " (?, ?, 'Cost', '40', '800702,800703', ?), (?, ?, 'Cost', '40', '800703', ?)",
                formDataId + 1, formDataId, TK, formDataId + 2, formDataId, TK, formDataId + 3, formDataId, TK);
    }

    private String submitParams(long formDataId) {
        // dt2_form_id 800990 points to the detail form whose kt and qz fields were seeded.
        return "{\"form_id\":800952,\"workflowid\":800902,\"userid\":800800,\"dt2_form_id\":\"800990\",\"form_data_id\":\"" + formDataId + "\"}";
    }

    @Test
    void submitActionStartsARequestForEachLevelOneHeadUnderTheDepartment() throws Exception {
        // HQ with bmlx "0": requests are expected only for the level-1 heads under HQ, 800801 and
        // 800802. Sales-East's head is level 2 and gets none.
        fillingForm(800631, "800700", "0");
        JSONObject data = esb("Lamex_PerformanceSubmitCreateWorkflowAction", submitParams(800631)).getJSONObject("data");
        assertThat(data.getString("msg")).isEqualTo("创建流程成功");
        String requestIds = data.getString("requestid");
        // The source form's zlc receives the same comma-joined id list that the action answers.
        assertThat(jdbc.queryForObject("select zlc from ft_1090784675255934977 where id = 800631", String.class)).isEqualTo(requestIds);
        List<Map<String, Object>> requests = jdbc.queryForList("select requestid, creater, requestname from wfc_requestbase where workflowid = 800902 order by creater");
        assertThat(requests).extracting(r -> r.get("creater")).containsExactly(800801L, 800802L);
        assertThat(requests).extracting(r -> String.valueOf(r.get("requestid"))).containsExactlyInAnyOrder(requestIds.split(","));
        // Ordered by creater, so index 1 is olga (800802).
        assertThat((String) requests.get(1).get("requestname")).startsWith("业绩目标填报-olga-");
        // The new form for olga's request gets bmlx "1", her level. Its sjbm and sjbmfzr come from
        // HQ as Ops's parent.
        assertThat(requestForm("ft_1090784675255934977", String.valueOf(requests.get(1).get("requestid"))))
                .containsEntry("tjr", "800802").containsEntry("bm", "800702").containsEntry("yjtbnf", "2026").containsEntry("zq", "H1")
                .containsEntry("bmlx", "1").containsEntry("sfzdcf", "0").containsEntry("sjbm", "800700").containsEntry("sjbmfzr", "800800");
        // the targets (kt, qz) are the detail rows of each request's form
        assertThat(jdbc.queryForList("select m.kt, m.qz from ft_1090784_mbtx m join wfc_form_data d on d.dataid = m.form_data_id"
                + " where d.requestid = ? and m.tenant_key = ? order by m.id", requests.get(1).get("requestid"), TK))
                .extracting(r -> r.get("kt") + ":" + r.get("qz")).containsExactly("Revenue:60", "Cost:40", "Cost:40");
    }

    @Test
    void submitOfALowerLevelStartsARequestForEachDepartmentOfTheTargets() throws Exception {
        // Sales with bmlx "2": the targets name 800703, then 800702 and 800703, then 800703 again.
        // The distinct departments are 800702 and 800703, so the repeats yield no extra request.
        fillingForm(800635, "800701", "2");
        String requestIds = esb("Lamex_PerformanceSubmitCreateWorkflowAction", submitParams(800635)).getJSONObject("data").getString("requestid");
        assertThat(requestIds.split(",")).hasSize(2);
        // One request per distinct department, created by its head: olga for Ops and erin for
        // Sales-East.
        assertThat(jdbc.queryForList("select creater from wfc_requestbase where workflowid = 800902 order by creater", Long.class))
                .containsExactly(800802L, 800803L);
        List<Map<String, Object>> forms = jdbc.queryForList("select t.tjr, t.bmlx, t.sjbm, t.sjbmfzr from ft_1090784675255934977 t"
                + " join wfc_form_data d on d.dataid = t.id join wfc_requestbase r on r.requestid = d.requestid where r.workflowid = 800902 order by t.tjr");
        // Ordered by tjr as text, index 1 is erin's form. Its bmlx is "3", one above the submitted
        // "2", and its sjbm and head are those of Sales.
        assertThat(forms.get(1)).containsEntry("tjr", "800803").containsEntry("bmlx", "3").containsEntry("sjbm", "800701").containsEntry("sjbmfzr", "800801");

        // an unknown department type starts nothing
        fillingForm(800639, "800701", "9");
        assertThat(esb("Lamex_PerformanceSubmitCreateWorkflowAction", submitParams(800639)).getJSONObject("data").getString("requestid")).isEmpty();
    }

    @Test
    void submitForADepartmentWithoutAParentDepartmentStartsItsHeadsRequest() throws Exception {
        // HQ has no parent, yet it is submitted with bmlx "2" and a target that names HQ itself.
        jdbc.update("insert into ft_1090784675255934977 (id, form_data_id, bm, yjtbnf, zq, bmlx, tenant_key) values (800651, 800651, '800700', '2026', 'H1', '2', ?)", TK);
        jdbc.update("insert into ft_1090784_mbtx (id, form_data_id, kt, qz, bmxz_t3k6, tenant_key) values (800652, 800651, 'Revenue', '60', '800700', ?)", TK);
        esb("Lamex_PerformanceSubmitCreateWorkflowAction", submitParams(800651));
        // The request goes to HQ's own head, 800800, and to no one else.
        assertThat(jdbc.queryForList("select creater from wfc_requestbase where workflowid = 800902", Long.class)).containsExactly(800800L);
    }

    @Test
    void submitRoutesAnswerTheRequestIds() throws Exception {
        fillingForm(800641, "800700", "0");
        fillingForm(800645, "800701", "1");
        for (String path : new String[]{"performance", "ceshi"}) {
            // Each route gets its own source form: the HQ form on "performance" and the Sales form
            // on "ceshi".
            String formDataId = path.equals("performance") ? "800641" : "800645";
            JSONObject data = answer(get("/api/secondev/lamex/" + path + "/createWorkflowV1").param("form_id", "800952").param("workflowid", "800902")
                    .param("userid", "800800").param("dt2_form_id", "800990").param("form_data_id", formDataId)).getJSONObject("data");
            assertThat(data.getIntValue("errcount")).isZero();
            // Both routes start two requests: 800641 for the two level-1 heads, and 800645 for the
            // departments named in its targets.
            assertThat(data.getString("requestids").split(",")).hasSize(2);
        }
        // the route takes a type-1 department as a middle level: one request per department of the targets
        assertThat(jdbc.queryForList("select creater from wfc_requestbase where workflowid = 800902 order by creater", Long.class))
                .containsExactly(800801L, 800802L, 800802L, 800803L);
    }

    @Test
    void formFieldAndHeadQueriesAnswer() throws Exception {
        jdbc.update("delete from form_field where id in (800994, 800995)");
        // These rows sit under fixed form and sub-form ids outside the band, which the ceshi query
        // routes look up. Each route answers the field id under its data_key.
        jdbc.update("insert into form_field (id, form_id, sub_form_id, data_key, tenant_key) values (800994, 1090784675255934977, null, 'tjr', ?),"
                + " (800995, 1090784675255934977, 1090792062725513218, 'kt', ?)", TK, TK);
        assertThat(answer(get("/api/secondev/lamex/ceshi/testWorkflow2")).getJSONObject("data").getString("tjr")).isEqualTo("800994");
        assertThat(answer(get("/api/secondev/lamex/ceshi/testWorkflow3")).getJSONObject("data").getString("kt")).isEqualTo("800995");
        // testWorkflow4 answers a list of heads, and it must include 800800 with its department
        // name HQ.
        assertThat(answer(get("/api/secondev/lamex/ceshi/testWorkflow4")).getJSONArray("data").toJavaList(JSONObject.class))
                .anyMatch(r -> r.getLongValue("id") == 800800L && "HQ".equals(r.getString("deptname")));
        // Deleted again so rows under those form ids do not remain after the last test.
        jdbc.update("delete from form_field where id in (800994, 800995)");
    }

    private void targetForms() {
        // Source form 800661 of 800801 for Sales, 2026 H1, with three targets across the column
        // groups dxwb_p8r4/txktbt/qz, dxwb_3m7o/txkt2bt/qz2 and kts/txkt3bt/qz3. The doubled
        // quotes are SQL escapes, so the stored text is Grow 'sales'.
        jdbc.update("insert into ft_msmbjx (id, form_data_id, tjr, bm, yjtbnf, zq, dxwb_p8r4, txktbt, qz, dxwb_3m7o, txkt2bt, qz2, kts, txkt3bt, qz3, tenant_key)"
                + " values (800661, 800661, '800801', '800701', '2026', 'H1', 'Grow ''sales''', 'T1', '50', 'Keep', 'T2', '30', 'Learn', 'T3', '20', ?)", TK);
        // Inserted with data_index 2 before 1, and row 800671 holds index 2. The tests expect
        // fjmb1 to get a1, so the copy follows data_index rather than id or insertion order.
        jdbc.update("insert into ft_msmbjx_kty (id, form_data_id, data_index, dxwb_ckts, dxwb_07dy, tenant_key) values"
                + " (800671, 800661, 2, 'a2', '20', ?), (800672, 800661, 1, 'a1', '10', ?)", TK, TK);
        jdbc.update("insert into ft_msmbjx_kte (id, form_data_id, data_index, dxwb_ckts, dxwb_07dy, tenant_key) values (800673, 800661, 1, 'b1', '30', ?)", TK);
        // the requests' forms: the head of Sales-East, staff of Sales, and another period
        jdbc.update("insert into ft_msmbjx (id, tjr, bm, yjtbnf, zq, fjmb1, tenant_key) values (800662, '800803', '800703', '2026', 'H1', 'old', ?),"
                + " (800663, '800804', '800701', '2026', 'H1', 'old', ?), (800664, '800804', '800701', '2026', 'H2', 'old', ?)", TK, TK, TK);
    }

    @Test
    void updateActionCopiesTheTargetsToTheSubHeadsAndTheStaff() throws Exception {
        targetForms();
        JSONObject answer = esb("Lamex_UpdatePerformanceSupDepartmentAction", "{\"form_data_id\":\"800661\",\"userid\":800801}");
        assertThat(answer.getJSONObject("data").getString("msg")).isEqualTo("更新数据成功");
        for (long id : new long[]{800662, 800663}) {
            // Traced mapping: qz3 "20" goes to qz33. kty index 1 gives fjmb1/kpi11 = a1/10, index
            // 2 gives fjmb2/kpi12 = a2/20, and kte index 1 gives fjmb12/kpi21 = b1/30. sfact is
            // reset to 0.
            assertThat(jdbc.queryForMap("select * from ft_msmbjx where id = ?", id)).containsEntry("sfact", 0).containsEntry("kty", "Grow 'sales'")
                    .containsEntry("ktbt11", "T1").containsEntry("qz33", "20").containsEntry("fjmb1", "a1").containsEntry("kpi11", "10")
                    .containsEntry("fjmb2", "a2").containsEntry("kpi12", "20").containsEntry("fjmb12", "b1").containsEntry("kpi21", "30");
        }
        // The source row itself receives nothing, and the H2 row keeps 'old'.
        assertThat(jdbc.queryForList("select fjmb1 from ft_msmbjx where id in (800661, 800664) order by id", String.class)).containsExactly(null, "old");
    }

    @Test
    void updateWritesAnEmptyOptionalFieldAsEmptyText() throws Exception {
        targetForms();
        // Null sources must arrive as empty text, not null, on both the action path and the route
        // path.
        jdbc.update("update ft_msmbjx set qz3 = null where id = 800661");
        jdbc.update("update ft_msmbjx_kte set dxwb_07dy = null where id = 800673");
        esb("Lamex_UpdatePerformanceSupDepartmentAction", "{\"form_data_id\":\"800661\",\"userid\":800801}");
        assertThat(jdbc.queryForMap("select qz33, kpi21 from ft_msmbjx where id = 800662")).containsEntry("qz33", "").containsEntry("kpi21", "");
        // Reset to 'old' so the route's write is checked on its own rather than left over from the
        // action.
        jdbc.update("update ft_msmbjx set qz33 = 'old', kpi21 = 'old' where id = 800662");
        answer(get("/api/secondev/lamex/upperformance/updateRequestV1").param("form_data_id", "800661").param("userid", "800801"));
        assertThat(jdbc.queryForMap("select qz33, kpi21 from ft_msmbjx where id = 800662")).containsEntry("qz33", "").containsEntry("kpi21", "");
    }

    @Test
    void updateCopiesTextWithBackslashesAsTyped() throws Exception {
        targetForms();
        // The Java literals hold single backslashes, C:\new\books and a trailing one in Team A\,
        // and both paths must copy them unchanged.
        jdbc.update("update ft_msmbjx set dxwb_p8r4 = ?, txktbt = ? where id = 800661", "C:\\new\\books", "Team A\\");
        JSONObject answer = esb("Lamex_UpdatePerformanceSupDepartmentAction", "{\"form_data_id\":\"800661\",\"userid\":800801}");
        assertThat(answer.getJSONObject("data").getString("msg")).isEqualTo("更新数据成功");
        assertThat(jdbc.queryForMap("select kty, ktbt11 from ft_msmbjx where id = 800662"))
                .containsEntry("kty", "C:\\new\\books").containsEntry("ktbt11", "Team A\\");
        jdbc.update("update ft_msmbjx set kty = 'old', ktbt11 = 'old' where id = 800662");
        answer(get("/api/secondev/lamex/upperformance/updateRequestV1").param("form_data_id", "800661").param("userid", "800801"));
        assertThat(jdbc.queryForMap("select kty, ktbt11 from ft_msmbjx where id = 800662"))
                .containsEntry("kty", "C:\\new\\books").containsEntry("ktbt11", "Team A\\");
    }

    @Test
    void updateByOneWhoIsNoHeadChangesNothing() throws Exception {
        targetForms();
        // 800804 is staff of Sales, not a head, so the action answers the no-update message and
        // writes nothing.
        JSONObject answer = esb("Lamex_UpdatePerformanceSupDepartmentAction", "{\"form_data_id\":\"800661\",\"userid\":800804}");
        assertThat(answer.getJSONObject("data").getString("msg")).isEqualTo("非部门负责人，无需更新数据");
        assertThat(jdbc.queryForList("select fjmb1 from ft_msmbjx where id in (800662, 800663)", String.class)).containsOnly("old");
    }

    @Test
    void updateRouteAnswersTheSetAndTheFailedDepartments() throws Exception {
        targetForms();
        JSONObject data = answer(get("/api/secondev/lamex/upperformance/updateRequestV1").param("form_data_id", "800661").param("userid", "800801"))
                .getJSONObject("data");
        // deptcount is the number of departments whose update failed; zero here.
        assertThat(data.getIntValue("deptcount")).isZero();
        // updatesql answers the SET clause with placeholders, starting at kty and ending with the
        // fjmb12 and kpi21 pair.
        assertThat(data.getString("updatesql")).contains("kty=?", ",fjmb12=?,kpi21=?");
        assertThat(jdbc.queryForList("select kpi12 from ft_msmbjx where id in (800662, 800663)", String.class)).containsOnly("20");
    }
}
