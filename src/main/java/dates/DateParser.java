package dates;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Feed dates, RFC 822 (RSS) or ISO 8601 (Atom, JSON), to epoch milliseconds. */
public final class DateParser {
    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
    };

    /** An unreadable date gives the current time when nowOnFailure, else 0. Dates without a zone are UTC. */
    public static long parse(String date, boolean nowOnFailure) {
        String text = date == null ? "" : date.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) return parsed.getTime();
        }
        return nowOnFailure ? System.currentTimeMillis() : 0L;
    }
}
