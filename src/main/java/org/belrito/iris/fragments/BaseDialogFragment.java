package org.belrito.iris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.momentum.mobility.connect.and.R;

import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

/**
 * Full-screen dialog with a toolbar above the content its subclass creates. A subclass whose
 * content brings its own toolbar hands it to setupToolbar, and the frame's toolbar is hidden.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Toolbar toolbar;
    protected View toolbarShadow;
    private TextView toolbarAction;
    private ViewGroup contentFrame;

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View frame = inflater.inflate(R.layout.fragment_base_dialog, container, false);
        toolbar = frame.findViewById(R.id.dialog_tool_bar);
        toolbar.setBackgroundColor(BrandingUtils.getColor(getSafeContext(), R.color.PrimaryBackground));
        toolbar.setTitleTextColor(BrandingUtils.getColor(getSafeContext(), R.color.PrimaryText));
        toolbarAction = frame.findViewById(R.id.toolbar_action);
        toolbarShadow = frame.findViewById(R.id.toolbar_shadow);
        contentFrame = frame.findViewById(R.id.dialog_content);
        View content = onCreateContentView(inflater, contentFrame, savedInstanceState);
        if (content != null) {
            contentFrame.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return frame;
    }

    /**
     * Makes the content's own toolbar the one the toolbar setters act on.
     */
    public void setupToolbar(Toolbar contentToolbar) {
        if (contentToolbar != null && contentToolbar != toolbar) {
            toolbar.setVisibility(View.GONE);
            toolbar = contentToolbar;
        }
    }

    /**
     * The navigation icon closes the dialog.
     */
    public void setNavigationIcon(int iconResId) {
        toolbar.setNavigationIcon(iconResId);
        toolbar.setNavigationOnClickListener(v -> dismiss());
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setToolbarActionVisibility(int visibility) {
        toolbarAction.setVisibility(visibility);
    }

    public void setContentBackgroundColor(int colorResId) {
        contentFrame.setBackgroundColor(BrandingUtils.getColor(getSafeContext(), colorResId));
    }

    /**
     * The fragment's context while it is attached, else the application's.
     */
    public Context getSafeContext() {
        Context context = getContext();
        return context != null ? context : AppUtils.getAppContext();
    }
}
