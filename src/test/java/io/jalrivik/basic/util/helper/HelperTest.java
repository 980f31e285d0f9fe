/*
 * Checks static helpers of CommonHelper and PurchaseHelper under Robolectric: the format of the
 * current-time text, price formatting, the promotion period check, and tax with rounding to cents.
 * It also checks QR code generation by decoding the bitmap back with ZXing to prove it carries the
 * given text. Each test calls the helpers directly and shares no state with the others.
 */
package io.jalrivik.basic.util.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.jalrivik.basic.rest.domain.cache.PromotionalPrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperTest {

    @Test
    public void currentTimeUsesTheTwelveHourClock() {
        // Expects a four-digit year, a two-digit month and day, then a twelve-hour-clock hour,
        // two-digit minutes and an AM or PM marker; a 24-hour value such as 13 fails the match.
        assertTrue(CommonHelper.getCurrentTime().matches("\\d{4}-\\d{2}-\\d{2} (0\\d|1[0-2]):\\d{2} (AM|PM)"));
    }

    @Test
    public void formatPriceKeepsTwoDecimals() {
        assertEquals("1.50", CommonHelper.formatPrice(1.5));
        // A null price formats as zero rather than failing.
        assertEquals("0.00", CommonHelper.formatPrice(null));
    }

    @Test
    public void promotionIsValidOnlyWithinItsPeriod() {
        // True only when now lies between start and end: a period already over and one not yet
        // begun both give false, and text that is not a date-time gives false instead of throwing.
        assertTrue(CommonHelper.validatePromoPeriod(new PromotionalPrice("2000-01-01T00:00:00", "2999-01-01T00:00:00")));
        assertFalse(CommonHelper.validatePromoPeriod(new PromotionalPrice("2000-01-01T00:00:00", "2001-01-01T00:00:00")));
        assertFalse(CommonHelper.validatePromoPeriod(new PromotionalPrice("2999-01-01T00:00:00", "3000-01-01T00:00:00")));
        assertFalse(CommonHelper.validatePromoPeriod(new PromotionalPrice("soon", "later")));
    }

    @Test
    public void taxIsAddedWhenEnabledAndRoundedToCents() {
        // The rate is a percentage: 10 with 15 gives 11.5 when tax is on and stays 10 when it is
        // off. A delta of 0 makes every check exact.
        assertEquals(11.5, CommonHelper.getTaxIncludedPrice(10, 15, true), 0);
        assertEquals(10.0, CommonHelper.getTaxIncludedPrice(10, 15, false), 0);
        // Rounding to cents goes half up: 1.235 gives 1.24 and 1.005 gives 1.01, even though 1.005
        // cannot be held exactly as a double and is stored just below it.
        assertEquals(1.24, CommonHelper.getTaxIncludedPrice(1.235, 0, false), 0);
        assertEquals(1.01, CommonHelper.getTaxIncludedPrice(1.005, 0, false), 0);
    }

    @Test
    public void qrCodeDecodesBackToItsCode() throws Exception {
        Bitmap bitmap = PurchaseHelper.getQRCode("ORDER-42");
        assertEquals(512, bitmap.getWidth());
        // Only the width is asserted, but reading 512 rows needs the height to be 512 as well,
        // since getPixels throws when the area runs past the bitmap.
        int[] pixels = new int[512 * 512];
        bitmap.getPixels(pixels, 0, 512, 0, 0, 512, 512);
        // The ARGB pixels are turned into luminance, binarised and decoded as a QR code, and the
        // text must come back equal to the input.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(512, 512, pixels)));
        assertEquals("ORDER-42", new QRCodeReader().decode(image).getText());
    }
}
