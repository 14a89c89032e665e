/*
 * Applies server-supplied branding to the app's UI. applyBranding turns the stored branding
 * response into a color override map keyed by color resource id and a text map keyed by name and
 * language, then stores the logo base path, which starts a logo fetch. getColor is the lookup the
 * styling helpers go through; it prefers the override map, restricted in dark mode, over the app's
 * color resources. The other helpers build or recolor drawables, color state lists, cursors and
 * switch tints from those colors. Logos are cached as PNG files under cacheDir plus imagesDir and
 * downloaded with Glide when missing.
 */
package org.belrito.iris.util;

import sdk.common.core.logging.AppLog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.momentum.mobility.connect.and.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so branding applied once is seen by every caller in the process until it is
 * reset or replaced.
 */
public class BrandingUtils {
    private final static String TAG = BrandingUtils.class.getSimpleName();
    /**
     * Root directory for cached logos. loadLogo and clearCachedLogos set it when it is null; the
     * download, load and delete helpers read it and combine it with imagesDir.
     */
    public static String cacheDir;
    /**
     * URL prefix for logo downloads, taken from the branding images block. Null or empty means
     * there is no branded logo, so the bundled drawable is shown.
     */
    public static String logoPath;

    /**
     * Last response passed to setBranding; applyBranding derives the maps, the logo path and the
     * paste preference from it.
     */
    private static DynamicBrandingResponse branding = null;
    /**
     * Maps a color resource id to an ARGB override. applyBranding fills it and getColor consults
     * it before the resources.
     */
    private static Map<Integer, Integer> colorMap = new HashMap<>();
    /**
     * Maps a text name to a map of language code to string; getText and getLocalizedString read
     * it.
     */
    private static Map<String, Map<String, String>> textMap = new HashMap<>();

    public static String imagesDir = "/Images/";

