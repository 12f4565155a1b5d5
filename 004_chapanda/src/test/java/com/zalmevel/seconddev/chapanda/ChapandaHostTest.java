/*
 * Base class for the part's integration tests. While the class initialises, it starts each stub as
 * its own Spring Boot application on a free port. It then registers the stub addresses as the
 * part's host settings before the host context is built. Subclasses get MockMvc and JdbcTemplate
 * bound to that host. store seeds a stub through its data route, and esb posts to the host's
 * /api/esb/{bean} route and parses the JSON body. The stub fields are static, so one set of stubs
 * is shared by all subclasses in the JVM.
 */
package com.zalmevel.seconddev.chapanda;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.host.HostApplication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;
import stubs.beisen.BeisenStub;
import stubs.esign.EsignStub;
import stubs.feishu.FeishuStub;
import stubs.qunjie.QunjieStub;
import stubs.sap.SapStub;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The host with 004_chapanda, its outside services replaced by the stubs, each started once on a
 * free port that the part's settings then name.
 */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
public abstract class ChapandaHostTest {

    static final String BEISEN = start(BeisenStub.class);
    static final String ESIGN = start(EsignStub.class);
    static final String FEISHU = start(FeishuStub.class);
    static final String QUNJIE = start(QunjieStub.class);
    static final String SAP = start(SapStub.class);

    /**
     * The tenant key written into every row that the tests insert.
     */
    protected static final String TENANT = "t024j0gfn0";

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    private static String start(Class<?> stub) {
        // server.port=0 asks for a free port. spring.config.name makes each stub load its own
        // settings by class name; for example, QunjieStub reads QunjieStub.properties.
        ConfigurableApplicationContext context = new SpringApplicationBuilder(stub)
                .properties("server.port=0", "spring.config.name=" + stub.getSimpleName(), "spring.main.banner-mode=off").run();
        // local.server.port holds the port actually bound, which the 0 above leaves unknown until
        // start.
        return "http://127.0.0.1:" + context.getEnvironment().getProperty("local.server.port");
    }

    @DynamicPropertySource
    static void stubAddresses(DynamicPropertyRegistry registry) {
        // Points the part at the stubs. For example, chapanda.qunjie.host becomes the QUNJIE
        // address, which Constants then reads as qunjieHost.
        registry.add("chapanda.beisen.host", () -> BEISEN);
        registry.add("chapanda.esign.host", () -> ESIGN);
        registry.add("chapanda.feishu.host", () -> FEISHU);
        registry.add("chapanda.qunjie.host", () -> QUNJIE);
        registry.add("chapanda.sap.host", () -> SAP);
    }

    /** Stores a record in a stub (its POST /_data/... route) and answers what the stub answers. */
    protected static JSONObject store(String stub, String path, String json) {
        // The JSON literal is parsed before sending, so a malformed literal fails in the test
        // rather than at the stub.
        return new RestTemplate().postForObject(stub + path, JSONObject.parseObject(json), JSONObject.class);
    }

    /** Runs an ESB action or job by its bean name and answers the result. */
    protected JSONObject esb(String bean, String json) throws Exception {
        // Only the body is read, not the HTTP status. It is decoded as UTF-8 so that the Chinese
        // messages compare correctly.
        return JSONObject.parseObject(mvc.perform(post("/api/esb/" + bean).contentType(MediaType.APPLICATION_JSON).content(json))
                .andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8));
    }
}
