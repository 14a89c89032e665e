/*
 * Shows a list of labelled numbers in rows of select_number_item, each with its label and its
 * number in the branded text colour. A tap calls OnNumberSelectedListener with that row's item.
 */
package org.belrito.iris.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.momentum.mobility.connect.and.R;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.SelectNumberListItem;
import org.belrito.iris.util.BrandingUtils;

/**
 * Lists the numbers of the select-number dialog; a tap reports the number to the listener.
 */
public class SelectNumberAdapter extends RecyclerView.Adapter<SelectNumberAdapter.ViewHolder> {
    private final Context context;
    private final List<SelectNumberListItem> numbers;
    private final OnNumberSelectedListener listener;

    public interface OnNumberSelectedListener {
        void onNumberSelected(SelectNumberListItem numDetail);
    }

    /**
     * A null list shows no rows.
     */
    public SelectNumberAdapter(Context context, List<SelectNumberListItem> numbers, OnNumberSelectedListener listener) {
        this.context = context;
        // Replacing null with an empty list spares getItemCount and onBindViewHolder any null
        // checks. A list that is passed in is kept as it is, so changes the caller makes to it
        // appear after a notify.
        this.numbers = numbers != null ? numbers : new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, so rows take that
        // context's theme; the parent supplies only the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.select_number_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SelectNumberListItem item = numbers.get(position);
        holder.labelView.setText(item.getLabel());
        holder.numberView.setText(item.getNumber());
        holder.numberView.setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
        // The lambda captures the item bound to this row, so the listener gets that item; the
        // listener must not be null, or the tap throws.
        holder.itemView.setOnClickListener(v -> listener.onNumberSelected(item));
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;
        final TextView numberView;

        ViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.number_label);
            numberView = itemView.findViewById(R.id.number);
        }
    }
}
