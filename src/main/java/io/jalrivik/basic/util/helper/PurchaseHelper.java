/*
 * Renders a string as a 512-by-512 QR code bitmap with ZXing.
 */
package io.jalrivik.basic.util.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class PurchaseHelper {

    public static Bitmap getQRCode(String code) {
        Bitmap bitmap;
        QRCodeWriter writer = new QRCodeWriter();
        // RGB_565 stores two bytes per pixel and no alpha, which is enough for black and white
        // output.
        bitmap = Bitmap.createBitmap(512,512, Bitmap.Config.RGB_565);

        try {
            // If encoding fails, the exception is only logged and the bitmap is returned with no
            // code drawn on it.
            BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            for (int x = 0; x < width; x++){
                for (int y = 0; y < height; y++){
                    // Set bits become black pixels and clear bits white, one setPixel call per
                    // pixel.
                    bitmap.setPixel(x, y, bitMatrix.get(x,y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

}
