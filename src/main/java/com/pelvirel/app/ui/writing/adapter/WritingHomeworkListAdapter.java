/*
 * Shows homework entries as RecyclerView rows, each with a title, a date and a submission status.
 * Rows are inflated from the layout id given at construction. The adapter keeps the caller's list
 * by reference and reads it on every bind. A tap on a row reaches the public listener as the row
 * index in string form, which the listener can use to look up the same list.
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
import com.pelvirel.app.base.dao.WritingHomeworkDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.utils.CommonUtils;

import java.util.ArrayList;

public class WritingHomeworkListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and shared with the caller, so the indices handed to the listener point
     * into this same list.
     */
    private ArrayList<WritingHomeworkDao> _list;
    private LayoutInflater _inflater;
    private int _layout;
    private Context _context;

    public SelectListItemListener mSelectListItemListener;

    public WritingHomeworkListAdapter(Context context, ArrayList<WritingHomeworkDao> list, int layout) {
        _context = context;
        _list = list;
        this._layout = layout;

        // Fetched once here and reused by every onCreateViewHolder call.
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the layout
        // params still come from viewGroup.
        View view = _inflater.inflate(_layout, viewGroup , false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // A position at or past the end of the list returns early and leaves the row bound as it
        // was.
        if (position >= _list.size()) {
            return;
        }

        ViewHolder holder = (ViewHolder) viewHolder;

        // The listener is read when the tap happens, so it can be set after binding; while it is
        // null, taps do nothing.
        holder.ll_item.setOnClickListener(view -> {
            if (mSelectListItemListener != null) {
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });

        WritingHomeworkDao dao = _list.get(position);

        // The title may carry HTML markup, which is rendered through CommonUtils.fromHtml rather
        // than shown as raw text.
        holder.tv_subject.setText(CommonUtils.fromHtml(dao.homework_title));
        try {
            // Keeps only the text before the first space, so "A B" shows "A". A null start_date
            // throws here, the catch logs it, and the row keeps its previous date text.
            holder.tv_date.setText(dao.start_date.split(" ")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // States 2 and 3 share one label. Any other value sets no text, so tv_submit keeps
        // whatever it last showed.
        if (dao.homework_state == 0) {
            holder.tv_submit.setText(R.string.text_writing_16);
        }
        else if (dao.homework_state == 1) {
            holder.tv_submit.setText(R.string.text_writing_15);
        }
        else if (dao.homework_state == 2 || dao.homework_state == 3) {
            holder.tv_submit.setText(R.string.text_writing_17);
        }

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
        public TextView tv_subject;
        public TextView tv_date;
        public TextView tv_submit;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_subject = (TextView) itemView.findViewById(R.id.tv_subject);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_submit = (TextView) itemView.findViewById(R.id.tv_submit);

        }

    }
}
