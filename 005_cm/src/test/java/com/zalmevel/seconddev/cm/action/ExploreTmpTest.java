package com.zalmevel.seconddev.cm.action;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class ExploreTmpTest extends CmActionTestBase {
    @Test
    void explore() throws Exception {
        String[] beans = System.getProperty("beans", "").split(",");
        String body = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/cmact/body.json")));
        for (String b : beans) {
            try {
                MvcResult r = mvc.perform(post("/api/esb/" + b).contentType(MediaType.APPLICATION_JSON).content(body)).andReturn();
                String s = r.getResponse().getContentAsString();
                System.out.println("EXPLORE " + b + " " + r.getResponse().getStatus() + " " + s.substring(0, Math.min(300, s.length())).replace('\n', ' '));
            } catch (Exception e) {
                System.out.println("EXPLORE " + b + " EXC " + e.getCause());
            }
        }
    }
}
