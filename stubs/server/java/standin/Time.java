package standin;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/** Dates as the eiTV server writes them, in UTC: instants "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", days "yyyy-MM-dd". */
final class Time {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private Time() {
    }

    static String now() { return iso(System.currentTimeMillis()); }
    static String iso(long millis) { return ISO.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC)); }
    static String today() { return DAY.format(utc()); }
    static String plusDays(int days) { return DAY.format(utc().plusDays(days)); }
    static String plusHours(int hours) { return DAY.format(utc().plusHours(hours)); }
    static String plusMonths(int months) { return DAY.format(utc().plusMonths(months)); }
    private static ZonedDateTime utc() { return ZonedDateTime.now(ZoneOffset.UTC); }

    /** Now, cut to the minute: program times computed from it stay the same for a whole minute. */
    static long minuteNow() { return Instant.now().truncatedTo(ChronoUnit.MINUTES).toEpochMilli(); }

    /** Months of a plan ("monthly", "quarterly", ...); "perpetual" is a hundred years. */
    static int months(String plan) {
        switch (plan) {
            case "quarterly": return 3;
            case "triannually": return 4;
            case "semiannual": return 6;
            case "annual": return 12;
            case "biennial": return 24;
            case "perpetual": return 1200;
            default: return 1;
        }
    }
}
