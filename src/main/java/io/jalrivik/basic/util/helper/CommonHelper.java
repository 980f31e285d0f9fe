/*
 * Static helpers that format the current time, format prices to two decimals, check promotion
 * dates and round tax-inclusive prices. Each call builds its own formatter, so none is shared
 * between threads.
 */
package io.jalrivik.basic.util.helper;

import io.jalrivik.basic.rest.domain.cache.PromotionalPrice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonHelper {
    /**
     * Uses the device's default time zone and locale, with a 12-hour clock and an AM/PM marker.
     */
    public static String getCurrentTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        Date now = new Date();
        String currentTime = sdf.format(now);
        return currentTime;
    }

    public static String formatPrice(Double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        String formattedPrice;
        try {
            // A null price makes DecimalFormat throw, so it yields "0.00". Other values get two
            // places in the default locale's separator: 3.14159 becomes "3.14" and 7 becomes
            // "7.00".
            formattedPrice = df.format(price);
        }catch (Exception e){
            formattedPrice = "0.00";
        }
        return formattedPrice;
    }

    public static boolean validatePromoPeriod(PromotionalPrice promotionalPrice) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Both strings are read as GMT and must match the pattern, and a parse failure returns
        // false.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            Date startDate = dateFormat.parse(promotionalPrice.getStartDate());
            Date endDate = dateFormat.parse(promotionalPrice.getExpiryDate());
            Date currentDate = new Date();
            // Date.compareTo gives -1, 0 or 1, so the product is non-negative only when now lies
            // between the two dates, ends included. With start before now and expiry after, -1 ×
            // -1 = 1 gives true; once now passes expiry, -1 × 1 = -1 gives false.
            return (startDate.compareTo(currentDate) * currentDate.compareTo(endDate)) >= 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds taxRate percent when enabled, then always rounds to two decimals: 10.00 at 15% gives
     * 11.5, and with tax off 4.567 gives 4.57.
     */
    public static double getTaxIncludedPrice(double productPrice, double taxRate, boolean taxEnabled){
        if (taxEnabled) {
            productPrice += ((taxRate * productPrice) / 100);
        }
        // BigDecimal.valueOf reads the double's shortest decimal form, so a half cent stored just
        // below it still rounds up.
        BigDecimal bigDecimal = BigDecimal.valueOf(productPrice).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

}
