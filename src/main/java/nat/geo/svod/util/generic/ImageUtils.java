/*
 * Image helpers for rendering a view into a reduced-size bitmap, reading nine-patch padding,
 * rewriting image URLs to request a resized copy, scaling and Base64-encoding bitmaps, and drawing
 * a drawable into a new bitmap. The URL path runs from requestResizedImage, which turns dimension
 * resources into pixels, into GetResizedImageUrl(String, ...), which inserts a ".WxH" suffix
 * before the extension. The FICBaseImage overload first strips any size suffix already in the URL.
 * The bitmap helpers share no state; each one returns a new bitmap or the one the caller passed
 * in.
 */
package nat.geo.svod.util.generic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;

import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.util.AppManager;

public class ImageUtils {

    public static final int BLUR_RADIUS = 10;
    public static final int DOWN_SAMPLING = 14;


    /**
     * Uses the view's full width as the crop width.
     */
    public static Bitmap drawViewToBitmap(Bitmap dest, View viewIn, int downSampling) {
        return drawViewToBitmap(dest, viewIn, viewIn.getWidth(), downSampling);
    }

    /**
     * Reuses dest only when its size already matches the scaled size, so a caller can pass the
     * previous result back in and avoid a new allocation. Example: a 1080x600 view with
     * downSampling 14 gives a scale of about 0.0714 and a 77x43 bitmap.
     */
    public static Bitmap drawViewToBitmap(Bitmap dest, View viewIn, int cropWidth, int downSampling) {

        float scale = 1f / downSampling;
        int width = cropWidth;
        int height = viewIn.getHeight();
        int bmpWidth = Math.round(width * scale);
        int bmpHeight = Math.round(height * scale);
        Log.e("width ", bmpWidth + " height " + bmpHeight);

        if (dest == null || dest.getWidth() != bmpWidth || dest.getHeight() != bmpHeight) {
            dest = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(dest);
        // Scaling the canvas lets the view draw at its full layout size into the smaller bitmap.
        // At downSampling 1 the scale is 1, so no transform is needed.
        if (downSampling > 1) {
            canvas.scale(scale, scale);
        }

        viewIn.draw(canvas);

        return dest;
    }


    public static Rect getNinePatchPadding(Context context, int ninePatchDrawable) {
        NinePatchDrawable np = (NinePatchDrawable) context.getResources().getDrawable(ninePatchDrawable);
        Rect npPadding = new Rect();
        np.getPadding(npPadding);

        return npPadding;
    }


    /**
     * Replaces the imageUrl with a resized image version considering the width and height given returning
     * the resized jpg url
     */
    public static final String GetResizedImageUrl(FICBaseImage image, int widthPX, int heightPX) {
        String imageUrl = image.url.replaceFirst("(\\.\\d+x\\d+(@\\dx)?\\.)jpg$", ".jpg");
        String temp = GetResizedImageUrl(imageUrl, widthPX, heightPX);
        // When nothing was added (both sizes zero, or no http/https in the URL), the original URL
        // is returned, with its old suffix still in place.
        return temp.equalsIgnoreCase(imageUrl) ? image.url : temp;
    }


    public static final String GetResizedImageUrl(String imageUrl, int widthPX, int heightPX) {
        // Only http/https URLs with at least one non-zero dimension are rewritten; any other URL
        // is returned as it came in.
        if ((imageUrl.contains("http://") || imageUrl.contains("https://")) && (widthPX != 0 || heightPX != 0)) {
            // The extension is everything from the last dot, dot included, and it is appended
            // again after the size.
            int lastIndexPosition = imageUrl.lastIndexOf(".");
            String extension = imageUrl.substring(lastIndexPosition, imageUrl.length());
            String strippedImageUrl = imageUrl.substring(0, lastIndexPosition);
            StringBuilder stringBuilder = new StringBuilder(strippedImageUrl).append(".");

            if (widthPX > 0) {
                stringBuilder = stringBuilder.append(String.valueOf(widthPX));
            }

            stringBuilder = stringBuilder.append("x");

            if (heightPX > 0) {
                stringBuilder = stringBuilder.append(String.valueOf(heightPX));
            }

            imageUrl = stringBuilder.append(extension).toString();
        }

        return imageUrl;
    }

    /*
     * Build the resized image URL from the given dimension resources
     */
    public static final String requestResizedImage(String imageUrl, int resWidth, int resHeight) {
        // A missing dimension resource leaves that side at 0, which GetResizedImageUrl omits from
        // the suffix. If both are missing, the URL is returned unchanged.
        int widthPX = 0;
        int heightPX = 0;
        try {
            widthPX = AppManager.getContext().getResources().getDimensionPixelSize(resWidth);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        try {
            heightPX = AppManager.getContext().getResources().getDimensionPixelSize(resHeight);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return GetResizedImageUrl(imageUrl, widthPX, heightPX);
    }


    public static Bitmap scaleBitmap(Bitmap original, float finalWidth, float finalHeight, boolean keepAspectRatio) {
        Matrix m = new Matrix();
        // CENTER keeps the aspect ratio by fitting inside finalWidth x finalHeight, so one side
        // may come out smaller. FILL stretches the bitmap to exactly that size.
        m.setRectToRect(
                new RectF(0, 0, original.getWidth(), original.getHeight()),
                new RectF(0, 0, finalWidth, finalHeight),
                keepAspectRatio ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL
        );

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
    }


    public static String getBase64String(Bitmap source) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 60 drops any alpha channel. The Base64 DEFAULT flag inserts line breaks
        // into the encoded text.
        source.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Method that given a Drawable generates a Bitmap to be manipulated.
     * <p>
     * Method returns the created bitmap, or null on failure.
     */
    public static Bitmap getBitmap(Drawable drawable, int widthPixels, int heightPixels) {

        Bitmap mutableBitmap = null;
        if (drawable == null) {
            mutableBitmap = null;
        } else {
            try {
                // setBounds stretches the drawable to the requested size. Any exception, such as
                // createBitmap rejecting a zero or negative size, yields null.
                Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, widthPixels, heightPixels);
                drawable.draw(canvas);
                mutableBitmap = bitmap;
            } catch (Exception e) {
                mutableBitmap = null;
            }
        }

        return mutableBitmap;
    }

}
