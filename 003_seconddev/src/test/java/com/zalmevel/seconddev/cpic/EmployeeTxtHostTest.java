package com.zalmevel.seconddev.cpic;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.host.HostApplication;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;
import stubs.openapi.OpenApiStub;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The host with 003_seconddev, its HR open API replaced by stubs/openapi (started once on a free
 * port that cpic.openapi.host then names), and the rows that both variants' imports read: a
 * department with two positions, dictionaries, and an employee already known to the host (national
 * id X3003002, employee 3003102); the forms, their fields and options are the part's data.sql.
 */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
public abstract class EmployeeTxtHostTest {

    /**
     * Started in the class initializer, so the stub is up before any subclass's Spring context is
     * built and settings() can pass its address to cpic.openapi.host. Being static in the abstract
     * base, it starts once per JVM and every subclass shares it.
     */
    protected static final String OPENAPI = start();
    protected static final String TENANT = "cpic_tenant";

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Value("${host.file.dir}")
    private String fileDir;

    private static String start() {
        ConfigurableApplicationContext context = new SpringApplicationBuilder(OpenApiStub.class)
                .properties("server.port=0", "spring.config.name=OpenApiStub", "spring.main.banner-mode=off").run();
        // local.server.port holds the port actually bound, which is known only after run()
        // returns.
        return "http://127.0.0.1:" + context.getEnvironment().getProperty("local.server.port");
    }

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("cpic.openapi.host", () -> OPENAPI);
        // Matches the 'exporter' employee that rows() inserts before every test.
        registry.add("host.user-id", () -> "3003100");
    }

    @BeforeEach
    void rows() {
        // Only ids 3003000 to 3003999 are cleared, so each test starts from the same rows without
        // touching anyone else's. form_table is keyed by form_id, the others by id.
        for (String table : new String[] {"department", "position", "grade", "employee", "hr_userinfo", "hr_dictionary_setting",
                "form_table", "form_field", "field_option", "uf_prop", "ebdf_obj", "uf_employee_exp"}) {
            String id = "form_table".equals(table) ? "form_id" : "id";
            jdbc.update("delete from " + table + " where " + id + " between 3003000 and 3003999");
        }
        // Import rows are not kept in that id range, so they are cleared by tenant instead.
        jdbc.update("delete from uf_employee_imp where tenant_key = ?", TENANT);
        jdbc.update("insert into employee (id, name, personnel_status, tenant_key) values (3003100, 'exporter', '1', ?)", TENANT);
        jdbc.update("insert into department (id, name, code, type, tenant_key) values (3003011, 'Dept11', 'D11', 'department', ?)", TENANT);
        // The descriptions are the position numbers that the positionNbr column of line() refers
        // to.
        jdbc.update("insert into `position` (id, code, name, description, department, tenant_key) values "
                + "(3003031, 'P1', 'Clerk', 'PN-3003-1', 3003011, ?), (3003032, 'P2', 'Head', 'PN-3003-2', 3003011, ?)", TENANT, TENANT);
        // Codes '01' and '20' are the nation and education values that line() writes.
        jdbc.update("insert into hr_dictionary_setting (id, type, code, name, tenant_key) values (3003201, 'nation', '01', 'Han', ?), "
                + "(3003202, 'education', '20', 'Bachelor', ?)", TENANT, TENANT);
        // Key 310000 is the region value that line() writes.
        jdbc.update("insert into uf_prop (id, dl, pkey, pvalue, tenant_key) values (3003211, '0', '310000', 'Shanghai', ?)", TENANT);
        jdbc.update("insert into employee (id, name, personnel_status, tenant_key) values (3003102, 'known', '1', ?)", TENANT);
        // Links national id X3003002 to employee 3003102, so an import line with that id refers to
        // a known employee.
        jdbc.update("insert into hr_userinfo (id, `user`, id_no, tenant_key) values (3003402, 3003102, 'X3003002', ?)", TENANT);
    }

    /** One line of the import file: the given columns, the others filled with the same values. */
    protected static String line(String guid, String lastName, String firstName, String nationalId, String action, String positionNbr) {
        // 28 pipe-separated fields. The national id is the 9th, the action the 13th and
        // positionNbr the 14th. line("G91", "Han", "Shi", "X3003091", "HIR", "PN-3003-1") starts
        // "G91|2024-01-01|1990-05-06|Han|Shi|".
        return String.join("|", guid, "2024-01-01", "1990-05-06", lastName, firstName, "2015-10-01 00:00:00", "2", "M",
                nationalId, "01", "2024-01-01", "2012-07-01", action, positionNbr, "2024-02-01", "2024-02-01", "2024-02-01",
                "310000", "1", "13", "1", "13800000000", "1", "20", "4", "Fudan", "2012-06-30 00:00:00", "Math");
    }

    /** Uploads a TXT file (a file_obj row, its bytes in host.file.dir) and answers its id. */
    protected long upload(long id, String... lines) throws Exception {
        // The trailing newline ends the last line as well. The size is in UTF-8 bytes, so "Lü"
        // counts 3.
        byte[] bytes = (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
        // Deleted first, so a test can upload under the same id again.
        jdbc.update("delete from file_obj where id = ?", id);
        jdbc.update("insert into file_obj (id, name, size, content_type) values (?, 'employees.txt', ?, 'text/plain')", id, bytes.length);
        // The bytes are stored under host.file.dir, named by the id alone.
        Path path = Paths.get(fileDir, String.valueOf(id));
        Files.createDirectories(path.getParent());
        Files.write(path, bytes);
        return id;
    }

    /** An import form entry (uf_employee_exp) whose drwj names the file. */
    protected void importEntry(long formDataId, long fileId) {
        // id and form_data_id are both formDataId, which keeps the row inside the range that
        // rows() clears.
        jdbc.update("insert into uf_employee_exp (id, form_data_id, drwj, tenant_key) values (?, ?, ?, ?)",
                formDataId, formDataId, String.valueOf(fileId), TENANT);
    }

    /** The import counts written back to the form entry: read, added, updated, failed. */
    protected String counts(long formDataId) {
        // The order is read, added, updated, failed, e.g. "3,1,1,0". concat_ws skips nulls, so an
        // unwritten count shortens the text.
        return jdbc.queryForObject("select concat_ws(',', drsl, xzsl, gxsl, sbsl) from uf_employee_exp where form_data_id = ?",
                String.class, formDataId);
    }

    /** Stores an employee in the HR open API as it is. */
    protected static void knownToOpenApi(String id) {
        JSONObject employee = new JSONObject();
        employee.put("id", id);
        employee.put("username", "known");
        new RestTemplate().postForObject(OPENAPI + "/_data/employee", employee, JSONObject.class);
    }

    /** The employee that the HR open API keeps under that national id. */
    protected static JSONObject openApiEmployee(String idNo) {
        JSONArray all = new RestTemplate().getForObject(OPENAPI + "/_data/employee", JSONArray.class);
        // Answers null when no stored employee has that id_no.
        return all.stream().map(o -> (JSONObject) JSONObject.toJSON(o)).filter(e -> idNo.equals(e.getString("id_no")))
                .findFirst().orElse(null);
    }

    /**
     * Posts the JSON to the ESB route of the named bean and parses the answer body as JSON.
     */
    protected JSONObject esb(String bean, String json) throws Exception {
        return JSONObject.parseObject(mvc.perform(post("/api/esb/" + bean).contentType(MediaType.APPLICATION_JSON).content(json))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }
}
