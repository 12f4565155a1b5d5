/*
 * Exercises the licence routes through MockMvc with the host application's database. The first
 * test saves E10 licence options and reads back a stored parameter string. The second downloads a
 * licence file from a folder under the root path given by the cm.rootPath system property. Option
 * rows are found by the tenantCount marker 180401 and deleted before and after use. The download
 * test builds its own folder tree in a JUnit temporary directory.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.host.HostApplication;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** The licence routes (/api/secondev/cm/license) that make no licence: options, parameters, stored files. */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class LicenseControllerJobsTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void e10LicenceOptionsAreSavedAndTheirParametersRead() throws Exception {
        // The current user's id is both the employee row ensured here and the userid sent with the
        // save.
        Long user = UserContext.getCurrentEmployeeId();
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)", user);
        // The new option's uuid is unknown until it is saved, so leftovers are found by their
        // tenantCount marker instead.
        jdbc.update("delete from uf_e10_license_option where tenantCount = '180401'");
        jdbc.update("delete from uf_e10_license_param where id = 180402");
        // An empty optionUuid makes the route create an option and answer with its new uuid.
        String uuid = com.jayway.jsonpath.JsonPath.read(mvc.perform(post("/api/secondev/cm/license/saveOptions")
                .param("userid", String.valueOf(user)).param("optionUuid", "").param("tenantType", "1").param("tenantCount", "180401"))
                .andReturn().getResponse().getContentAsString(), "$.data.optionUuid");
        assertEquals("1", jdbc.queryForObject("select tenantType from uf_e10_license_option where uuid = ?", String.class, uuid));
        // The params are stored as JSON text, and the route returns that text unparsed as a
        // string.
        jdbc.update("insert into uf_e10_license_param (id, uuid, params) values (180402, ?, '{\"tenantCount\":\"3\"}')", uuid);
        mvc.perform(get("/api/secondev/cm/license/getE10LicenseParam").param("optionUuid", uuid))
                .andExpect(jsonPath("$.data.licenceParam").value("{\"tenantCount\":\"3\"}"));
        jdbc.update("delete from uf_e10_license_option where uuid = ?", uuid);
        jdbc.update("delete from uf_e10_license_param where id = 180402");
    }

    @Test
    void storedLicenceFileIsServedOnlyFromItsFolder(@TempDir Path root) throws Exception {
        // The file is laid out as root/licensecrm/crmid/filename, the place the route reads from
        // for crmid 180411.
        Files.createDirectories(root.resolve("licensecrm/180411"));
        Files.write(root.resolve("licensecrm/180411/a.license"), "L-180411".getBytes(StandardCharsets.UTF_8));
        // secret.txt sits two levels above the crm folder, so '../../secret.txt' resolved from
        // licensecrm/180411 would reach it; the empty body shows the route does not serve it.
        Files.write(root.resolve("secret.txt"), "S".getBytes(StandardCharsets.UTF_8));
        System.setProperty("cm.rootPath", root.toString());
        try {
            mvc.perform(get("/api/secondev/cm/license/ldownload").param("filename", "a.license").param("crmid", "180411"))
                    .andExpect(content().string("L-180411"));
            mvc.perform(get("/api/secondev/cm/license/ldownload").param("filename", "../../secret.txt").param("crmid", "180411"))
                    .andExpect(content().string(""));
        } finally {
            // Cleared in finally so a failed assertion still does not leave the root path set for
            // other tests.
            System.clearProperty("cm.rootPath");
        }
    }
}
