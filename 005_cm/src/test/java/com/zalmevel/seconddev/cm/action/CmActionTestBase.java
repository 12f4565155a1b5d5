package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.host.HostApplication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import java.util.Map;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The host with 005_cm's ESB actions and scheduled jobs, each run by its bean name through
 * {@code POST /api/esb/{beanName}}. Rows use ids from 1_705_000 on.
 */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
abstract class CmActionTestBase {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * Parameters go as a JSON body, and the bean name is the last path segment.
     */
    protected ResultActions esb(String bean, Map<String, ?> params) throws Exception {
        return mvc.perform(post("/api/esb/" + bean).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(params)));
    }

    /** A workflow request's form data row (wfc_form_data), after deleting the old one. */
    protected void request(long requestid, long dataid) {
        // Rows matching either id are deleted, so a leftover row with either key cannot give the
        // request a second form row.
        jdbc.update("delete from wfc_form_data where requestid = ? or dataid = ?", requestid, dataid);
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (?, ?)", dataid, requestid);
    }

    protected void reset(String table, String where, Object... args) {
        // table and where become SQL text as given, so they must be fixed strings; values belong
        // in args.
        jdbc.update("delete from " + table + " where " + where, args);
    }

    protected String one(String sql, Object... args) {
        return jdbc.queryForObject(sql, String.class, args);
    }
}
