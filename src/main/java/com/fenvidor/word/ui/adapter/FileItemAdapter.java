/*
 * RecyclerView adapter for the user's stored files. It keeps its own copy of the list and inflates
 * a row or grid layout depending on the chosen type. Each item shows its name and creation time.
 * Taps on the item and on its more button go to the single listener passed in at construction.
 */
package com.fenvidor.word.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.network.data.entity.WpsFileModel;
import com.fenvidor.word.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The user's files as rows (type 0) or grid cells (type 1): name, time and a more button. */
public class FileItemAdapter extends RecyclerView.Adapter<FileItemAdapter.Holder> {

    /**
     * onSelect fires for a tap on the whole item; onItemoMoreClickListener fires for the more
     * button and also gets that button's view.
     */
    public interface ItemOnSelectListener {
        void onSelect(int position, WpsFileModel m);

        void onItemoMoreClickListener(int position, WpsFileModel m, View v);
    }

    private final Context context;
    private final ItemOnSelectListener listener;
    /**
     * Owned by the adapter and changed only through setData, so outside lists never change what is
     * shown.
     */
    private final List<WpsFileModel> data = new ArrayList<>();
    /**
     * 1 picks the grid layout; 0, the default, and any other value pick the row layout.
     */
    private int type;

    public FileItemAdapter(Context context, ItemOnSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Doesn't refresh the list, so a call to setData or a notify call is needed before existing
     * items switch layout.
     */
    public void setType(int type) {
        this.type = type;
    }

    /** Copies the list, so callers may keep changing their own. */
    public void setData(List<WpsFileModel> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so all items switch layout together.
        return type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_file_grid : R.layout.item_file_row;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        WpsFileModel m = data.get(position);
        h.name.setText(m.getName());
        long t = m.getCreateTime();
        // For example, 1700000000 is below the threshold and becomes 1700000000000 ms, while a
        // value already in milliseconds is left as it is.
        if (t < 100000000000L) t *= 1000; // seconds -> milliseconds
        h.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t)));
        // Captures the bound position; setData's full refresh rebinds every item, which keeps it
        // matching data.
        h.itemView.setOnClickListener(v -> listener.onSelect(position, m));
        h.more.setOnClickListener(v -> listener.onItemoMoreClickListener(position, m, v));
    }

    /**
     * Both layouts must provide tv_name, tv_time and tv_more, since the same holder reads them for
     * either view type.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, time;
        final View more;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            time = v.findViewById(R.id.tv_time);
            more = v.findViewById(R.id.tv_more);
        }
    }
}
