/*
 * Shows picture-quiz answer choices in a two-column grid; each cell has an image, an answer text
 * and a selected state taken from the item's `isSelected`. A click on a cell that is not already
 * selected sends its position, as a String, to the public `mSelectListItemListener`. Cells
 * alternate between left and right columns by position parity, which sets the right margin.
 */
package com.pelvirel.app.ui.learning.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.BasicEduAnswerItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.utils.ImageLoadUtil;

import java.util.ArrayList;

public class Quiz_A_ListAdapter extends RecyclerView.Adapter {
    public SelectListItemListener mSelectListItemListener;

    private Context _context;
    private ArrayList<BasicEduAnswerItemDao> _list;
    private LayoutInflater _inflater;
    private int _layout;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_photo;
        public TextView tv_example;

        public ViewHolder(View v) {
            super(v);

            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            iv_photo = (ImageView) v.findViewById(R.id.iv_photo);
            tv_example = (TextView) v.findViewById(R.id.tv_example);
        }
    }

    public Quiz_A_ListAdapter(Context context, ArrayList<BasicEduAnswerItemDao> list,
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
        // A position past the end of the list leaves the holder untouched.
        if(position >= _list.size()) return;

        ViewHolder viewHolder = (ViewHolder) holder;

        BasicEduAnswerItemDao item = _list.get(position);

        viewHolder.ll_item.setOnClickListener(view -> {
            // A selected cell ignores clicks; the view's selected state is copied from the item
            // further down in this bind, so this check reads the bound value.
            if(mSelectListItemListener != null && !viewHolder.ll_item.isSelected()) {
                // The listener receives the position as a String, not as an int or the item.
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });

        viewHolder.ll_item.setSelected(item.isSelected);
        viewHolder.tv_example.setText(item.anwerStr);

        // The image comes from the item's `answerData` through `ImageLoadUtil`.
        ImageLoadUtil.getBasicQuizImage(viewHolder.iv_photo, _context, item.answerData);

        // The cast holds only while `ll_item` is the root view that the RecyclerView lays out.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.ll_item.getLayoutParams();

        // Even positions are the left column and get a 13dp right margin as the gap; odd positions
        // are reset to 0. The reset matters because a recycled holder may still carry the
        // left-column margin. For example, position 4 gets 13dp and position 5 gets 0.
        if(position % 2 == 0) { // 좌측
            params.rightMargin = (int) CommonUtils.pxFromDp(_context, 13.f);
        } else { // 우측
            params.rightMargin = 0;
        }
        // Setting the params again is what makes the changed margin take effect on layout.
        viewHolder.ll_item.setLayoutParams(params);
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