    /**
     * Gives the field a rounded background faintly tinted with the text color, and a cursor in the
     * color for id. The color goes through getColor, so branding overrides apply.
     */
    public static void applyEditTextBranding(EditText editText,int id) {
        Context context = editText.getContext();

        // Corner radius is half of the measured height so the box has fully rounded ends
        editText.measure(0, 0);
        // The measure(0, 0) call above uses UNSPECIFIED specs, so the field reports its natural
        // height even before layout has run.
        int radius = editText.getMeasuredHeight() / 2;

        editText.setBackground(createEditTextBackground(context, radius));


        int cursorColor = BrandingUtils.getColor(context, id);
        // SDK_INT > P means API 29 and later, where setTextCursorDrawable exists. Older releases
        // have no public setter, so the else branch writes the cursor through reflection.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.cursor_searchdrawable);
            if (drawable != null) {
                // SRC_IN keeps the cursor drawable's shape and alpha but replaces its color with
                // the brand color. A drawable that fails to load is passed on as null.
                drawable.setColorFilter(new PorterDuffColorFilter(cursorColor, PorterDuff.Mode.SRC_IN));
            }
            editText.setTextCursorDrawable(drawable);
        } else {
            try {
                // The TextView keeps the cursor's drawable resource id here; reading it lets the
                // tinted copies keep the cursor's own shape.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                int cursorDrawableRes = f.getInt(editText);

                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                Object editor = editorField.get(editText);

                f = editor.getClass().getDeclaredField("mCursorDrawable");
                f.setAccessible(true);
                // Both array slots get a separately loaded drawable, each tinted with SRC_IN,
                // before the array replaces the editor's mCursorDrawable.
                Drawable[] drawables = new Drawable[2];
                for (int i = 0; i < 2; i++) {
                    drawables[i] = ContextCompat.getDrawable(context, cursorDrawableRes);
                    drawables[i].setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
                }

                f.set(editor, drawables);
            } catch (Exception e) {
                // Any reflection failure, such as a field that does not exist on the running OS
                // build, is only logged and leaves the default cursor in place.
                AppLog.e("DynamicBranding", "applyEditTextBranding() failed", e);
            }
        }
    }

    /**
     * Same cursor tinting as applyEditTextBranding without changing the background.
     */
    public static void applyEditTextCursorColor(EditText editText,int id) {
        // Resolves the color through getColor and picks between the API 29 setter and reflection
        // exactly as applyEditTextBranding does. Failures are logged under a different tag.
        Context context = editText.getContext();
        int cursorColor = BrandingUtils.getColor(context, id);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.cursor_searchdrawable);
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(cursorColor, PorterDuff.Mode.SRC_IN));
            }
            editText.setTextCursorDrawable(drawable);
        } else {
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                int cursorDrawableRes = f.getInt(editText);

                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                Object editor = editorField.get(editText);

                f = editor.getClass().getDeclaredField("mCursorDrawable");
                f.setAccessible(true);
                Drawable[] drawables = new Drawable[2];
                for (int i = 0; i < 2; i++) {
                    drawables[i] = ContextCompat.getDrawable(context, cursorDrawableRes);
                    drawables[i].setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
                }

                f.set(editor, drawables);
            } catch (Exception e) {
                AppLog.e("Cursor Color", "applyEditTextCursorColor() failed", e);
            }
        }
    }


    /**
     * Passing null makes applyBranding return at once and sends getActionsPath and
     * getServerAddress back to saved preferences.
     */
    public static void setBranding(@Nullable DynamicBrandingResponse branding) {
        BrandingUtils.branding = branding;
    }

    public static DynamicBrandingResponse getBranding() {
        return branding;
    }

    /**
     * Shows the bundled info page. When a branded logo is cached, a script is appended that points
     * the page's first img element at the local file.
     */
    public static void loadInfoPage(WebView infoWebView, Context context) {
        if (TextUtils.isEmpty(logoPath)) {
            String html = readRawResource(R.raw.info, context);
            // With the raw resource base URL, relative references in the page resolve against the
            // app's raw resources.
            infoWebView.loadDataWithBaseURL("file:///android_res/raw/", html, "text/html", null, null);
        } else {
            // File access and JavaScript are turned on only in this branch, because the appended
            // script loads the logo from a file URL.
            infoWebView.getSettings().setAllowFileAccess(true);
            infoWebView.getSettings().setAllowFileAccessFromFileURLs(true); // chromium, enable XMLHttpRequests
            infoWebView.getSettings().setAllowContentAccess(true);
            infoWebView.getSettings().setJavaScriptEnabled(true);
            String cacheDir = AppUtils.getCacheDirPath();
            File iconsDir = new File(cacheDir, imagesDir);
            // getLogoFileName returns the dark mode name when dark mode is on, so the dark logo is
            // tried first.
            File logo = new File(iconsDir, getLogoFileName(R.drawable.logo_top));

            // With no cached dark logo, the regular logo file is tried. If that is also missing,
            // the page keeps the image it ships with.
            if (!logo.exists()) {
                logo = new File(iconsDir, "logo-top");
            }
            String html = readRawResource(R.raw.info, context);

            if (logo.exists()) {
                html += "<script>document.getElementsByTagName('img')[0].src = 'file://" + logo.getAbsolutePath() + "';</script>";
            }
            infoWebView.loadDataWithBaseURL("file:///android_res/raw/", html, null, null, null);
        }
    }

    /**
     * Only a GradientDrawable background is recolored. A null button or any other background type
     * is left as it is.
     */
    public static void applyPrimaryButtonColor(Context context, Button button) {
        if (button != null) {
            Drawable background = button.getBackground();

            if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(BrandingUtils.getColor(context, R.color.PrimaryButton));
            }
        }
    }

    public static void applySelectableButtonTextColor(Context context, Button button) {
        // ColorStateList uses the first state set that matches, so selected or focused takes
        // PrimaryButton ahead of the later entries. Every other state, including the empty
        // default, gets SecondaryText.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
                new int[]{}
        };

        int[] colors = new int[]{
                getColor(context, R.color.PrimaryButton),
                getColor(context, R.color.PrimaryButton),
                getColor(context, R.color.SecondaryText),
                getColor(context, R.color.SecondaryText),
                getColor(context, R.color.SecondaryText)
        };

        button.setTextColor(new ColorStateList(states, colors));
    }

    /**
     * When the state-list background has at least three children, the first gets
     * ContentBackground, the second selector_color and the last AvatarBackground. Each child gets
     * a 1dp AvatarBackground stroke.
     */
    public static void applyButtonBranding(Context context, Button button) {
        Drawable bg = button.getBackground();
        // mutate() detaches this drawable's state from other views inflated from the same
        // resource, so recoloring the children below changes only this button.
        bg.mutate();

        applyGradientColors(context, bg, R.color.ContentBackground, R.color.AvatarBackground, R.color.AvatarBackground, R.color.selector_color);
    }

    /**
     * Fills every child except the last with PrimaryButtonReverse and the last with PrimaryButton,
     * with no stroke.
     */
    public static void applyButtonReverse(Context context, Button button) {
        applyColors(context, button.getBackground(), R.color.PrimaryButtonReverse, R.color.PrimaryButton);
    }

    /**
     * Fills every child except the last with selector_color and the last with AvatarBackground,
     * with no stroke.
     */
    public static void applyViewBranding(Context context, View view) {
        applyColors(context, view.getBackground(), R.color.selector_color, R.color.AvatarBackground);
    }

    /**
     * Builds the login button from scratch: a SymbolicGreen rounded background that darkens when
     * pressed and turns to SymbolicBlack at a configured opacity when disabled. The text is
     * PrimaryButtonReverse, and a faded SecondaryContentText when disabled.
     */
    public static void applyLoginButtonStyle(Context context, Button btn) {
        // A radius of half the button_height dimension gives fully rounded ends for a button of
        // that height.
        final int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.button_height) / 2;
        final int colorGreen = getColor(context, R.color.SymbolicGreen);
        final int colorBlack = getColor(context, R.color.SymbolicBlack);
        final int colorSecondaryText = getColor(context, R.color.SecondaryContentText);
        final int colorReverse = getColor(context, R.color.PrimaryButtonReverse);

        int disabledTextColor = withOpacity(context, R.integer.loginbutton_disabled_text_opacity, colorSecondaryText);

        int disabledBgColor = withOpacity(context, R.integer.loginbutton_disabled_background_opacity, colorBlack);
        ColorStateList colors = createDisabledColorStates(disabledTextColor, colorReverse);
        StateListDrawable drawable = createButtonBackground(colorGreen, disabledBgColor, cornerRadius);
        btn.setTextColor(colors);
        btn.setBackground(drawable);
    }

    /**
     * Replaces the alpha of color with a percentage read from an integer resource, capped at 100,
     * and keeps the RGB channels. For example, 50 gives 2.55 × 50 ≈ 127.5, which truncates to
     * alpha 127.
     */
    private static int withOpacity(Context ctx, int opacityResId, int color) {
        int a = Math.min(ctx.getResources().getInteger(opacityResId), 100);
        return Color.argb((int) (2.55f * a),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * StateListDrawable takes the first matching entry. Disabled is therefore checked before
     * pressed, so a disabled button never shows the pressed color. The empty default entry matches
     * any state and must stay last.
     */
    private static StateListDrawable createButtonBackground(
            int normalColor, int disabledColor, int cornerRadiusPx
    ) {
        StateListDrawable d = new StateListDrawable();

        // Disabled
        d.addState(
                new int[]{-android.R.attr.state_enabled},
                createRoundedRect(disabledColor, cornerRadiusPx)
        );

        // Pressed
        d.addState(
                new int[]{android.R.attr.state_pressed},
                createRoundedRect(darken(normalColor, 0.85f), cornerRadiusPx)
        );

        // Default
        d.addState(
                new int[]{},
                createRoundedRect(normalColor, cornerRadiusPx)
        );

        return d;
    }

    /**
     * Scales each RGB channel by factor and rounds, keeping alpha; results above 255 are clamped.
     * With factor 0.85, a channel of 200 becomes 170.
     */
    public static int darken(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255),
                Math.min(g, 255), Math.min(b, 255));
    }

    private static GradientDrawable createRoundedRect(int color, float cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(cornerRadius);
        return shape;
    }

    /**
     * First match wins: any state without state_enabled uses disabledColor, and everything else
     * falls through to defaultColor.
     */
    private static ColorStateList createDisabledColorStates(int disabledColor, int defaultColor) {
        return new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_enabled },
                        new int[]{}
                },
                new int[] {
                        disabledColor,     // disabled
                        defaultColor    // default
                }
        );
    }

    /**
     * Dialpad keys are circles in TertiaryBackground. The pressed and disabled states use the same
     * color at the dialpad_button_presses_state opacity percentage.
     */
    public static void applyDialpadButton(Context context, ImageButton button) {
        int colorTertiaryBackground = getColor(context, R.color.TertiaryBackground);
        int pressedColor = withOpacity(context, R.integer.dialpad_button_presses_state, colorTertiaryBackground);
        button.setBackground(createPressableBackground(colorTertiaryBackground, pressedColor));
    }

    private static GradientDrawable createSolidCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    /**
     * Disabled and pressed share the pressed color. The empty default entry matches any state, so
     * it has to remain last.
     */
    private static StateListDrawable createPressableBackground(int normal, int pressed) {
        StateListDrawable d = new StateListDrawable();

        // Disabled
        d.addState(
                new int[]{-android.R.attr.state_enabled},
                createSolidCircle(pressed)
        );

        // Pressed
        d.addState(
                new int[]{android.R.attr.state_pressed},
                createSolidCircle(pressed)
        );

        // Default
        d.addState(
                new int[]{},
                createSolidCircle(normal)
        );
        return d;
    }

    /**
     * Enabled maps to PrimaryButton and disabled to the same color at half its alpha. For an
     * opaque PrimaryButton, the disabled alpha is round(255 × 0.5) = 128.
     */
    public static ColorStateList createPrimaryButtonColors(Context context) {
        int normalColor = getColor(context, R.color.PrimaryButton);
        int transparent = getColor(context, android.R.color.transparent);

        // Disabled alpha — 50% of normal color
        int disabledColor = applyAlpha(getColor(context, R.color.PrimaryButton), 0.5F);

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled },    // enabled
                new int[] { -android.R.attr.state_enabled },   // disabled
                StateSet.WILD_CARD                             // default fallback
        };

        int[] colors = new int[]{
                normalColor,  // enabled
                disabledColor, // disabled
                transparent    // fallback
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Same state layout as createPrimaryButtonColors, but based on PrimaryButtonReverse.
     */
    public static ColorStateList createDisabledButtonColors(Context context) {
        int normalColor = getColor(context, R.color.PrimaryButtonReverse);
        int transparent = getColor(context, android.R.color.transparent);

        // Disabled alpha — 50% of normal color
        int disabledColor = applyAlpha(getColor(context, R.color.PrimaryButtonReverse), 0.5F);

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled },    // enabled
                new int[] { -android.R.attr.state_enabled },   // disabled
                StateSet.WILD_CARD                             // default fallback
        };

        int[] colors = new int[]{
                normalColor,  // enabled
                disabledColor, // disabled
                transparent    // fallback
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Recolors, in place, the children of a container drawable through its constant state. bg must
     * have a DrawableContainerState whose children are GradientDrawables, or the casts throw
     * ClassCastException. Passing -1 for stroke leaves strokes untouched; passing -1 for
     * strokeColor gives the second child color as well.
     */
    public static void applyGradientColors(Context context, Drawable bg, int color, int colorEnd, int stroke, int strokeColor) {
        GradientDrawable s;
        DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) bg.getConstantState();
        // A null constant state leaves the drawable unchanged.
        if (state != null) {
            int count = state.getChildCount();
            Drawable[] children = state.getChildren();
            for (int j = 0; j < count; j++) {
                s = (GradientDrawable) children[j];
                if (s != null) {
                    // The last child gets colorEnd, and earlier children get color, except the
                    // second, which gets strokeColor when one is given. With three children: child
                    // 0 gets color, child 1 gets strokeColor, child 2 gets colorEnd.
                    if (j != count - 1) {
                        if (strokeColor != -1 && j == 1) {
                            s.setColor(getColor(context, strokeColor));
                        } else {
                            s.setColor(getColor(context, color));
                        }
                    } else {
                        s.setColor(getColor(context, colorEnd));
                    }

                    if (stroke != -1) {
                        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                        // The stroke is 1dp converted with the system display density and
                        // truncated, so a density of 3.0 gives 3px and 2.625 gives 2px.
                        int px = (int) (1 * displayMetrics.density);
                        s.setStroke(px, getColor(context, stroke));
                    }
                }
            }
        }
    }

    /**
     * Shorthand for applyGradientColors with no stroke and no separate second-child color.
     */
    public static void applyColors(Context context, Drawable bg, int color, int colorEnd) {
        applyGradientColors(context, bg, color, colorEnd, -1, -1);
    }

    /**
     * Applies the same child rule to containers whose children are ColorDrawables: all but the
     * last get color, and the last gets colorEnd.
     */
    public static void applyColorDrawableColors(Context context, Drawable bg, int color, int colorEnd) {
        ColorDrawable s;
        DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) bg.getConstantState();
        int count = state.getChildCount();
        Drawable[] children = state.getChildren();
        for (int j = 0; j < count; j++) {
            s = (ColorDrawable) children[j];
            if (s != null) {
                if (j != count - 1) {
                    s.setColor(getColor(context, color));
                } else {
                    s.setColor(getColor(context, colorEnd));
                }
            }
        }
    }


    /**
     * Works only when the view's background is a GradientDrawable; any other type throws
     * ClassCastException at the cast. A null background is skipped.
     */
    public static void setViewBackgroundColor(Context context, View view, int colorId) {
        GradientDrawable drawable = (GradientDrawable) view.getBackground();

        if (drawable != null) {
            drawable.setColor(getColor(context, colorId));
        }
    }

    /**
     * The map is stored by reference, so a later reset() clears the very map passed in here.
     */
    public static void setColorMap(Map<Integer, Integer> colorMap) {
        BrandingUtils.colorMap = colorMap;
    }

    /**
     * Resolution order is the override map first, then the app's color resource. In dark mode,
     * AccentText, MenuIcon and WidgetOn are first redirected to PrimaryButton. They then follow
     * the brand's primary button color, or the PrimaryButton resource when the brand sets none.
     */
    public static int getColor(Context context, int id) {
        // In dark mode only the primary button color is taken from the branding
        if (PreferenceUtils.getBoolean("key_dark_mode", false)) {
            if (id == R.color.AccentText || id == R.color.MenuIcon || id == R.color.WidgetOn) {
                id = R.color.PrimaryButton;
            }

            if (id == R.color.PrimaryButton && colorMap.containsKey(id)) {
                return colorMap.get(id);
            }
        } else {
            if (colorMap.containsKey(id)) {
                return colorMap.get(id);
            }
        }

        // Used for every id without an applicable override; an id with no color resource makes
        // this lookup throw.
        return ContextCompat.getColor(context, id);
    }

    /**
     * CellSelectedBackground with its alpha replaced by the cell_selected opacity percentage.
     */
    public static int getCellSelectedColor(Context context) {
        int baseColor = getColor(context, R.color.CellSelectedBackground);
        return withOpacity(context, R.integer.cell_selected, baseColor);
    }

    /**
     * Menu rows use the selected color when focused, pressed or selected. The empty state set is
     * added last because it matches every state and would otherwise hide the specific entries.
     */
    public static StateListDrawable createMenuStateList(Context context) {
        Drawable normal = createLayerRounded(getColor(context, R.color.MenuBackground), 0f);

        Drawable selected = createLayerRounded(
                getCellSelectedColor(context),
                0f
        );

        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_focused}, selected);
        states.addState(new int[]{android.R.attr.state_pressed}, selected);
        states.addState(new int[]{android.R.attr.state_selected}, selected);

        states.addState(new int[]{}, normal);   // default

        return states;
    }

    /**
     * Like getCellSelectedColor, but with the vm_normal opacity percentage.
     */
    public static int getNormalSelectedColor(Context context) {
        int colorCellSelectedBackground = BrandingUtils.getColor(context, R.color.CellSelectedBackground);
        return BrandingUtils.withOpacity(context, R.integer.vm_normal, colorCellSelectedBackground);
    }

    /**
     * Wraps a rectangle in a one-layer LayerDrawable; a radius of 0 gives square corners.
     */
    private static LayerDrawable createLayerRounded(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        shape.setCornerRadius(radius);

        shape.setColor(color);

        return new LayerDrawable(new Drawable[]{shape});

    }

    /**
     * A rounded pill filled with CellSelectedBackground at the vm_selected opacity and outlined in
     * SecondaryBackground. Radius and stroke width come from dimension resources in pixels.
     */
    public static LayerDrawable createSelectedDrawable(Context context) {
        int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.vm_selected_corner_radius);
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.vm_selected_stroke_width);

        // --- The pill background drawable ---
        GradientDrawable pill = new GradientDrawable();
        pill.setShape(GradientDrawable.RECTANGLE);
        pill.setCornerRadius(cornerRadius);
        pill.setColor(withOpacity(context,R.integer.vm_selected, getColor(context, R.color.CellSelectedBackground)));
        pill.setStroke(strokeWidth, getColor(context, R.color.SecondaryBackground));

        // --- Combine into a layer drawable ---
        return new LayerDrawable(new Drawable[]{pill});
    }

    /**
     * Multiplies the existing alpha by factor and rounds, whereas withOpacity replaces the alpha.
     * An opaque color with factor 0.5 gets round(127.5) = 128; alpha 128 with factor 0.3 gets
     * round(38.4) = 38.
     */
    public static int applyAlpha(int color, float factor) {
        int a = Math.round(Color.alpha(color) * factor);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a, r, g, b);
    }

    /**
     * Sets thumb and track tints for three states, matched in order: disabled, then checked, then
     * default. The on colors derive from onColor; the off and disabled colors derive from
     * WidgetOff, read through the application context.
     */
    public static void applySwitchColors(SwitchCompat switchCompat, int onColor) {

        // Generate matching colors for OFF state
        int onTrack = lighten(onColor, 0.7f);
        // onTrack, computed above, moves each channel of onColor 70% of the way toward white. The
        // off thumb moves the off color 90% toward white.
        int offBase = BrandingUtils.getColor(AppUtils.getAppContext(), R.color.WidgetOff);
        int offThumb = lighten(offBase, 0.9f); // lighter version of the off color
        int disabledTrack = lighten(offBase, 0.7f);
        // The disabled thumb is the off thumb at 30% of its alpha.
        int disabledThumb = applyAlpha(offThumb, 0.3f);

        // switch thumb color
        ColorStateList thumbColors = new ColorStateList(
                new int[][]{
                        new int[]{ -android.R.attr.state_enabled },   // disabled
                        new int[]{ android.R.attr.state_checked },    // checked
                        new int[]{}                                   // default
                },
                new int[]{
                        disabledThumb,
                        onColor,
                        offThumb
                }
        );

        // switch track color
        ColorStateList trackColors = new ColorStateList(
                new int[][]{
                        new int[]{ -android.R.attr.state_enabled },   // disabled
                        new int[]{ android.R.attr.state_checked },    // checked
                        new int[]{}                                   // default
                },
                new int[]{
                        disabledTrack,
                        onTrack,
                        offBase
                }
        );

        switchCompat.setThumbTintList(thumbColors);
        switchCompat.setTrackTintList(trackColors);
    }


    /**
     * Moves each RGB channel toward 255 by factor and keeps alpha; the formula reduces to c × (1 −
     * factor) + 255 × factor, truncated. With factor 0.7, a channel of 0 becomes 178 and a channel
     * of 100 becomes 208. A factor of 1 gives white.
     */
    public static int lighten(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        r = (int)((r * (1 - factor) / 255 + factor) * 255);
        g = (int)((g * (1 - factor) / 255 + factor) * 255);
        b = (int)((b * (1 - factor) / 255 + factor) * 255);

        return Color.argb(a, r, g, b);
    }

    /**
     * Both boxes are the primary text color at alpha 20 of 255, so the field is a faint tint of
     * its own text color whether or not it is focused.
     */
    private static StateListDrawable createEditTextBackground(Context context, int radius) {
        StateListDrawable states = new StateListDrawable();

        int textColor = getColor(context, R.color.PrimaryContentText);
        int boxColor = Color.argb(20,  // alpha
                Color.red(textColor),
                Color.green(textColor),
                Color.blue(textColor));

        LayerDrawable focusedBox = createLayerRounded(boxColor, radius);
        LayerDrawable box = createLayerRounded(boxColor, radius);

        states.addState(new int[]{android.R.attr.state_focused}, focusedBox);
        states.addState(new int[]{-android.R.attr.state_focused}, box);
        states.addState(new int[]{android.R.attr.state_pressed}, focusedBox);
        states.addState(new int[]{android.R.attr.enabled}, box);
        states.addState(new int[]{-android.R.attr.enabled}, box);
        states.addState(StateSet.WILD_CARD, box);
        return states;
    }

    /**
     * Looks up branded text by name, then by the current language code, falling back to "en".
     * Returns null when the name is unknown or neither language has an entry. An empty string
     * stored for the current language is returned as is, because only null triggers the fallback.
     */
    public static String getText(Context context, String id) {
        String text = null;
        Map<String, String> map = textMap.get(id);
        if (map != null) {
            String language = AppUtils.getLanguageCode();
            text = map.get(language);

            if(text == null){
                text = map.get("en");
            }
        }
        return text;
    }

    /**
     * Only broadworks_anywhere can be overridden, through the text entry named "BroadWorks
     * Anywhere". Here an empty value counts as missing, so an override that is empty for both the
     * current language and English falls back to the app resource, as every other id does.
     */
    public static String getLocalizedString(Context context, int resourceId) {
        if(resourceId == R.string.broadworks_anywhere) {
            Map<String, String> map = textMap.get("BroadWorks Anywhere");
            if (textMap.containsKey("BroadWorks Anywhere")) {
                String language = AppUtils.getLanguageCode();
                String text = map.get(language);

                if (!TextUtils.isEmpty(text)) return text;

                text = map.get("en");
                if (!TextUtils.isEmpty(text)) return text;
            }
        }

        return context.getResources().getString(resourceId);
    }

    /**
     * Rebuilds the derived branding state from the stored response: colors, texts, the paste
     * preference and the logo path. The maps are built locally and swapped in only once complete.
     * Returns early, keeping the earlier maps, when no response or branding block is set.
     */
    public static void applyBranding(Context context) {
        if (branding == null || branding.getBranding() == null)
            return;

        Map<Integer, Integer> colorMap = new HashMap<>();

        Map<String, Map<String, String>> textMap = new HashMap<>();

        for (DynamicBrandingResponse.Color color : branding.getBranding().getColors()) {
            // Colors are matched to color resources by name. Names with no matching resource (id
            // 0) and colors without a value are dropped. A parsed -1 is opaque white, not "none".
            int resourceId = context.getResources().getIdentifier(color.getName(), "color", context.getPackageName());
            if (resourceId != 0 && !TextUtils.isEmpty(color.getHex())) {
                colorMap.put(resourceId, parseHexColor(color.getHex()));
            }
        }

        // Missing ChatPrimaryText and SecondaryGradient inherit the brand's PrimaryBackground; a
        // value the brand sets explicitly is never overwritten.
        if(colorMap.containsKey(R.color.PrimaryBackground)) {
            if (!colorMap.containsKey(R.color.ChatPrimaryText)) {
                colorMap.put(R.color.ChatPrimaryText, colorMap.get(R.color.PrimaryBackground));
            }

            if (!colorMap.containsKey(R.color.SecondaryGradient)) {
                colorMap.put(R.color.SecondaryGradient, colorMap.get(R.color.PrimaryBackground));
            }
        }

        // AccentText, MenuIcon and WidgetOn likewise default to the brand's PrimaryButton. These
        // are the ids getColor redirects to PrimaryButton in dark mode.
        if(colorMap.containsKey(R.color.PrimaryButton)) {
            if (!colorMap.containsKey(R.color.AccentText)) {
                colorMap.put(R.color.AccentText, colorMap.get(R.color.PrimaryButton));
            }
            if (!colorMap.containsKey(R.color.MenuIcon)) {
                colorMap.put(R.color.MenuIcon, colorMap.get(R.color.PrimaryButton));
            }
            if (!colorMap.containsKey(R.color.WidgetOn)) {
                colorMap.put(R.color.WidgetOn, colorMap.get(R.color.PrimaryButton));
            }
        }

        setColorMap(colorMap);

        // Texts are grouped by name, then by language; a later entry with the same name and
        // language replaces an earlier one.
        for (DynamicBrandingResponse.Text text : branding.getBranding().getText()) {
            Map<String, String> languageTextMap = textMap.get(text.getName());
            if (languageTextMap == null) {
                languageTextMap = new HashMap<>();
                textMap.put(text.getName(), languageTextMap);
            }

            languageTextMap.put(text.getLanguage(), text.getString());
        }

        setTextMap(textMap);

        // A missing images block leaves the path null, so loadLogo and loadInfoPage use the
        // bundled logo.
        String logoPath = null;
        DynamicBrandingResponse.Image image = branding.getBranding().getImages();
        if (image != null)
            logoPath = image.getSrc();

        // The app's boolean resource is passed to the response's accessor, and the resulting value
        // is stored under the secureInputText preference.
        boolean usernameAndPasswordPasteEditActionEnabled = branding.getBranding().isUsernameAndPasswordPasteEditActionEnabled(
                context.getResources().
                        getBoolean(R.bool.usernameAndPasswordPasteEditActionEnabled));


        PreferenceUtils.putBoolean("secureInputText", usernameAndPasswordPasteEditActionEnabled);

        // Done last, because setLogoPath immediately starts loading the logo.
        setLogoPath(logoPath);
    }

    public static void setTextMap(Map<String, Map<String, String>> textMap) {
        BrandingUtils.textMap = textMap;
    }

    /**
     * Turns "#RRGGBB" or "#AARRGGBB" into an ARGB int. The leading character is dropped; six
     * digits get an opaque alpha added, while longer strings carry their own. "#336699" gives
     * 0xFF000000 + 0x336699 = 0xFF336699, and "#80336699" keeps its parsed value 0x80336699. Empty
     * input returns -1.
     */
    private static int parseHexColor(String hex) {
        if (!TextUtils.isEmpty(hex)) {
            String color = hex.substring(1);
            int alpha = color.length() > 6 ? 0x00000000 : 0XFF000000;
            // Parsed as long so that colors with a high alpha byte do not overflow
            int rgb = (int) Long.parseLong(color, 16);
            return alpha + rgb;
        }

        return -1;
    }

    /**
     * Posts the load to the main thread and returns at once; the image is set later, when Glide
     * delivers it.
     */
    public static void downloadLogo(@NonNull Context context, @NonNull final String fileName, final
    ImageView imageView, final int id) {
        new Handler(Looper.getMainLooper()).post(() ->
                downloadLogoImage(context, fileName, imageView, id, null));
    }

    /**
     * Fetches the logo for the device's density bucket with Glide. It shows the logo in imageView
     * when one is given and saves it as a PNG under the cache images directory for later loadLogo
     * calls. onDownloaded runs after the file write ends, or after the failure fallback has been
     * started.
     */
    public static void downloadLogoImage(@NonNull Context context, @NonNull final String fileName, final ImageView imageView, final int id, final Runnable onDownloaded) {
        SimpleTarget<BitmapDrawable> target = new SimpleTarget<BitmapDrawable>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                AppLog.d(TAG, "onLoadFailed: Glide error");
                // A missing dark mode logo falls back to the regular logo
                if (fileName.contains("darkmode")) {
                    // The dark logo is missing, so the regular logo name is tried from cache or by
                    // download. If that retry fails, it sets the bundled drawable, since its name
                    // lacks "darkmode".
                    loadImageFile(context, imageView, id, "logo-top");
                }else{
                    if (imageView != null)
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, id));
                }

                if (onDownloaded != null) onDownloaded.run();
            }


            @Override
            public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                AppLog.info(TAG, "onResource ready");
                final Bitmap bitmap = resource.getBitmap();
                //if imageView is not null, image will be set to it
                if (imageView != null)
                    imageView.setImageBitmap(bitmap);

                // A Handler created without a Looper binds to the thread running this callback.
                // onDownloaded is therefore posted back there instead of running on the writer
                // thread.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File iconsDir = new File(cacheDir, imagesDir);
                        File mypath = new File(iconsDir, fileName);
                        // The old file is removed before writing. The quality of 100 has no effect
                        // for PNG, which is lossless.
                        if (mypath.exists()) mypath.delete();
                        try (FileOutputStream fos = new FileOutputStream(mypath)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                        } catch (Exception e) {
                            AppLog.e(TAG, e.getMessage(), e);
                        } finally {
                            // This runs in finally, so callers are notified even when writing the
                            // file fails.
                            if (onDownloaded != null) {
                                handler.post(onDownloaded);
                            }
                        }
                    }
                }).start();
            }
        };

        // logoPath is a plain prefix and must end with its own separator. For "logo-top" at
        // density 2.0, the path ends in "logo-top-xhdpi.png?timestamp" plus the current
        // milliseconds, so every request uses a distinct URL.
        String glideLoadPath = logoPath + fileName + "-" + BrandingUtils.getDensityBucket(context) + ".png?timestamp" + System.currentTimeMillis();

        AppLog.info(TAG, "Downloading logo image " + glideLoadPath);
        try {
            Glide.with(context).as(BitmapDrawable.class).load(glideLoadPath).into(target);
        } catch (Exception e) { // Activity can be destroyed so exception will occur
            AppLog.info(TAG, "Glide Exception(Activity might be destroyed)");
            AppLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Shows the logo for id from the cache directory and downloads it when it is not cached. A
     * null imageView only fills the cache, which is how setLogoPath prefetches.
     */
    public static void loadLogo(Context context, ImageView imageView, int id) {
        if (cacheDir == null)
            cacheDir = AppUtils.getCacheDirPath();
        // Makes sure the images directory exists before any file there is read or written.
        AppUtils.createDirectory(cacheDir, imagesDir);

        // Without a branded logo there is nothing to fetch (the URL would start with "null").
        if (TextUtils.isEmpty(logoPath)) {
            if (imageView != null)
                imageView.setImageDrawable(ContextCompat.getDrawable(context, id));
            return;
        }
        // Only logo_top has a file name; for other ids the bundled drawable is shown.
        String fileName = getLogoFileName(id);
        if (fileName == null && imageView != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, id));
            return;
        }
        File iconsDir = new File(cacheDir, imagesDir);
        File local = new File(iconsDir, fileName);
        // A cached file is used as long as it exists and decodes, so only clearCachedLogos,
        // deleteCachedImage or a broken file force a new download.
        if (local.exists()) {
            try {
                final Bitmap bitmap = BitmapFactory.decodeFile(local.getAbsolutePath());
                if (bitmap != null) {
                    if (imageView != null)
                        imageView.setImageBitmap(bitmap);
                    return;
                }
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage(), e);
            }
        }

        // If the file is missing or does not decode, it is fetched; the image view keeps whatever
        // it showed until Glide delivers.
        downloadLogo(context, fileName, imageView, id);
    }

    /**
     * Shows a cached file by name, or downloads it under that name when it is absent. It relies on
     * the static cacheDir having been set already, for example by loadLogo.
     */
    public static void loadImageFile(final Context context, final ImageView imageView, final int id, final String fileName) {
        File iconsDir = new File(cacheDir, imagesDir);
        File local = new File(iconsDir, fileName);
        if (local.exists()) {
            try {
                final Bitmap bitmap = BitmapFactory.decodeFile(local.getAbsolutePath());
                if (imageView != null)
                    imageView.setImageBitmap(bitmap);
                return;
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage(), e);
            }
        }

        downloadLogo(context, fileName, imageView, id);
    }

    /**
     * Deletes both the regular and the dark mode logo, so the next loadLogo downloads fresh
     * copies.
     */
    public static void clearCachedLogos(Context context) {
        if (cacheDir == null)
            cacheDir = AppUtils.getCacheDirPath();

        int[] icons = new int[]{R.drawable.logo_top};

        for (int id : icons) {
            if (id == R.drawable.logo_top) {
                deleteCachedImage("logo-top");  //default logo
                deleteCachedImage("darkmode-logo-top");
            }
        }
    }

    /**
     * A null name or a missing file is ignored, and the result of delete() is not checked.
     */
    public static void deleteCachedImage(String fileName) {
        File imagesDir = new File(cacheDir, BrandingUtils.imagesDir);
        if (fileName != null) {
            File local = new File(imagesDir, fileName);
            if (local.exists()) {
                local.delete();
            }
        }
    }


    /**
     * Maps a drawable id to its cache and download base name: logo_top becomes "darkmode-logo-top"
     * in dark mode and "logo-top" otherwise. Any other id yields null.
     */
    public static String getLogoFileName(int id) {
        final String fileName;

        if (id == R.drawable.logo_top) {
            if (PreferenceUtils.getBoolean("key_dark_mode", false)) {
                //if Dark Mode is enabled
                fileName = "darkmode-logo-top";
            }else{
                fileName = "logo-top";
            }
        } else {
            fileName = null;
        }

        return fileName;
    }

    public static void setLogoPath(String logoPath) {
        BrandingUtils.logoPath = logoPath;
        // Storing the path triggers loadLogo with no view, which downloads the matching logo into
        // the cache if it is not there yet. With a null or empty path, the call only creates the
        // images directory.
        BrandingUtils.loadLogo(AppUtils.getAppContext(), null, R.drawable.logo_top);
    }

    /**
     * A stored branding response takes precedence; without one, the value last saved in
     * preferences under uAction is used.
     */
    public static String getActionsPath() {
        return branding == null ? PreferenceUtils.getString("uAction", null) : branding.getXsiActionsPath();
    }

    /**
     * A stored branding response takes precedence; without one, the value saved under uServerAdd
     * is used.
     */
    public static String getServerAddress() {
        return branding == null ? PreferenceUtils.getString("uServerAdd", null) : branding.getXsiEndpointUrl();
    }

    /**
     * Tints the drawable currently set on the view, passing the color resource id on to AppUtils.
     */
    public static void tintImage(ImageView imageView, @ColorRes int colorId) {
        AppUtils.tintDrawable(imageView.getDrawable(), colorId);
    }


    /**
     * Clears the color overrides and the logo path, so getColor falls back to resources and
     * loadLogo to the bundled drawable. The text map and the stored response are kept.
     */
    public static void reset() {
        if (colorMap != null)
            colorMap.clear();
        logoPath = null;
    }


    /**
     * Thresholds are checked from the top down, so each density lands in the highest bucket it
     * reaches: 2.625 gives xhdpi, 3.5 gives xxhdpi and 0.75 gives ldpi.
     */
    public static String getDensityBucket(Context context) {

        double density = context.getResources().getDisplayMetrics().density;

        if (density >= 4.0) {
            return "xxxhdpi";
        } else if (density >= 3.0) {
            return "xxhdpi";
        } else if (density >= 2.0) {
            return "xhdpi";
        } else if (density >= 1.5) {
            return "hdpi";
        } else if (density >= 1.0) {
            return "mdpi";
        } else {
            return "ldpi";
        }
    }

    /**
     * Reads the whole raw resource into a string decoded with the platform default charset.
     */
    public static String readRawResource(int resId, Context context) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        if (inputStream != null) {
            return new String(AppUtils.readBytes(inputStream));
        } else {
            return null;
        }
    }
}
