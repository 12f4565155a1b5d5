package com.zalmevel.seconddev.cm.util;

/**
 * Stand-in for the maker of archived licence files: it always refuses, like the other licence
 * makers here ({@code cm.license.OutLicenseAuto}); no licence content is ever made.
 */
public class ArchiveLicenseUtil {

    public static String saveLicense(String licensecode, String expiration, String customerId, String userCount,
                                     String concurrent) throws Exception {
        // This throws on every call, whatever the arguments. Callers never get licence content
        // back and must handle the exception.
        throw new IllegalStateException("licence refused: no licence file is made");
    }
}
