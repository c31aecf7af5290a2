/*
 * Shows a list of CorrListDao entries as rows with a class name, a homework title and a status
 * label, and reports row taps through a listener. onCreateViewHolder inflates the layout id passed
 * to the constructor, and the ViewHolder looks up its views once. onBindViewHolder then fills
 * those views from the list entry at the bound position. The list is stored by reference, not
 * copied, so the adapter always reads the caller's current contents.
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
import com.pelvirel.app.base.dao.CorrListDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.utils.CommonUtils;

import java.util.ArrayList;

public class CorrListAdapter extends RecyclerView.Adapter {
    private Context _context;
    private LayoutInflater _inflater;
    private ArrayList<CorrListDao> _list;
    private int _layout;

    public CorrListAdapter(Context context, ArrayList<CorrListDao> list, int layout) {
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
        CorrListDao item = _list.get(position);
        // Class name and title are passed through CommonUtils.fromHtml before display, so markup
        // in them is rendered rather than shown as text.
        holder.tv_class.setText(CommonUtils.fromHtml(item.class_name));
        holder.tv_subject.setText(CommonUtils.fromHtml(item.homework_title));

        // States 1 and 4 show text_writing_15, and states 2, 3, 5 and 6 show text_writing_17. Any
        // other state matches neither branch, so the label keeps whatever text it already had.
        if(item.homework_state == 1 || item.homework_state == 4){
            holder.tv_submit.setText(R.string.text_writing_15);
        }else if(item.homework_state == 2 || item.homework_state == 3 || item.homework_state == 5 || item.homework_state == 6){
            holder.tv_submit.setText(R.string.text_writing_17);
        }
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
        public TextView tv_class;
        public TextView tv_subject;
        public LinearLayout ll_item;
        public TextView tv_date;
        public TextView tv_submit;
        public ViewHolder(View convertView) {
            super(convertView);
            this.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            this.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
            this.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            this.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            this.tv_submit = (TextView) convertView.findViewById(R.id.tv_submit);
        }
    }
}
