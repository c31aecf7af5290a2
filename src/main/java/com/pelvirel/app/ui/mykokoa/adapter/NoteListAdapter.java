/*
 * Shows a list of NoteDetailItemDao entries, each as one line of text describing a question, and
 * reports row taps through a listener. onCreateViewHolder inflates the layout id passed to the
 * constructor, and the ViewHolder finds its two views once. onBindViewHolder builds the line from
 * the list entry at the bound position. The list is stored by reference, so later changes to it
 * show up in the adapter.
 */
package com.pelvirel.app.ui.mykokoa.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.NoteDetailItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class NoteListAdapter extends RecyclerView.Adapter {
    private Context _context;
    private LayoutInflater _inflater;
    private ArrayList<NoteDetailItemDao> _list;
    private int _layout;

    public NoteListAdapter(Context context, ArrayList<NoteDetailItemDao> list, int layout) {
        this._context = context;
        this._list = list;
        this._layout = layout;
        _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder_, final int position) {
        if(position >= _list.size()){
            return;
        }
        ViewHolder holder = (ViewHolder)holder_;
        holder.ll_item.setOnClickListener(v->{
            if(mSelectListItemListener != null){
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });
        NoteDetailItemDao item = _list.get(position);
        // The line joins four parts with single spaces: text_topik_title, the domain as it is,
        // turn formatted into text_topik_6, and qnum formatted into text_topik_17. Both numbers
        // are converted to strings first, so the format strings receive values such as "3" and
        // "12".
        String typeStr = _context.getString(R.string.text_topik_title) + " " + item.domain + " " +
                _context.getString(R.string.text_topik_6,String.valueOf(item.turn))+" " +
                _context.getString(R.string.text_topik_17,String.valueOf(item.qnum));
        holder.tv_type.setText(typeStr);
    }

    /**
     * Set by the caller to receive row taps. It may stay null.
     */
    public SelectListItemListener mSelectListItemListener;

    @Override
    public int getItemCount() {
        return _list.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = _inflater.inflate(_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int index){
        return super.getItemId(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_type;
        public LinearLayout ll_item;

        public ViewHolder(View convertView) {
            super(convertView);
            this.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            this.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
        }
    }
}
