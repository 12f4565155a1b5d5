// Stands in for the host platform: exception helpers.
package com.zalmevel.workflow.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    /** The exception's stack trace as text. */
    public static String stackToString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
