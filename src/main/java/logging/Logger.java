/*
 * Debug logging under one fixed tag, with printf-style formatting of the arguments.
 */
package logging;

import android.util.Log;

public final class Logger {
    public static void log(String format, Object... args) {
        Log.d("NewsReader", String.format(format, args));
    }
}
