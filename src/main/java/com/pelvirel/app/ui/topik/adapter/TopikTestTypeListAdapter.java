/*
 * Lists test rounds, one row per item. Each row shows the item's turn value formatted through a
 * string resource, with its description hidden. A row tap reports its position as a string to
 * mSelectListItemListener. The caller supplies a row layout that has the ids the ViewHolder looks
 * up.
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
import com.pelvirel.app.base.dao.TopikTestTypeListItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class TopikTestTypeListAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by the owner after construction; while it is null, row taps are ignored.
     */
    public SelectListItemListener mSelectListItemListener;

    private Context _context;
    /**
     * Held by reference, so the owner must notify the adapter after changing it.
     */
    private ArrayList<TopikTestTypeListItemDao> _list;
    private LayoutInflater _inflater;
    private int _layout;

    public TopikTestTypeListAdapter(Context context, ArrayList<TopikTestTypeListItemDao> list, int layout) {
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

        // Positions past the end of the list bind nothing, so the holder keeps its old content.
        if (position >= _list.size()) return;

        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.ll_item.setOnClickListener(view -> {
            // The position is captured at bind time and sent as text, for example "2" for the
            // third row.
            if (mSelectListItemListener != null) mSelectListItemListener.onSelectItem(String.valueOf(position));
        });

        TopikTestTypeListItemDao dao = _list.get(position);
        // Formats turn into the text_topik_23 string, and hides the description on every row
        // because this list has none.
        viewHolder.tv_type.setText(_context.getString(R.string.text_topik_23, dao.turn));
        viewHolder.tv_desc.setVisibility(View.GONE);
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
     * Caches the three child views once per inflated row; the casts require matching view types in
     * the supplied layout.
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
