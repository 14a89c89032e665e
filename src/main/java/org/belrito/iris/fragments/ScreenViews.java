/*
 * Static helpers that fill and colour the views of settings-style screens through the branding
 * utilities. showTitle paints the root and its title, bindRow fills one included row, and
 * applyBranding walks a view tree and colours each widget by its kind. They hold no state and read
 * colours from the view's own context, so after inflation they can be called in any order.
 */
package org.belrito.iris.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.util.BrandingUtils;

/**
 * View helpers the call and settings screens share: the branded screen title at the top of a
 * screen, the settings rows (title, summary, tap) and the branded colours of their widgets.
 */
final class ScreenViews {

    /**
     * Not meant to be created; every member is static.
     */
    private ScreenViews() {
    }

    /**
     * Shows the title in the screen's screen_title view, in the branding's words and colours, and
     * gives the screen the branded background.
     */
    static void showTitle(View root, int titleRes) {
        Context context = root.getContext();
        root.setBackgroundColor(BrandingUtils.getColor(context, R.color.ContentBackground));
        TextView title = root.findViewById(R.id.screen_title);
        // A layout without screen_title still gets the background; only the title step is skipped.
        if (title != null) {
            title.setText(BrandingUtils.getLocalizedString(context, titleRes));
            title.setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
        }
    }

    /**
     * Fills a settings_row included under rowId: its title, its summary (hidden when empty) and
     * what a tap does.
     */
    static void bindRow(View root, int rowId, CharSequence title, CharSequence summary, View.OnClickListener click) {
        Context context = root.getContext();
        View row = root.findViewById(rowId);
        // Unlike showTitle, nothing here checks for a missing view: rowId must name an included
        // settings_row that holds row_title and row_summary.
        TextView titleView = row.findViewById(R.id.row_title);
        titleView.setText(title);
        titleView.setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
        TextView summaryView = row.findViewById(R.id.row_summary);
        summaryView.setText(summary);
        summaryView.setTextColor(BrandingUtils.getColor(context, R.color.SecondaryContentText));
        // Visibility is set both ways, so binding the same row again with a non-empty summary
        // brings the summary back.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        row.setOnClickListener(click);
    }

    /**
     * Gives the switches, buttons and texts under the view the branded colours.
     */
    static void applyBranding(View view) {
        Context context = view.getContext();
        // Order matters: SwitchCompat is a CompoundButton and CompoundButton is a Button, so the
        // most specific type is tested first, which gives switches their widget colours.
        if (view instanceof SwitchCompat) {
            ((SwitchCompat) view).setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
            BrandingUtils.applySwitchColors((SwitchCompat) view, BrandingUtils.getColor(context, R.color.WidgetOn));
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
        } else if (view instanceof Button) {
            ((Button) view).setTextColor(BrandingUtils.getColor(context, R.color.PrimaryButton));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyBranding(group.getChildAt(i));
            }
        }
    }
}
