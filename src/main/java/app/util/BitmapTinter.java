/*
 * Produces tinted copies of images, and acts as a base type whose four callbacks each throw
 * AbstractMethodError unless a subclass overrides them. Both static methods split the color into
 * channels and draw through a color matrix. The matrix replaces each pixel's red, green and blue
 * with those channel values and keeps the source alpha, so the image becomes a flat silhouette in
 * that color. The color's own alpha is never used.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.cyratia.stracks.R;

public abstract class BitmapTinter {
    // A subclass implements the ones it is used for; the others are not there for it.
    public Object handleResult(Intent intent, int requestCode) { throw new AbstractMethodError(); }
    public void onDismiss() { throw new AbstractMethodError(); }
    public void onEvent(int eventCode, int extra) { throw new AbstractMethodError(); }
    public void onNotify(String message) { throw new AbstractMethodError(); }

    /**
     * bitmapResId must name a decodable bitmap resource, because the result is sized from the
     * decoded source's width and height.
     */
    public static Bitmap tintBitmap(Context context, int bitmapResId, int color) {
        int red = Color.red(color);
        int green = Color.green(color);

        int blue = Color.blue(color);
        Bitmap sourceBmp = BitmapFactory.decodeResource(context.getResources(),
                bitmapResId);
        // The source is drawn into a fresh bitmap of the same size, which is returned.
        Bitmap resultBmp = Bitmap.createBitmap(
                sourceBmp.getWidth(), sourceBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBmp);
        Paint paint = new Paint();
        // Each matrix row computes one output channel (R, G, B, A) from the inputs plus a final
        // offset. Here the RGB coefficients are zero and the offset is the channel, so a red of
        // 0xFFFF0000 turns every pixel to 255, 0, 0. The last row copies alpha, so transparent
        // areas stay transparent.
        paint.setColorFilter(
                new ColorMatrixColorFilter(
                        new ColorMatrix(new float[] {
                                0, 0, 0, 0, red,
                                0, 0, 0, 0, green,
                                0, 0, 0, 0, blue,
                                0, 0, 0, 1, 0
                        })));
        canvas.drawBitmap(sourceBmp, 0, 0, paint);
        return resultBmp;
    }

    public static Bitmap tintDrawable(Context context, int color) {
        int red = Color.red(color);
        int green = Color.green(color);

        int blue = Color.blue(color);

        // tintDrawable always draws R.drawable.icon, whatever the caller wants tinted.
        final Drawable darth = context.getResources().getDrawable(R.drawable.icon);
        final Bitmap bitmap = Bitmap.createBitmap(
                128, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas =new Canvas(bitmap);
        darth.setColorFilter(
                new ColorMatrixColorFilter( new ColorMatrix(new float[] {
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0})));
        // Bounds 12 to 116 give a 104-pixel square, which leaves a 12-pixel transparent margin on
        // each side of the 128-pixel bitmap.
        darth.setBounds(12,12,116,116);
        darth.draw(canvas);
        return bitmap;
    }
}
