/*
 * Draws a notification count badge onto the app logo and returns the combined bitmap. It returns
 * the plain logo when the count is zero or negative. The count is capped at 99, so 150 is drawn as
 * 99. The count is centered on the badge, and the badge is placed in the logo's bottom-right
 * corner.
 */
package com.quanerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.quanerex.R;

public class MercadolibreUtils {

    public static Bitmap createUpNavegationBitmapWithNotification(Context context, int notifications) {

        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_app);
        if (notifications <= 0) {
            return logo;
        }
        int notifToShow = notifications > 99 ? 99 : notifications;
        Paint paint = new Paint();

        paint.setTextSize(13.0f * context.getResources().getDisplayMetrics().density);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setARGB(255, 255, 255, 255);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        Bitmap notifAlert = BitmapFactory.decodeResource(context.getResources(), R.drawable.alert_cont);

        // copy with true yields mutable bitmaps, which a Canvas needs to draw into, whatever the
        // variable names say.
        Bitmap immutableLogo = logo.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap immutableAlert = notifAlert.copy(Bitmap.Config.ARGB_4444, true);

        Canvas canvasAlert = new Canvas(immutableAlert);
        int xPos = (canvasAlert.getWidth() / 2);
        // Ascent is negative and descent positive, so subtracting their half-sum centers the
        // glyphs vertically on the badge.
        int yPos = (int) ((canvasAlert.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvasAlert.drawText(String.valueOf(notifToShow), xPos, yPos, paint);

        Canvas canvasLogo = new Canvas(immutableLogo);
        xPos = canvasLogo.getWidth() - canvasAlert.getWidth();
        yPos = canvasLogo.getHeight() - canvasAlert.getHeight();
        canvasLogo.drawBitmap(immutableAlert, xPos, yPos, null);

        // Only immutableLogo survives; the originals and the badge copy are recycled, and the
        // caller owns the result.
        logo.recycle();
        notifAlert.recycle();
        immutableAlert.recycle();
        return immutableLogo;
    }

}
