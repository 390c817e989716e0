/*
 * Standalone view and window helpers: drawing short text into a bitmap, sizing dialogs to their
 * content, dp conversion, orientation locks, a system-bar window flag, a red error toast and a
 * count badge on a menu icon. dpToPx also sets the breadcrumb padding.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import app.bytes.SystemUtils;
import app.measure.BaseMeasureFragment;
import app.widget.BadgeDrawable;

import pl.zalravik.micmobile.R;

public class UiUtils {

    /**
     * Draws white 74 px text on a transparent 100×100 bitmap. CENTER alignment at x 50 centres it
     * horizontally, and the baseline sits half the text's bound height below the middle.
     */
    public static Bitmap createTextBitmap(String textMessage) {
        final int diameter = 100;
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(74);
        paint.setTextScaleX(1f);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect();

        paint.getTextBounds(textMessage, 0, textMessage.length(), rect);
        canvas.drawText(textMessage, diameter / 2, diameter / 2 + rect.height() / 2, paint);

        return bitmap;
    }

    public static void wrapDialog(final Dialog dialog) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps everything else the window had; the dialog
        // must already have a window.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    public static int dpToPx(Context context, float dp) {
        // The result is truncated, not rounded: 5 dp at density 2.625 gives 13.125, returned as
        // 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void lockPortrait(Activity context) {
        try {
            // The sensor variant lets the device use either portrait direction.
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    public static void lockLandscape(Activity context) {
        try {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    public static void applyWindowFlag(Activity activity) {
        // Lets the activity draw its own system bar backgrounds, on Lollipop and later only.
        if (SystemUtils.isAtLeastLollipop())
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void showErrorToast(final Context context, @StringRes int messageResId, int length) {
        try {
            final Context appContext = context.getApplicationContext();
            final Resources resources = appContext.getResources();
            final Toast toast = Toast.makeText(appContext, messageResId, length);
            final View root = toast.getView();
            // Text toasts have no view from Android 11 on: they are shown unstyled.
            if (root != null) {
                final Drawable background = root.getBackground();
                // SRC_IN recolours the background in the error colour while keeping its shape, and
                // the message text is set to white. An exception is only logged, so if it happens
                // before show, no toast appears.
                background.setColorFilter(ResourcesCompat.getColor(resources, R.color.error_red, null), PorterDuff.Mode.SRC_IN);
                final TextView message = root.findViewById(android.R.id.message);
                message.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null));
            }
            toast.show();
        } catch (Exception e) {
            Log.e(BaseMeasureFragment.TAG, "showErrorToast: " + e);
        }
    }

    public static void setBadgeCount(Context context, MenuItem menuItem, int count) {
        // The icon must be a LayerDrawable with an ic_badge layer. An existing BadgeDrawable in
        // that layer is reused with only its count updated; otherwise a new one replaces the
        // layer.
        final LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
        BadgeDrawable badge = null;
        final Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge); // reuse drawable if possible
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // Mutating keeps the change from reaching other uses of the same icon resource, which
        // share its state, and invalidateSelf redraws it.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        icon.invalidateSelf();
    }

}
