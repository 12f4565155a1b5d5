package com.zalmevel.seconddev.cm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import org.junit.jupiter.api.extension.Extension;
import stubs.cmapply.ApplyServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The apply server stand-in (stubs/cmapply) for 005_cm's tests: started once per test run on a free
 * port, which {@code cm.localpublicurl} (and the E10 package service {@code cm.e10UpPackageUrl}) then
 * names. It is registered as a JUnit extension (META-INF/services, auto-detection in
 * junit-platform.properties) so that it starts before any test class, thus before {@code CmConstants}
 * reads the setting.
 */
public class CmApplyServer implements Extension {

    /**
     * This is initialized when the class loads, so the properties below are set before anything
     * later reads them.
     */
    public static final String URL = start();

    private static String start() {
        try {
            // Port 0 lets the system pick a free port, so concurrent runs do not collide.
            String url = "http://127.0.0.1:" + ApplyServer.start(0).getPort();
            // The three settings name the same base URL.
            System.setProperty("cm.localpublicurl", url);
            System.setProperty("cm.localpublicurl2", url);
            System.setProperty("cm.svnApplyUrl", url);
            // This setting names the page itself, not only the base URL.
            System.setProperty("cm.e10UpPackageUrl", url + "/cm/e10UpPackage");
            // the E9 test customer of the packing test (CmServicesFormJobsTest)
            System.setProperty("cm.e9test.customerId", "1608123");
            return url;
        } catch (IOException e) {
            // Rethrown unchecked because a static initializer cannot throw IOException; the class
            // then fails to initialize.
            throw new UncheckedIOException(e);
        }
    }

    /** What the stand-in keeps: Git accounts, group members, SVN branch authorizations. */
    public static com.alibaba.fastjson.JSONObject state() {
        try (InputStream in = new URL(URL + "/_state").openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Posts form fields to a page of the stand-in (to set up what it keeps); answers its reply. */
    public static String post(String path, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(URL + path).openConnection();
            c.setDoOutput(true);
            // Writing a body makes the request a POST. The form is sent as given, so callers
            // encode it themselves.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The requests that the stand-in was sent to pages whose path ends with the given text. */
    public static JSONArray requests(String pathEnd) {
        try (InputStream in = new URL(URL + "/_requests").openStream()) {
            JSONArray all = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Matching uses endsWith on the path, so a page whose path contains the text elsewhere
            // is not included.
            all.removeIf(r -> !((com.alibaba.fastjson.JSONObject) r).getString("path").endsWith(pathEnd));
            return all;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
