/*
 * Lists question types, one row per item, showing its caption and English caption. A row tap
 * reports the position as a string to mSelectListItemListener. The row layout comes from the
 * caller and must contain the ids the ViewHolder looks up.
 */
package com.pelvirel.app.ui.topik.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.TopikTypeListItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class TopikTypeListAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by the owner after construction; while it is null, row taps are ignored.
     */
    public SelectListItemListener mSelectListItemListener;

    private Context _context;
    /**
     * Held by reference, so the owner must notify the adapter after changing it.
     */
    private ArrayList<TopikTypeListItemDao> _list;
    private LayoutInflater _inflater;
    private int _layout;

    public TopikTypeListAdapter(Context context, ArrayList<TopikTypeListItemDao> list, int layout) {
        _context = context;
        _list = list;
        _layout = layout;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = _inflater.inflate(_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Positions past the end of the list bind nothing, leaving the holder as it was.
        if (position >= _list.size()) return;

        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.ll_item.setOnClickListener(view -> {
            // Sends the position captured at bind time, for example "0" for the first row.
            if (mSelectListItemListener != null) mSelectListItemListener.onSelectItem(String.valueOf(position));
        });

        TopikTypeListItemDao dao = _list.get(position);

        // The caption goes in the main text and the English caption in the description.
        viewHolder.tv_type.setText(dao.type_caption);
        viewHolder.tv_desc.setText(dao.type_caption_eng);

    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Caches the three child views once per inflated row; the casts require those view types in
     * the caller's layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public TextView tv_type;
        public TextView tv_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
