/* Stand-in for the host platform's log factory, not the host itself: writes to standard error. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            public void info(String message) {
                System.err.println("INFO " + name + ": " + message);
            }

            public void warn(String message) {
                System.err.println("WARN " + name + ": " + message);
            }

            public void error(String message) {
                System.err.println("ERROR " + name + ": " + message);
            }
        };
    }
}
