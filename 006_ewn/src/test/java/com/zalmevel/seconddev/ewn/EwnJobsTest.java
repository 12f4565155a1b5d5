/*
 * Checks three 006_ewn endpoints in the host application through MockMvc. The api queryBySql job
 * is checked against employee rows the test inserts, the papi queryBySql demo against its fixed
 * map, and the ESB workflow_test_service bean against a JSON body. Only the first test touches the
 * database, and it deletes its rows both before and after.
 */
package com.zalmevel.seconddev.ewn;

import com.zalmevel.host.HostApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class EwnJobsTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void queryBySqlAnswersOnlyLiveEmployees() throws Exception {
        jdbc.update("delete from employee where id in (60001, 60002)");
        // delete_type 0 marks 60001 as live and 1 marks 60002 as gone; the answer must list the
        // first name and not the second.
        jdbc.update("insert into employee (id, name, delete_type) values (60001, 'live', 0), (60002, 'gone', 1)");
        mvc.perform(get("/api/secondev/studydemo/queryBySql").param("dbName", "x"))
                .andExpect(jsonPath("$.data.status").value("OK"))
                .andExpect(jsonPath("$.data.records[*].name", hasItem("live")))
                .andExpect(jsonPath("$.data.records[*].name", not(hasItem("gone"))));
        jdbc.update("delete from employee where id in (60001, 60002)");
    }

    @Test
    void papiQueryBySqlAnswersItsMap() throws Exception {
        // Only key "1" of the answer's data map is checked, and it must be "hello".
        mvc.perform(get("/papi/secondev/demo/queryBySql").param("dbName", "x"))
                .andExpect(jsonPath("$.data.1").value("hello"));
    }

    @Test
    void workflowTestServiceRunsByBeanName() throws Exception {
        // The path segment workflow_test_service is the bean name the ESB route runs; the JSON
        // body is sent as is.
        mvc.perform(post("/api/esb/workflow_test_service").contentType(MediaType.APPLICATION_JSON).content("{\"a\":1}"))
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.data.success").value("{\"ssss\":\"111111111111111111111111\"}"));
    }
}
