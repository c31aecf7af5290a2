/*
 * Lists reading theme entries in a RecyclerView, with one title per row rendered from HTML. The
 * adapter inflates the layout given at construction and keeps the caller's list by reference. A
 * tap on a row sends its index in string form to the public listener.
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
import com.pelvirel.app.base.dao.ReadingThemeListDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.utils.CommonUtils;

import java.util.ArrayList;

public class WritingLevelQuestionListAdapter extends RecyclerView.Adapter {

    /**
     * The list holds ReadingThemeListDao items and is shared with the caller by reference.
     */
    private ArrayList<ReadingThemeListDao> _list;
    private Context _context;

    private LayoutInflater _inflater;
    private int _layout;

    public SelectListItemListener mSelectListItemListener;

    public WritingLevelQuestionListAdapter(Context context, ArrayList<ReadingThemeListDao> list, int layout) {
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
        // A position past the end of the list returns early, leaving the row unbound.
        if (position >= _list.size()) {
            return;
        }

        ViewHolder holder = (ViewHolder) viewHolder;

        // The listener is checked only when the tap happens, so it can be assigned after binding.
        holder.ll_item.setOnClickListener(view -> {
            if (mSelectListItemListener != null) {
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });

        ReadingThemeListDao dao = _list.get(position);

        // read_title is passed through CommonUtils.fromHtml, so markup in the title is rendered as
        // styled text.
        holder.tv_type.setText(CommonUtils.fromHtml(dao.read_title));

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
        public View margin_bottom;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            margin_bottom = itemView.findViewById(R.id.margin_bottom);

        }

    }
}
