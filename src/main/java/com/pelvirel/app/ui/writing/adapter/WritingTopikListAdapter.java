/*
 * Lists past writing exam entries in a RecyclerView, one row per round and question number. Each
 * value is put into a format string resource taken from the stored context. Taps go to the public
 * listener as the row index in string form. The caller's list is kept by reference and read on
 * each bind.
 */
package com.pelvirel.app.ui.writing.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.TopikWritingListDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class WritingTopikListAdapter extends RecyclerView.Adapter {

    private ArrayList<TopikWritingListDao> _list;
    /**
     * Used both to get the inflater and to resolve the format strings during binding.
     */
    private Context _context;

    private LayoutInflater _inflater;
    private int _layout;

    public SelectListItemListener mSelectListItemListener;

    public WritingTopikListAdapter(Context context, ArrayList<TopikWritingListDao> list, int layout) {
        _context = context;
        _list = list;
        this._layout = layout;

        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = _inflater.inflate(_layout, viewGroup , false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // A position past the end of the list returns early and binds nothing.
        if (position >= _list.size()) {
            return;
        }

        ViewHolder holder = (ViewHolder) viewHolder;

        // The listener is read when the tap happens; a null listener makes taps do nothing.
        holder.ll_item.setOnClickListener(view -> {
            if (mSelectListItemListener != null) {
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });

        TopikWritingListDao dao = _list.get(position);

        // getString with a format argument fills dao.turn into text_writing_20, so the wording
        // stays in resources and only the number comes from the data.
        holder.tv_turn.setText(_context.getString(R.string.text_writing_20, dao.turn));
        holder.tv_qnum.setText(_context.getString(R.string.text_writing_21, dao.qnum));

    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_item;
        public TextView tv_turn;
        public TextView tv_qnum;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_turn = (TextView) itemView.findViewById(R.id.tv_turn);
            tv_qnum = (TextView) itemView.findViewById(R.id.tv_qnum);

        }

    }
}
