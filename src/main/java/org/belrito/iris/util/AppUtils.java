package org.belrito.iris.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.momentum.mobility.connect.and.R;

import sdk.common.core.logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.belrito.iris.app.IrisApp;

/**
 * Helpers shared across the screens.
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    public static Context getAppContext() {
        return IrisApp.getInstance().getApplicationContext();
    }

    /**
     * Reads the stream to its end and closes it; what was read before an error is returned.
     */
    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            inputStream.close();
        } catch (IOException e) {
            AppLog.e(TAG, e.getMessage(), e);
        }
        return out.toByteArray();
    }

    /**
     * The license page as HTML.
     */
    public static String getLicenseText() {
        return new String(readBytes(getAppContext().getResources().openRawResource(R.raw.license)));
    }

    /**
     * Opens the user's mail app with the subject and body filled in; recipients and an attachment
     * are optional.
     */
    public static void composeEmail(Context context, String subject, String body, String[] recipients, Uri attachment) {
        Intent intent = new Intent(attachment == null ? Intent.ACTION_SENDTO : Intent.ACTION_SEND);
        if (attachment == null) {
            intent.setData(Uri.parse("mailto:"));
        } else {
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        if (recipients != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Starts the intent from the application context, so it runs in a task of its own.
     */
    public static void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getAppContext().startActivity(intent);
        } catch (Exception e) {
            AppLog.e(TAG, "No activity for " + intent, e);
        }
    }

    public static String getCacheDirPath() {
        return getAppContext().getCacheDir().getAbsolutePath();
    }

    public static boolean createDirectory(String parent, String name) {
        File directory = new File(parent, name);
        return directory.isDirectory() || directory.mkdirs();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
