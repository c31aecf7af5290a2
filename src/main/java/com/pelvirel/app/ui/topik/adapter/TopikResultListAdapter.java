/*
 * Lists graded quiz items, one row each, with a 1-based number and a right or wrong mark. Rows
 * whose answer is wrong also show an explanation area, and tapping that area reports the row
 * position as a string to mSelectListItemListener. The caller supplies the row layout, which must
 * contain the ids the ViewHolder looks up.
 */
package com.pelvirel.app.ui.topik.adapter;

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
import com.pelvirel.app.base.dao.TopikExplanItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class TopikResultListAdapter extends RecyclerView.Adapter {

    /**
     * Set by the owner after construction; while it is null, explanation taps do nothing.
     */
    public SelectListItemListener mSelectListItemListener;

    private Context _context;
    /**
     * Held by reference from the constructor; getItemCount reads its current size, so the owner
     * must notify the adapter after changing it.
     */
    private ArrayList<TopikExplanItemDao> _list;
    private LayoutInflater _inflater;
    private int _layout;

    public TopikResultListAdapter(Context context, ArrayList<TopikExplanItemDao> list, int layout) {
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

        // Positions past the end of the list bind nothing, and the holder keeps its old content.
        if (position >= _list.size()) return;

        final ViewHolder viewHolder = (ViewHolder) holder;
        final TopikExplanItemDao dao = _list.get(position);

        // Position 0 shows "1", position 4 shows "5".
        viewHolder.tv_number.setText(String.valueOf(position + 1));

        viewHolder.ll_item.setOnClickListener(view -> {
        });

        viewHolder.ll_explanation.setOnClickListener(view -> {
            // Sends the position captured at bind time, for example "4" for the fifth row.
            if (mSelectListItemListener != null) mSelectListItemListener.onSelectItem(String.valueOf(position));
        });
        // Both branches set both the image and the visibility, so a recycled holder never keeps
        // the previous row's mark or explanation state.
        boolean isRight = dao.userAnswer == dao.correct_answer;
        if (isRight) {
            viewHolder.iv_result.setImageResource(R.drawable.img_result_small_o);
            viewHolder.ll_explanation.setVisibility(View.GONE);
        } else {
            viewHolder.iv_result.setImageResource(R.drawable.img_result_small_x);
            viewHolder.ll_explanation.setVisibility(View.VISIBLE);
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

    /**
     * Looks up the row's child views once per inflated row; the casts require those ids to be of
     * these view types in the supplied layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public LinearLayout ll_explanation;
        public TextView tv_number;
        public ImageView iv_result;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            ll_explanation = (LinearLayout) itemView.findViewById(R.id.ll_explanation);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            iv_result = (ImageView) itemView.findViewById(R.id.iv_result);
        }
    }
}
