/*
 * Shows each ChatBotListItemDao as a flat RecyclerView row using item_chatbot_list, with the
 * parentDao theme name as the only text. The adapter keeps the caller's list by reference. A row
 * tap is passed to mSelectListItemListener as the row position in string form. Rows whose isOpen
 * flag is set are drawn as selected.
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
import com.pelvirel.app.base.dao.ChatBotListItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class ChatBotThemeListAdapter extends RecyclerView.Adapter {
    private ArrayList<ChatBotListItemDao> _list;
    private Context _context;
    private LayoutInflater _inflater;
    public SelectListItemListener mSelectListItemListener;

    public ChatBotThemeListAdapter(Context context, ArrayList<ChatBotListItemDao> list){
        this._context = context;
        this._list = list;
        this._inflater = (LayoutInflater)this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public TextView tv_type;

        public ViewHolder(View view){
            super(view);

            ll_item = (LinearLayout)view.findViewById(R.id.ll_item);
            tv_type = (TextView)view.findViewById(R.id.tv_type);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = _inflater.inflate(R.layout.item_chatbot_list, parent, false);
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

        theview.ll_item.setOnClickListener(v->{
            if(null != mSelectListItemListener){
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });


        ChatBotListItemDao dao = _list.get(position);
        theview.tv_type.setText(dao.parentDao.theme_name);
        // The position is stored as the row's tag and read back by the click listener set next.
        // That listener replaces the one set just above.
        theview.ll_item.setTag(position);
        theview.ll_item.setOnClickListener( v->{
            // The tag holds a boxed Integer, and the cast unboxes it; for example, a tap on row 4
            // reports "4".
            int curr = (int)v.getTag();

            if(null != mSelectListItemListener){
                mSelectListItemListener.onSelectItem(String.valueOf(curr));
            }
        });

        // Both states are set because a recycled row may still carry the selection of the item it
        // showed before.
        if(_list.get(position).isOpen){
            theview.ll_item.setSelected(true);
        }else{
            theview.ll_item.setSelected(false);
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
