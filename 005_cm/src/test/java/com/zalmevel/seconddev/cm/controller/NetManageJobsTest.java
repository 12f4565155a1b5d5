/*
 * Calls the network-mapping routes through MockMvc and checks their answers and the rows they
 * change. flag and data for mappingCustomerInfo are encrypted with the application's AES helper
 * under PW. Encrypted answers arrive as hex strings, which decrypt reverses with a key derived
 * from the same password. call returns the raw UTF-8 body, mapping builds an encrypted request,
 * and find picks a row by dataId from a decrypted list. Each test clears its fixed 1803xx ids
 * before seeding.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.host.HostApplication;
import com.zalmevel.seconddev.cm.netmanage.service.impl.AES;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** The network-mapping service's routes (/papi/secondev/cm/netmanage), answers AES-encrypted with the shared password. */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class NetManageJobsTest {

    /**
     * Must match the password the routes use on their side, or requests cannot be read and answers
     * cannot be decrypted.
     */
    private static final String PW = "CHANGE_ME_AES_PASSWORD";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void accessCodeOfAMappingRequestIsCheckedAndMarkedUsed() throws Exception {
        jdbc.update("delete from wfc_form_data where dataid = 180301");
        jdbc.update("delete from formtable_main_969 where id = 180303");
        jdbc.update("delete from formtable_main_969_dt1 where id = 180304");
        // The lookup chain is request 180302 to form data 180301, then main row 180303
        // (form_data_id '180301'), then detail row 180304 (form_data_id '180303'), whose uuid_code
        // is the code being checked.
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (180301, 180302)");
        jdbc.update("insert into formtable_main_969 (id, form_data_id, uuid_code) values (180303, '180301', 'c-180')");
        jdbc.update("insert into formtable_main_969_dt1 (id, form_data_id, uuid_code) values (180304, '180303', 'c-180')");
        // This answer is plain JSON, not encrypted; result '1' means the code matched a detail row
        // of the request.
        assertEquals("1", JSON.parseObject(call(post("/papi/secondev/cm/netmanage/securityCodeCheck")
                .param("requestid", "180302").param("uuidcode", "c-180"))).getString("result"));
        // A successful check also sets the detail row's uuid_use_status to '1'.
        assertEquals("1", jdbc.queryForObject("select uuid_use_status from formtable_main_969_dt1 where id = 180304", String.class));
        // A code with no matching detail row gives result '0'.
        assertEquals("0", JSON.parseObject(call(post("/papi/secondev/cm/netmanage/securityCodeCheck")
                .param("requestid", "180302").param("uuidcode", "other"))).getString("result"));
    }

    @Test
    void mappingsToSyncAreListedWithTheirManagers() throws Exception {
        jdbc.update("delete from formtable_main_89_dt1 where id = 180311");
        jdbc.update("delete from employee where id = 180312");
        // The mapping's applicant sqr points at this employee, whose name is reported as manager.
        jdbc.update("insert into employee (id, username, name, mobile, delete_type) values (180312, 'mgr', 'Mgr', '13800000001', 0)");
        // Worked mapping from the assertions below: gwxy '1' becomes https, nwxy '2' becomes tcp,
        // proxy '0' becomes nginx, and gwdk '443' becomes the number 443.
        jdbc.update("insert into formtable_main_89_dt1 (id, sqr, ym, zt, gwxy, gwdk, nwxy, proxy, sfgx) values (180311, '180312', 'a.example', '1', '1', '443', '2', '0', 1)");
        JSONObject mapping = null;
        // If no row has domain 'a.example', mapping stays null and the first assertion throws.
        for (Object o : JSON.parseArray(decrypt(call(get("/papi/secondev/cm/netmanage/syncMapping"))))) {
            if ("a.example".equals(((JSONObject) o).getString("domain"))) {
                mapping = (JSONObject) o;
            }
        }
        assertEquals("Mgr", mapping.getString("manager"));
        assertEquals("https", mapping.getString("wlanProtocol"));
        assertEquals("tcp", mapping.getString("lanProtocol"));
        assertEquals("nginx", mapping.getString("proxy"));
        assertEquals(443, mapping.getIntValue("wlanPort"));
        jdbc.update("delete from formtable_main_89_dt1 where id = 180311");
    }

    @Test
    void customersToCheckAreListedThenMarkedSyncedAndTheirResultsWritten() throws Exception {
        jdbc.update("delete from uf_cussecchecklist where id = 180321");
        jdbc.update("delete from uf_CS_CustomerPrincipal where customerid = '180322'");
        jdbc.update("delete from customer where id = 180322");
        jdbc.update("delete from crm_customerinfo where id = 180323");
        jdbc.update("delete from employee where id = 180324");
        // Employee 180324 is the customer's principal; its name and email become firstManager and
        // firstManagerEmail.
        jdbc.update("insert into employee (id, username, name, mobile, email, delete_type) values (180324, 'dev', 'Dev', '13800000002', 'dev@x.example', 0)");
        jdbc.update("insert into customer (id, name, form_data_id) values (180322, 'C', 180325)");
        // The customer name comes from crm_customerinfo, joined to customer 180322 through the
        // shared form_data_id 180325.
        jdbc.update("insert into crm_customerinfo (id, username, form_data_id) values (180323, 'Customer A', 180325)");
        jdbc.update("insert into uf_CS_CustomerPrincipal (id, customerid, principalid) values (180326, '180322', '180324')");
        // The checklist row names customer 180322 in khmc; xtlx '2' is reported as systemType 2.
        jdbc.update("insert into uf_cussecchecklist (id, khmc, xtlx, sfty) values (180321, '180322', '2', 0)");
        JSONObject row = find(JSON.parseArray(decrypt(mapping("query", null))), "180321");
        assertEquals("Customer A", row.getString("customerName"));
        assertEquals("Dev", row.getString("firstManager"));
        assertEquals("dev@x.example", row.getString("firstManagerEmail"));
        assertEquals(2, row.getIntValue("systemType"));

        // Marks row 180321 as synced, so the following query no longer lists it.
        mapping("updateStatus", "180321");
        assertEquals(null, find(JSON.parseArray(decrypt(mapping("query", null))), "180321"));
        // updateResult takes a JSON array of results: checkResult goes to jcjg, riskLevel to yjjb
        // and solution to ycclfs.
        mapping("updateResult", "[{\"dataId\":\"180321\",\"checkResult\":\"1\",\"checkTime\":\"2026-12-01 10:00\",\"riskLevel\":\"3\",\"solution\":\"s\"}]");
        assertEquals("1|3|s", jdbc.queryForObject("select concat(jcjg, '|', yjjb, '|', ycclfs) from uf_cussecchecklist where id = 180321", String.class));
        // Any other flag is answered with the plain text 'not support.' instead of encrypted data.
        assertEquals("not support.", call(post("/papi/secondev/cm/netmanage/mappingCustomerInfo").param("flag", AES.encrypt("other", PW))));
    }

    private String mapping(String flag, String data) throws Exception {
        // When data is null only flag is sent, as the query operation takes no data.
        return call(data == null ? post("/papi/secondev/cm/netmanage/mappingCustomerInfo").param("flag", AES.encrypt(flag, PW))
                : post("/papi/secondev/cm/netmanage/mappingCustomerInfo").param("flag", AES.encrypt(flag, PW)).param("data", AES.encrypt(data, PW)));
    }

    /**
     * Returns null when no row has the dataId; the check that the synced row has left the list
     * relies on this.
     */
    private static JSONObject find(JSONArray rows, String dataId) {
        for (Object o : rows) {
            if (dataId.equals(((JSONObject) o).getString("dataId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private String call(RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * SHA1PRNG seeded before its first use is deterministic, so seeding it with PW makes
     * KeyGenerator produce the same 128-bit key on every call. Cipher 'AES' without a mode uses
     * the provider's default transformation.
     */
    private static String decrypt(String hex) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(PW.getBytes());
        kgen.init(128, random);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kgen.generateKey().getEncoded(), "AES"));
        // Two hex digits make one byte, for example '4f' becomes 79; an odd trailing digit is
        // ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }
}
