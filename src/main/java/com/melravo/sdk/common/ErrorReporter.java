/*
 * Collects diagnostic context and turns handled errors into events. Traces from recordTrace and
 * recent timestamped lines from log() accumulate in thread-safe collections. Each report logs a
 * text built by buildReport and ExceptionFormatter. It then enqueues an EventsSender event
 * carrying the key, thread, message, stack, traces and recent logs. The log queue is emptied after
 * every report, so each event carries only lines logged since the previous report, while traces
 * persist.
 */
package com.melravo.sdk.common;

import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.Pam;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ErrorReporter {
    private Map<String, String> customValues;
    private ConcurrentLinkedQueue<String> recentLogs;

    private static ErrorReporter instance;

    private ErrorReporter() {
        customValues = new ConcurrentHashMap<>();
        recentLogs = new ConcurrentLinkedQueue<>();
    }

    /**
     * Main function of ErrorReporter.
     * @param key exception key
     * @param ex optional exception object
     */
    public void reportException(HandledExceptionKeys key, Throwable ex) {
        reportExceptionWithMessage(key, null, ex);
    }

    public void reportMessage(HandledExceptionKeys key, String message) {
        reportExceptionWithMessage(key, message, null);
    }

    /**
     * Logs the exception and sends it as an event.
     * @param key exception key
     * @param message optional custom message, defaults to the exception message
     * @param ex optional exception object
     */
    public void reportExceptionWithMessage(HandledExceptionKeys key, String message, Throwable ex) {
        // A null message falls back to the exception's message, or to an empty string when there
        // is no exception or the exception has no message.
        if (message == null) {
            message = "";
            if (ex != null && ex.getMessage() != null) {
                message = ex.getMessage();
            }
            Logger.logWarning("EXCEPTION: " + message + ": " + buildReport(ex));
        } else {
            Logger.logWarning("EXCEPTION: " + message + ": " + buildReport(ex));
        }

        // The event key is the enum name when given, otherwise the exception's class name,
        // otherwise 'unknown'.
        EventsSender.getInstance().enqueue(new EventsSender.Event("E",
                "exk", key != null ? key.name() : (ex != null) ? ex.getClass().getName() : "unknown",
                "ext", Thread.currentThread().getName(),
                "exmsg", message,
                "exst", (ex != null) ? Arrays.toString((ex).getStackTrace()) : "",
                "exv", CollectionUtils.mapToString(customValues),
                "exl", CollectionUtils.collectionToString(recentLogs)));
        // Cleared after enqueueing, so these lines are sent once and the next report starts with
        // an empty list.
        recentLogs.clear();
    }

    /**
     * Builds a text report of the throwable followed by the custom values.
     */
    private String buildReport(Throwable ex) {
        StringBuilder sb = new StringBuilder();

        String mainThreadName = Thread.currentThread().getName();
        ExceptionFormatter formatter = new ExceptionFormatter();
        // Despite the variable name, this is the name of whichever thread is reporting.
        String simpleReport = formatter.format(mainThreadName, ex);

        sb.append(simpleReport);

        if (!customValues.isEmpty()) {
            sb.append("\n");
            sb.append(CollectionUtils.mapToString(customValues));
        }

        if (!recentLogs.isEmpty()) {
            sb.append("\nLogs:");
            String[] logsList = recentLogs.toArray(new String[]{});
            sb.append("\n").append(StringUtils.join(logsList, "\n"));
        }

        return sb.toString();
    }

    public static class ExceptionFormatter {

        /**
         * Returns 'No throwable' for null. Otherwise it reports on the direct cause when there is
         * one, only one level deep, as 'Class::method#line message [thread]' followed by the
         * printed stack trace, for example 'com.x.Foo::run#42 boom [main]' and the trace lines.
         */
        String format(String threadName, Throwable throwable) {
            if (throwable == null) {
                return "No throwable";
            }
            if (throwable.getCause() != null) {
                throwable = throwable.getCause();
            }

            String threadInfo = threadName == null ? "" : "[" + threadName + "]";
            String msg = throwable.getMessage();
            String details = "";
            StackTraceElement stackElement = null;
            String className = "N/A";
            String methodName = "N/A";
            int lineNumber = -1;
            // Make sure we can do something meaningful when we cannot retrieve a stack trace.
            StackTraceElement[] backtrace = throwable.getStackTrace();
            // Without stack frames the origin stays 'N/A::N/A#-1' and the details stay empty.
            if (backtrace != null && backtrace.length > 0) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                details = sw.toString();
                stackElement = findAppStackElement(throwable);
                if (stackElement != null) {
                    className = stackElement.getClassName();
                    methodName = stackElement.getMethodName();
                    lineNumber = stackElement.getLineNumber();
                }
            }

            String origin = String.format(Locale.ENGLISH, "%s::%s#%d", className, methodName, lineNumber);
            String col4Message = String.format(Locale.ENGLISH, "%s %s\n%s",
                    msg, threadInfo, details);

            return String.format(Locale.ENGLISH, "%s %s", origin, col4Message);
        }
    }

    /**
     * Try finding where exception occurred in our code.
     * If not possible, then return most recent stacktrace element.
     *
     * @param t throwable
     * @return finds stack element that has a reference to our package
     */
    private static StackTraceElement findAppStackElement(Throwable t) {
        // Returns the first frame whose class lies under the package of Pam, falling back to the
        // topmost frame. It returns null for an empty trace and a placeholder frame if reading the
        // trace throws.
        try {
            StackTraceElement[] list = t.getStackTrace();
            if (list == null || list.length == 0) {
                return null;
            }

            String packageName = Pam.class.getPackage().getName();
            for (StackTraceElement frame : list) {
                if (frame.getClassName().startsWith(packageName)) {
                    return frame;
                }
            }

            return list[0];
        } catch (Throwable reflective) {
            return new StackTraceElement("unknown", "unknown", "unknown", 0);
        }
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void log(String message) {
        if (message == null) {
            message = "null";
        }
        Logger.logWarning("LOG: " + message);
        // The oldest entry is dropped only once the queue exceeds 25, which caps it at 26 lines:
        // at 26, one entry is polled and the new line brings the size back to 26.
        if (recentLogs.size() > 25) {
            recentLogs.poll();
        }

        recentLogs.add(SimpleDateFormat.getDateTimeInstance().format(new Date()) + " LOG: " + message);
    }

    public void recordTrace(String key, String value) {
        Logger.logWarning("TRACE: " + key + " = " + value);
        // Null is replaced by the text 'null' because ConcurrentHashMap rejects null values; the
        // warning above already prints null the same way.
        if (value == null) {
            value = "null";
        }
        customValues.put(key, value);
    }

}
