package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.host.HostApplication;
import com.zalmevel.seconddev.cm.TranslateServerExtension;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 005_cm's translation jobs against the translation stand-in (stubs/translate, started by
 * {@link TranslateServerExtension}); terms are put into its glossary first (ids 1890xx).
 */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class TranslationJobsTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void currentUser() {
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
    }

    /**
     * Posts the whole JSON object for one language to the server's /_data/terms/language path. The
     * stream is closed before getResponseCode, which completes the request and reads the status.
     */
    private static void terms(String language, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(TranslateServerExtension.URL + "/_data/terms/" + language).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
    }

    @Test
    void todoResourceTransTranslatesByTheGlossaryLongestTermFirst() throws Exception {
        // Both '保存' and '保存设置' are terms. With the longest match first, '保存设置' yields 'Save
        // settings' rather than 'save' followed by untranslated text.
        terms("en", "{\"门户\":\"portal\",\"保存\":\"save\",\"保存设置\":\"Save settings\"}");
        terms("cht", "{\"门户\":\"入口網站\"}");
        String route = "/api/secondev/cm/todo/resource/trans";
        // Language '8' selects the en glossary. The expected 'portal Save settings 2' shows terms
        // and the trailing digit separated by single spaces.
        mvc.perform(post(route).param("text", "门户保存设置2").param("language", "8"))
                .andExpect(jsonPath("$.api_status").value(true))
                .andExpect(jsonPath("$.text").value("portal Save settings 2"));
        // traditional Chinese: the glossary's term, the rest converted by the ICU library
        mvc.perform(post(route).param("text", "门户保存设置").param("language", "9"))
                .andExpect(jsonPath("$.api_status").value(true))
                .andExpect(jsonPath("$.text").value("入口網站保存設置"));
    }
}
