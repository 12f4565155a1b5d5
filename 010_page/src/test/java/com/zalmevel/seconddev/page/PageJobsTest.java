/*
 * Drives the page demo module through MockMvc and checks the JSON with jsonPath. It covers the
 * search condition, list and form endpoints under /api/secondev/page/demo, the checkBcskjeAction
 * ESB action and the order-type remote browser. Before each test, rows() deletes and reinserts
 * fixed-id fixtures: one department, two employees, two work orders and two order types. One
 * employee and one order type belong to 'other_tenant'. The tests use these to show that rows tied
 * to another tenant never appear.
 */
package com.zalmevel.seconddev.page;

import com.zalmevel.host.HostApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class PageJobsTest {

    /**
     * Tenant key written on the fixture rows that must be visible.
     */
    private static final String TENANT = "tenant_key_placeholder";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void rows() {
        // Each fixed id is deleted before being inserted, so a rerun does not fail on duplicate
        // keys.
        jdbc.update("delete from department where id = 1010001");
        jdbc.update("delete from employee where id in (1010011, 1010012)");
        jdbc.update("delete from uf_gdjcxx where id in (1010021, 1010022)");
        jdbc.update("delete from uf_gdlx where id in (1010031, 1010032)");
        jdbc.update("insert into department (id, name, shortname, tenant_key) values (1010001, '售后服务部', '售后', ?)", TENANT);
        // 李四 belongs to another tenant, so his work order 1010022 is excluded from the list even
        // though the order row itself carries TENANT.
        jdbc.update("insert into employee (id, username, department, tenant_key) values (1010011, '张三', 1010001, ?), "
                + "(1010012, '李四', 1010001, 'other_tenant')", TENANT);
        jdbc.update("insert into uf_gdjcxx (id, bt, cjrq, fqr, bm, wtms, wd, tenant_key) values "
                + "(1010021, '打印机故障', '2026-12-01', 1010011, 1010001, '无法打印', 'doc-1', ?), "
                + "(1010022, '网络中断', '2026-12-02', 1010012, 1010001, '断网', null, ?)", TENANT, TENANT);
        // 1010032 belongs to another tenant; the browser must never answer it.
        jdbc.update("insert into uf_gdlx (id, mc, tenant_key) values (1010031, '硬件', ?), (1010032, '网络', 'other_tenant')", TENANT);
    }

    @Test
    void searchConditionIsBuiltFromItsAnnotations() throws Exception {
        mvc.perform(get("/api/secondev/page/demo/getSearchCondition"))
                .andExpect(jsonPath("$.data.id").value("demo_SearchCondition"))
                .andExpect(jsonPath("$.data.quickSearchKey").value("bt"))
                .andExpect(jsonPath("$.data.items.gdlx.browserBean.type").value("orderTypeBrowser"))
                .andExpect(jsonPath("$.data.items.cjrq.otherParams.isRange").value(true))
                // common-group cells come in rows of two; the lone other-group cell is flushed last
                .andExpect(jsonPath("$.data.layout[0][*].id", contains("bt", "gdlx")))
                .andExpect(jsonPath("$.data.layout[1][*].id", contains("cjrq", "fqr")))
                .andExpect(jsonPath("$.data.layout[2][0].groupId").value("otherGroup"));
    }

    @Test
    void listAnswersTheTenantsRowsAsTable() throws Exception {
        // Counted with the same employee-tenant join the list is checked against, so total also
        // covers any other rows in uf_gdjcxx whose submitter is in the tenant.
        Integer total = jdbc.queryForObject("select count(*) from uf_gdjcxx t join employee e on e.id = t.fqr "
                + "where e.tenant_key = ?", Integer.class, TENANT);
        // pageSize 100 lets the tenant's rows come back in one page, so checkBoxPermission has one
        // entry per row, as many as total.
        mvc.perform(post("/api/secondev/page/demo/list").contentType(MediaType.APPLICATION_JSON).content("{\"current\":1,\"pageSize\":100}"))
                .andExpect(jsonPath("$.data.pageUid").value("demoList"))
                .andExpect(jsonPath("$.data.columns[*].column", contains("bt", "gdlx", "cjrq", "username", "bmName", "wtms", "wd")))
                .andExpect(jsonPath("$.data.operates[*].text", contains("查看明细", "编辑", "删除")))
                .andExpect(jsonPath("$.data.total").value(total))
                .andExpect(jsonPath("$.data.checkBoxPermission.length()").value(total))
                .andExpect(jsonPath("$.data.operatesPermission[0].length()").value(3))
                .andExpect(jsonPath("$.data.data[?(@.id == 1010021)].username").value(contains("张三")))
                .andExpect(jsonPath("$.data.data[?(@.id == 1010021)].bmName").value(contains("售后")))
                .andExpect(jsonPath("$.data.data[*].id", not(hasItem(1010022))));
    }

    @Test
    void listPagesInMemory() throws Exception {
        // An empty body falls back to page 1 with ten rows per page.
        mvc.perform(post("/api/secondev/page/demo/list").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.data.current").value(1))
                .andExpect(jsonPath("$.data.pageSize").value(10));
        // Page 100000 with one row per page is far past the end, so data is empty while total
        // still counts every row.
        mvc.perform(post("/api/secondev/page/demo/list").contentType(MediaType.APPLICATION_JSON).content("{\"current\":100000,\"pageSize\":1}"))
                .andExpect(jsonPath("$.data.data").isEmpty())
                .andExpect(jsonPath("$.data.total").value(greaterThan(0)));
    }

    @Test
    void formLaysOutTheRowWithItsAnnotations() throws Exception {
        // bm's browser type and each field's required flag come from the form's annotations. The
        // layout has seven rows, and the first cell's labelSpan is 10.
        mvc.perform(get("/api/secondev/page/demo/getForm").param("id", "1010021"))
                .andExpect(jsonPath("$.data.baseInfo.data.bt").value("打印机故障"))
                .andExpect(jsonPath("$.data.baseInfo.data.username").value("张三"))
                .andExpect(jsonPath("$.data.baseInfo.items.bt.required").value(true))
                .andExpect(jsonPath("$.data.baseInfo.items.wd.required").value(false))
                .andExpect(jsonPath("$.data.baseInfo.items.bm.browserBean.type").value("department"))
                .andExpect(jsonPath("$.data.baseInfo.layout.length()").value(7))
                .andExpect(jsonPath("$.data.baseInfo.layout[0][0].labelSpan").value(10));
    }

    @Test
    void formWithoutIdFindsNoRow() throws Exception {
        // Without an id no row is loaded, but the items are still built from the annotations.
        mvc.perform(get("/api/secondev/page/demo/getForm"))
                .andExpect(jsonPath("$.data.baseInfo.data").isEmpty())
                .andExpect(jsonPath("$.data.baseInfo.items.bt.required").value(true));
    }

    @Test
    void checkBcskjeRejectsAnAmountAboveTheContract() throws Exception {
        // 5 exceeds 4.5 and is rejected; an equal amount passes. "abc" cannot be parsed, so it
        // fails with a different message and no htje is needed.
        esb("{\"bcskje\":\"5\",\"htje\":\"4.5\"}").andExpect(jsonPath("$.msg").value("本次收款金额大于合同总金额"));
        esb("{\"bcskje\":\"4.5\",\"htje\":\"4.5\"}").andExpect(jsonPath("$.status").value(true));
        esb("{\"bcskje\":\"abc\"}").andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg").value("金额填写有误"));
    }

    @Test
    void remoteBrowserAnswersOrderTypesByBrowserType() throws Exception {
        // One request may hold several browser types. The unknown type "nope" still gets a key,
        // but its value is empty.
        mvc.perform(post("/api/browser/pageDemo_OrderTypeRemoteBrowserService").contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"browserType\":\"orderTypeBrowser\",\"dataIds\":[\"1010031\"]},{\"browserType\":\"nope\"}]"))
                .andExpect(jsonPath("$.orderTypeBrowser[?(@.dataId == '1010031')].content").value(contains("硬件")))
                .andExpect(jsonPath("$.orderTypeBrowser[*].dataId", not(hasItem("1010032"))))
                .andExpect(jsonPath("$.nope").isEmpty());
        // An empty request list answers an empty object.
        mvc.perform(post("/api/browser/pageDemo_OrderTypeRemoteBrowserService").contentType(MediaType.APPLICATION_JSON).content("[]"))
                .andExpect(jsonPath("$").isEmpty());
    }

    @Test
    void remoteBrowserAnswersTheRequestedOrderTypesBeyondTheFirstPage() throws Exception {
        // Eleven more tenant types make twelve in all. The requested ids 1010043 and 1010031 must
        // both be found, wherever they would fall when the types are paged.
        jdbc.update("delete from uf_gdlx where id between 1010033 and 1010043");
        for (long id = 1010033; id <= 1010043; id++) {
            jdbc.update("insert into uf_gdlx (id, mc, tenant_key) values (?, ?, ?)", id, "类型" + id, TENANT);
        }
        mvc.perform(post("/api/browser/pageDemo_OrderTypeRemoteBrowserService").contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"browserType\":\"orderTypeBrowser\",\"dataIds\":[\"1010043\",\"1010031\"]}]"))
                .andExpect(jsonPath("$.orderTypeBrowser[*].dataId", containsInAnyOrder("1010031", "1010043")))
                .andExpect(jsonPath("$.orderTypeBrowser[?(@.dataId == '1010043')].content").value(contains("类型1010043")));
    }

    /**
     * Posts the JSON body to checkBcskjeAction and returns the result for jsonPath checks on
     * status and msg.
     */
    private ResultActions esb(String body) throws Exception {
        return mvc.perform(post("/api/esb/checkBcskjeAction").contentType(MediaType.APPLICATION_JSON).content(body));
    }
}
