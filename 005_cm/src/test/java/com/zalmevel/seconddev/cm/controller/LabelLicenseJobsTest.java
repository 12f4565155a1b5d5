/*
 * Integration tests that drive the label search, label SQL export, label form and licence download
 * endpoints through MockMvc against the application's real database. Each test first deletes rows
 * under its own fixed ids, inserts fixtures with JdbcTemplate, sends requests, asserts on the JSON
 * or redirect, then deletes the same rows. The trailing deletes run only when every assertion
 * passes, so the leading deletes are what let a rerun start clean after a failure. The @BeforeEach
 * step makes sure an employee row exists for the id that UserContext reports as the current user.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.host.HostApplication;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

/** 005_cm's label routes and licence downloads that no other test goes through (ids 1805xxx). */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class LabelLicenseJobsTest {

    /**
     * Sends requests through the application's dispatcher without starting a real HTTP server.
     */
    @Autowired
    private MockMvc mvc;

    /**
     * Seeds and removes fixture rows directly, outside any endpoint.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void currentUser() {
        // insert ignore leaves an existing row with that id untouched, so this can run before
        // every test without a duplicate-key failure. The id comes from UserContext so the row
        // matches the user the requests run as.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
    }

    @Test
    void e10LabelSearchOffersTheModulesAndItsSqlIsExportedForVersionE10() throws Exception {
        // Clears leftovers from an earlier run whose trailing cleanup was skipped by a failed
        // assertion; otherwise the inserts below would hit duplicate keys.
        jdbc.update("delete from uf_i18n_moduleinfo_zs where id = 1805001");
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '1805002'");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid = '1805002'");
        // The module and name1 columns reappear joined as "h9mod(H9 module)" in the option content
        // asserted below.
        jdbc.update("insert into uf_i18n_moduleinfo_zs (id, module, name1) values (1805001, 'h9mod', 'H9 module')");
        // The index row and the label row share indexid '1805002', which is the id the export call
        // passes. create_time is stored as a millisecond count held in a string.
        jdbc.update("insert into uf_todo_res_i18n_labelindex (id, indexid, indexdesc, module, create_time, is_delete) values (1805003, '1805002', 'H9', 'h9mod', '1765500000000', 0)");
        // languageid '7' is the same code that the e9 form test below shows in its cn field.
        jdbc.update("insert into uf_todo_res_i18n_label (id, indexid, module, labelname, languageid, create_time, is_delete) values "
                + "(1805004, '1805002', 'h9mod', '九', '7', '1765500000000', 0)");
        String base = "/api/secondev/cm/todo/resource/";
        // The module option's content is expected in the form module(name1), built from the row
        // inserted above.
        mvc.perform(post(base + "getE10LabelSearchConditionItems"))
                .andExpect(jsonPath("$.data.items.module.options[*].content", hasItem("h9mod(H9 module)")));
        // For version e10 the ids parameter is read as indexid values, and the exported SQL must
        // carry the label text of that index.
        mvc.perform(post(base + "exportLabelSql2").param("ids", "1805002").param("version", "e10"))
                .andExpect(jsonPath("$.data.mysql", containsString("九")));
        jdbc.update("delete from uf_i18n_moduleinfo_zs where id = 1805001");
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '1805002'");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid = '1805002'");
    }

    @Test
    void e9LabelSqlIsExportedWithTheLabelsOfEachLanguageForTheModuleGiven() throws Exception {
        // Removes a generator row left by an earlier failed run before inserting it again.
        jdbc.update("delete from uf_labelIdGenerator where id = 18050031");
        jdbc.update("insert into uf_labelIdGenerator (id, description, e9_id, cn, en, tw) values (18050031, 'H9 gen2', '18050031', '生成', 'Gen', '生成繁')");
        // For version e9 the export takes a module code. Both the HtmlModuleLabel insert and the
        // per-language select must appear; the en column's 'Gen' is expected with languageid 8.
        mvc.perform(post("/api/secondev/cm/todo/resource/exportLabelSql2").param("ids", "18050031").param("modulecode", "H9MOD").param("version", "e9"))
                .andExpect(jsonPath("$.data.mysql", containsString("insert into HtmlModuleLabel(type,moduleCode,indexId) values ('label','H9MOD',18050031)")))
                .andExpect(jsonPath("$.data.mysql", containsString("select  18050031 as indexid ,'Gen' as content,8  as languageid")));
        jdbc.update("delete from uf_labelIdGenerator where id = 18050031");
    }

    @Test
    void e9LabelIsShownInItsFormFromItsIndexOrTheLabelIdGenerator() throws Exception {
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where id = 1805011");
        jdbc.update("delete from uf_TODO_RES_HtmlLabelInfo where indexid = '1805011'");
        jdbc.update("delete from uf_labelIdGenerator where id = 1805012");
        // indexId and e9_id both hold the value the first form request sends.
        jdbc.update("insert into uf_TODO_RES_HtmlLabelIndex (id, indexId, e9_id, indexdesc) values (1805011, '1805011', '1805011', 'H9 save')");
        // The three language rows 7, 8 and 9 are expected back in the cn, us and tw fields.
        jdbc.update("insert into uf_TODO_RES_HtmlLabelInfo (indexid, labelname, languageid) values ('1805011', '保存', '7'), "
                + "('1805011', 'Save', '8'), ('1805011', '儲存', '9')");
        // The row id is 1805012 but e9_id is '18050012'. The second request sends the e9_id value,
        // not the row id, and expects this row's description and English text.
        jdbc.update("insert into uf_labelIdGenerator (id, description, e9_id, cn, en, tw) values (1805012, 'H9 gen', '18050012', '生成', 'Gen', '生成繁')");
        String route = "/api/secondev/cm/todo/resource/getE9LabelFormItems";
        mvc.perform(post(route).param("indexId", "1805011"))
                .andExpect(jsonPath("$.data.items.desc.value").value("H9 save"))
                .andExpect(jsonPath("$.data.items.cn.value").value("保存"))
                .andExpect(jsonPath("$.data.items.us.value").value("Save"))
                .andExpect(jsonPath("$.data.items.tw.value").value("儲存"));
        // numbers from 10000000 up are labels of the id generator
        mvc.perform(post(route).param("indexId", "18050012"))
                .andExpect(jsonPath("$.data.items.desc.value").value("H9 gen"))
                .andExpect(jsonPath("$.data.items.us.value").value("Gen"));
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where id = 1805011");
        jdbc.update("delete from uf_TODO_RES_HtmlLabelInfo where indexid = '1805011'");
        jdbc.update("delete from uf_labelIdGenerator where id = 1805012");
    }

    @Test
    void licenceDownloadsByIdAreRefused() throws Exception {
        // Both licence rows share cid '1805020' and differ only in from2 and psw.
        jdbc.update("delete from uf_cm_ln_param where id in (1805021, 1805022)");
        // Row 1805021 has from2 'code' and an empty psw; row 1805022 has from2 'manual' and psw
        // 'guess'. errorurl '/err' is the redirect target checked below.
        jdbc.update("insert into uf_cm_ln_param (id, companyname, licensecode, usercount, expiration, from2, cid, psw, errorurl) values "
                + "(1805021, 'Acme', 'H9LC', '10', '2027-01-01', 'code', '1805020', '', '/err'), "
                + "(1805022, 'Acme', 'H9LC', '10', '2027-01-01', 'manual', '1805020', 'guess', '/err')");
        String base = "/api/secondev/cm/license/";
        // a manual download needs the password; an archived licence is refused by its maker
        mvc.perform(get(base + "archiveDown/1805022")).andExpect(redirectedUrl("/err?message=pswerror"));
        // The 'code' row gets past the password check and returns status false, with the maker's
        // refusal text inside msg.
        mvc.perform(get(base + "archiveDown/1805021")).andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg", containsString("licence refused")));
        // Ldownload of the same row fails with its own message, not the refusal text.
        mvc.perform(get(base + "Ldownload/1805021")).andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg", containsString("license生成有误")));
        // the RPA licence server's refusal is all that comes back
        stubs.licenseserver.LicenseServer server = stubs.licenseserver.LicenseServer.start(0);
        // Points the rpaDown route at the stub for this request only.
        System.setProperty("cm.rpaLicenseUrl", "http://127.0.0.1:" + server.port());
        try {
            // The stub's refusal text is returned as the body, and the download header carries an
            // empty filename.
            mvc.perform(get(base + "rpaDown/1805021")).andExpect(content().string("licence refused"))
                    .andExpect(header().string("content-disposition", "attachment;filename="));
        } finally {
            // Runs even when an assertion fails, so the property and the running stub do not leak
            // into later tests.
            System.clearProperty("cm.rpaLicenseUrl");
            server.stop();
        }
        jdbc.update("delete from uf_cm_ln_param where id in (1805021, 1805022)");
    }
}
