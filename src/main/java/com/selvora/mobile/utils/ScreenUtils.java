package com.selvora.mobile.utils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.selvora.common.Log;
import com.selvora.game.sdk.utils.MethodPasser;

import java.io.OutputStream;

/**
 * 截屏相关工具
 */
public class ScreenUtils {

    /**
     * 等弹窗布局完成后再回调，用于截图
     */
    public static void snapShotDialog(Context context, Dialog dialog, final MethodPasser passer) {
        if (dialog == null || dialog.getWindow() == null || passer == null) {
            return;
        }
        // post runs after the decor view's pending layout pass, so the callback sees real sizes.
        dialog.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Callback exceptions are logged and not rethrown, so they never reach the
                    // main looper.
                    passer.onPass();
                } catch (Exception e) {
                    Log.e("snapShotDialog error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 将弹窗内容绘制成Bitmap，失败返回null
     */
    public static Bitmap snapShot(Context context, Dialog dialog) {
        try {
            // A null dialog or window throws inside the try and yields null.
            View view = dialog.getWindow().getDecorView();
            int width = view.getWidth();
            int height = view.getHeight();
            // A view never laid out has zero size. It is measured unconstrained and laid out at
            // its natural size, clamped to at least 1 because createBitmap rejects zero
            // dimensions.
            if (width == 0 || height == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                width = Math.max(1, view.getMeasuredWidth());
                height = Math.max(1, view.getMeasuredHeight());
                view.layout(0, 0, width, height);
            }
            // ARGB_8888 takes 4 bytes per pixel, so 1080x1920 needs about 8.3 MB.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            Log.e("snapShot error:" + e.getMessage());
            return null;
        }
    }

    /**
     * 保存图片到系统相册，返回图片Uri，失败返回null
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps names distinct unless two saves land in the same
        // millisecond.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "yj_account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from API 29. Earlier versions use the default images location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        }
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream os = resolver.openOutputStream(uri);
            if (os == null) {
                throw new IllegalStateException("openOutputStream returned null");
            }
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            } finally {
                // The stream is closed even when compress or flush throws.
                os.close();
            }
            return uri;
        } catch (Exception e) {
            Log.e("saveBitmap error:" + e.getMessage());
            // Deletes the row inserted above so the gallery is not left with an empty entry.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }
}
