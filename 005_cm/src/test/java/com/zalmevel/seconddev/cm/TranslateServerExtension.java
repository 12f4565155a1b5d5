package com.zalmevel.seconddev.cm;

import org.junit.jupiter.api.extension.Extension;
import stubs.translate.TranslateServer;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The translation stand-in (stubs/translate) for 005_cm's tests: started once per test run on a free
 * port, which {@code cm.transApiUrl} and {@code cm.deeplUrl} then name. Registered as a JUnit
 * extension (META-INF/services, auto-detection in junit-platform.properties) so that it starts before
 * any test class, thus before {@code TransApi} and {@code HttpClientUtil} read the settings.
 */
public class TranslateServerExtension implements Extension {

    /**
     * Set in the static initialiser, so the server starts and the properties are set once, when
     * the class is loaded.
     */
    public static final String URL = start();

    private static String start() {
        try {
            // Port 0 lets the system pick a free port; the real one is read back from the started
            // server.
            String url = "http://127.0.0.1:" + TranslateServer.start(0).getPort();
            System.setProperty("cm.transApiUrl", url + TranslateServer.TRANS_API_PATH);
            System.setProperty("cm.deeplUrl", url + TranslateServer.EXCHANGE_PATH);
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
