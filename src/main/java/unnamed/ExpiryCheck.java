package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Tells whether this version has expired. Its last valid day is 2014-12-31, in the device's time
 * zone.
 */
public final class ExpiryCheck {

    /**
     * The last day on which this version may be used.
     */
    private static final int EXPIRY_YEAR = 2014;
    private static final int EXPIRY_MONTH = Calendar.DECEMBER;
    private static final int EXPIRY_DAY = 31;

    /**
     * True from the day after the expiry date on.
     */
    public static boolean isExpired() {
        Calendar firstExpiredDay = new GregorianCalendar(EXPIRY_YEAR, EXPIRY_MONTH, EXPIRY_DAY);
        firstExpiredDay.add(Calendar.DAY_OF_MONTH, 1);
        return System.currentTimeMillis() >= firstExpiredDay.getTimeInMillis();
    }
}
