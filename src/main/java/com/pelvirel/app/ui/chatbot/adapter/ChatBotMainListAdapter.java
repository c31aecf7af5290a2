/*
 * Draws each ChatBotMainItemDao as a row from the layout id given by the caller, showing the theme
 * name and the English name. It keeps the caller's list by reference, so counts and rows follow
 * that list after the caller calls notify. A row tap is passed to mSelectListItemListener as the
 * row position converted to a string, and the listener resolves that position against the same
 * list. Extra spacer views are shown above the first row and below the last.
 */
package com.pelvirel.app.ui.chatbot.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.ChatBotMainItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class ChatBotMainListAdapter extends RecyclerView.Adapter {
    private ArrayList<ChatBotMainItemDao> _list;
    private Context _context;
    private int _layout;
    private LayoutInflater _inflater;
    public SelectListItemListener mSelectListItemListener;

    public ChatBotMainListAdapter(Context context, ArrayList<ChatBotMainItemDao> list, int layout){
        this._context = context;
        this._list = list;
        this._layout = layout;
        // The inflater comes from the context passed in and is reused for every row created in
        // onCreateViewHolder.
        this._inflater = (LayoutInflater)this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Looks up all five views by id in the given layout. The layout must contain each id, or
     * binding hits a null view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public TextView tv_type;
        public TextView tv_desc;

        public View margin_bottom;
        public View margin_top;

        public ViewHolder(View view){
            super(view);

            ll_item = (LinearLayout)view.findViewById(R.id.ll_item);
            tv_type = (TextView)view.findViewById(R.id.tv_type);
            tv_desc = (TextView)view.findViewById(R.id.tv_desc);
            margin_bottom = view.findViewById(R.id.margin_bottom);
            margin_top = view.findViewById(R.id.margin_top);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = _inflater.inflate(this._layout, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Skips binding for a position past the end of the list instead of letting get() throw.
        if(position >= this._list.size()){
            return;
        }

        final ViewHolder theview = (ViewHolder)holder;

        // The listener is set again on every bind, so a recycled row reports the position it
        // currently shows, not the one it was first created for.
        theview.ll_item.setOnClickListener(v->{
            if(null != mSelectListItemListener){
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });

        ChatBotMainItemDao dao = _list.get(position);

        theview.tv_type.setText(dao.theme_name);
        theview.tv_desc.setText(dao.theme_name_eng);

        // Both branches set visibility because recycled rows keep old state. With eleven rows,
        // position 10 shows the bottom spacer, position 0 shows the top spacer, and the rows in
        // between hide both. A single-row list shows both spacers on that row.
        if(position == _list.size() - 1){
            theview.margin_bottom.setVisibility(View.VISIBLE);
        }else{
            theview.margin_bottom.setVisibility(View.GONE);
        }

        if(position == 0){
            theview.margin_top.setVisibility(View.VISIBLE);
        }else{
            theview.margin_top.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this._list.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
