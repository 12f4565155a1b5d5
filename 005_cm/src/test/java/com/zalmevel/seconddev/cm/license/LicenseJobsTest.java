/*
 * Runs the host application on a random port and calls the licence download servlet over real
 * HTTP. A local licence server is started once for the class, and its URL is handed over through
 * the system property cm.license.serverUrl. The first test expects a 200 with no
 * Content-disposition header and an empty body when the licence server makes no licence. The
 * second expects a manual request with a wrong password to be redirected to its errorUrl with
 * message=pswerror.
 */
package com.zalmevel.seconddev.cm.license;

import com.zalmevel.host.HostApplication;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import stubs.licenseserver.LicenseServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The licence download servlet: the licence server (its refusing stand-in) makes no licence. */
@SpringBootTest(classes = HostApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LicenseJobsTest {

    private static LicenseServer licenseServer;

    @LocalServerPort
    private int port;

    @BeforeAll
    static void startLicenseServer() throws Exception {
        licenseServer = LicenseServer.start(0);
        // start is given 0 and the port in use is read back from port(), so the URL always matches
        // the server that was started.
        System.setProperty("cm.license.serverUrl", "http://127.0.0.1:" + licenseServer.port() + "/license/LicenseCreate");
    }

    @AfterAll
    static void stopLicenseServer() {
        // The property is cleared so it does not stay set for later test classes in the same JVM.
        System.clearProperty("cm.license.serverUrl");
        licenseServer.stop();
    }

    private HttpURLConnection download(String query) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ln/ln/LicenseDownload?" + query).openConnection();
        // Redirects are not followed, so the second test can see the 302 and its Location header
        // itself.
        con.setInstanceFollowRedirects(false);
        return con;
    }

    @Test
    void licenceServerRefusesSoNoLicenceFileIsSent() throws Exception {
        HttpURLConnection con = download("from=code&companyname=c1&licensecode=K1&licensetype=ecology9&usercount=10");
        assertEquals(200, con.getResponseCode());
        // Without a Content-disposition header no licence file was attached.
        assertNull(con.getHeaderField("Content-disposition"));
        try (InputStream in = con.getInputStream()) {
            // read() giving -1 at once shows the body is empty.
            assertEquals(-1, in.read());
        }
    }

    @Test
    void manualMakingWithAWrongPasswordIsSentToTheErrorPage() throws Exception {
        HttpURLConnection con = download("from=manual&psw=guess&errorUrl=/cmsvc/err&licensecode=K1");
        assertEquals(302, con.getResponseCode());
        // getFile() keeps only the path and query, so the check does not depend on the host and
        // port in Location.
        assertEquals("/cmsvc/err?message=pswerror", new URL(con.getHeaderField("Location")).getFile());
    }
}
