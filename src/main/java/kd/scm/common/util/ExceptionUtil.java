/*
 * Renders a throwable's stack trace, as printStackTrace would print it, into a String by writing
 * through a PrintWriter into an in-memory StringWriter.
 */
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
