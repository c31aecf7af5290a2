/*
 * Shows a flat RecyclerView list of reading titles, inflating each row from the layout id given to
 * the constructor. Each entry's read_title is rendered as HTML-formatted text. A tap on a row is
 * passed to the public listener as the row position in string form, for example "3" for the fourth
 * row.
 */
package com.pelvirel.app.ui.reading.adapter;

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

public class ReadingThemeListAdapter extends RecyclerView.Adapter
{
    private Context _context; //컨텍스트
    private LayoutInflater _inflater;
    private ArrayList<ReadingThemeListDao> _list; //데이터 리스트
    private int _layout;

    public SelectListItemListener mSelectListItemListener;

    /**
     * Instantiates a new reading theme list adapter.
     *
     * @param context   the context
     * @param list      the list
     * @param layout_id the item layout
     */
    public ReadingThemeListAdapter(Context context, ArrayList<ReadingThemeListDao> list, int layout_id)
    {
        this._context = context;
        this._list = list;
        // The caller picks the row layout, and it must contain views with ids ll_item and tv_type,
        // since binding dereferences both.
        this._layout= layout_id;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = _inflater.inflate(_layout, viewGroup, false);

        return new ReadingThemeListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder _holder, int position)
    {
        // A position at or past the end of the list leaves the row unbound rather than letting the
        // list lookup throw.
        if(position >= _list.size())
            return;

        ViewHolder holder = (ViewHolder) _holder;

        // The listener is read when the tap happens, not at bind time, so a listener set after
        // binding still gets clicks; with none set the tap does nothing.
        holder.ll_item.setOnClickListener(v ->
        {
            if (mSelectListItemListener != null)
                mSelectListItemListener.onSelectItem(String.valueOf(position));
        });

        ReadingThemeListDao dao= _list.get(position);

        // read_title goes through CommonUtils.fromHtml, so markup in the title is rendered instead
        // of shown as raw text.
        holder.tv_type.setText(CommonUtils.fromHtml(dao.read_title));
    }

    @Override
    public int getItemCount()
    {
        return _list.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the base class's id unchanged.
        return super.getItemId(position);
    }

    /**
     * Looks up the row's subviews once, when the holder is created for a newly inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout ll_item;
        public TextView tv_type;
        public View margin_bottom;
        public ViewHolder(View view)
        {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            tv_type = view.findViewById(R.id.tv_type);
            margin_bottom = view.findViewById(R.id.margin_bottom);
        }
    }


}
