/*
 * Shows the long-press popup's options as a list with one label per row. Clicking a row passes its
 * holder and position to the ItemBinder, which chooses the action from that position. The options
 * list is read when rows are bound and counted, so it must not change without the adapter being
 * notified.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.moon.tools.player.R;

import java.util.List;

/** The rows of a long-press popup: one label each; a click hands the row to the ItemBinder. */
public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.PopupViewHolder> {

    public final Context context;
    public final List<String> options;
    public final ItemBinder itemBinder;

    public PopupListAdapter(Context context, List<String> options, ItemBinder itemBinder) {
        this.context = context;
        this.options = options;
        this.itemBinder = itemBinder;
    }

    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is inflated from item_popup; PopupViewHolder expects a text_popup_item view in
        // it.
        return new PopupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PopupViewHolder holder, int position) {
        holder.label.setText(options.get(position));
        // The position is captured when the row is bound. It is correct because the option list is
        // not reordered while the popup is open.
        holder.itemView.setOnClickListener(v -> itemBinder.onBindItem(holder, position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /** Called with the row that was clicked. */
    public interface ItemBinder {
        /**
         * Despite its name, this is only called on a click, not when a row is bound.
         */
        void onBindItem(PopupViewHolder holder, int position);
    }

    public static class PopupViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public PopupViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.text_popup_item);
        }
    }
}
