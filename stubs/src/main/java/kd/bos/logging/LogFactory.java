/*
 * Stand-in for the host platform: loggers that write to stderr. "{}" marks are filled from the
 * arguments; a trailing Throwable prints its stack trace. The level comes from the system property
 * kd.log.level (DEBUG, INFO, WARN, ERROR, OFF; INFO when unset).
 */
package kd.bos.logging;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LogFactory {
    private static final List<String> LEVELS = Arrays.asList("DEBUG", "INFO", "WARN", "ERROR", "OFF");

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    private static Log getLog(String name) {
        return new Log() {
            @Override
            public void debug(String message, Object... args) {
                write("DEBUG", name, message, args);
            }

            @Override
            public void info(String message, Object... args) {
                write("INFO", name, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", name, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", name, message, args);
            }

            @Override
            public void error(Throwable throwable) {
                write("ERROR", name, String.valueOf(throwable), throwable);
            }
        };
    }

    private static void write(String level, String name, String message, Object... args) {
        String configured = System.getProperty("kd.log.level", "INFO").toUpperCase(Locale.ROOT);
        if (LEVELS.indexOf(level) < LEVELS.indexOf(configured)) {
            return;
        }
        StringBuilder text = new StringBuilder(level).append(' ').append(name).append(": ");
        String rest = String.valueOf(message);
        int used = 0;
        int mark;
        while (used < args.length && (mark = rest.indexOf("{}")) >= 0) {
            text.append(rest, 0, mark).append(args[used++]);
            rest = rest.substring(mark + 2);
        }
        text.append(rest);
        System.err.println(text);
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
