/*
 * Shows text-only quiz answer choices. Each row mirrors the item's `isSelected` on both its
 * container and its text, and reports its position, as a String, to the public
 * `mSelectListItemListener` on every click.
 */
package com.pelvirel.app.ui.learning.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.BasicEduAnswerItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class Quiz_B_ListAdapter extends RecyclerView.Adapter {
    public SelectListItemListener mSelectListItemListener;

    private Context _context;
    private ArrayList<BasicEduAnswerItemDao> _list;
    private LayoutInflater _inflater;
    private int _layout;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public TextView tv_example;

        public ViewHolder(View v) {
            super(v);

            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            tv_example = (TextView) v.findViewById(R.id.tv_example);
        }
    }

    public Quiz_B_ListAdapter(Context context, ArrayList<BasicEduAnswerItemDao> list,
                                int layout) {
        this._context = context;
        this._list = list;
        this._layout = layout;
        this._inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = _inflater.inflate(_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A position past the end leaves the holder as it was.
        if(position >= _list.size()) return;

        ViewHolder viewHolder = (ViewHolder) holder;

        BasicEduAnswerItemDao item = _list.get(position);

        // Unlike the picture quiz adapter, an already selected row still reports clicks; deciding
        // what a repeat click means is left to the listener.
        viewHolder.ll_item.setOnClickListener(view -> {
            if(mSelectListItemListener != null) {
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });

        // Both the container and the text get the state, so each view's selector can show the
        // choice; it is set on every bind because holders are reused.
        viewHolder.ll_item.setSelected(item.isSelected);
        viewHolder.tv_example.setSelected(item.isSelected);
        viewHolder.tv_example.setText(item.anwerStr);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

}
