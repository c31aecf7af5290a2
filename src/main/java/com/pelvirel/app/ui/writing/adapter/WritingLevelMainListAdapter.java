/*
 * Lists writing level themes in a RecyclerView, showing each theme's name and its English name.
 * Taps go to the public listener as the row index in string form. The first row and the last row
 * show spacer views, which pad the top and the bottom of the list.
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
import com.pelvirel.app.base.dao.WritingLevelThemeDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class WritingLevelMainListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and shared with the caller, so the listener's index strings point into
     * this same list.
     */
    private ArrayList<WritingLevelThemeDao> _list;
    private Context _context;

    private LayoutInflater _inflater;
    private int _layout;

    public SelectListItemListener mSelectListItemListener;

    public WritingLevelMainListAdapter(Context context, ArrayList<WritingLevelThemeDao> list, int layout) {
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

        // The listener is read when the tap happens, so a listener set after binding still gets
        // the tap; a null listener ignores it.
        holder.ll_item.setOnClickListener(view -> {
            if (mSelectListItemListener != null) {
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });

        WritingLevelThemeDao dao = _list.get(position);

        holder.tv_type.setText(dao.theme_name);
        // The second text view shows theme_name_eng rather than a description field.
        holder.tv_desc.setText(dao.theme_name_eng);

        // Both branches set visibility because rows are recycled, and a spacer shown for one
        // position must be hidden again when the row is reused. With a one-item list, position 0
        // is both first and last, so both spacers show.
        if (position == _list.size()-1) {
            holder.margin_bottom.setVisibility(View.VISIBLE);
        }
        else {
            holder.margin_bottom.setVisibility(View.GONE);
        }

        // The top spacer shows only for position 0, which pads the head of the list.
        if (position == 0) {
            holder.margin_top.setVisibility(View.VISIBLE);
        }
        else {
            holder.margin_top.setVisibility(View.GONE);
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
        public TextView tv_type;
        public TextView tv_desc;
        public View margin_top;
        public View margin_bottom;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            margin_top = itemView.findViewById(R.id.margin_top);
            margin_bottom = itemView.findViewById(R.id.margin_bottom);

        }

    }
}
