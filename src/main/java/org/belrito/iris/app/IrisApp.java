package org.belrito.iris.app;

import android.app.Application;

/**
 * The application: keeps the process-wide instance that helpers reach through
 * AppUtils.getAppContext().
 */
public class IrisApp extends Application {
    private static IrisApp instance;

    public static IrisApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * How often the character occurs in the text; a null text has none.
     */
    public static int countOccurrences(String text, char character) {
        int count = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            if (text.charAt(i) == character) {
                count++;
            }
        }
        return count;
    }
}
