/*
 * Binds a list of MessageListDao entries to rows inflated from item_mail_list. Each row shows the
 * entry's question text, its question_date as month and day, a reply icon chosen by msg_state, and
 * a delete area that is visible only while the entry's deleteMode is set. Taps on the row body and
 * on the delete area both reach the public mSelectListItemListener as a CommonItemDao. That object
 * carries the bound position and the type "sel" or "del", so the owner tells the two apart by type
 * and finds the entry by position in its own list.
 */
package com.pelvirel.app.ui.dialog.adapter;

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
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.MessageListDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MessageListAdapter extends RecyclerView.Adapter {

    private Context _context;
    private LayoutInflater _inflater;
    /**
     * This is the caller's list itself, not a copy: the owner changes it and notifies the adapter,
     * and getItemCount and binding read it directly.
     */
    private ArrayList<MessageListDao> _list;

    /**
     * The owner sets this after construction; while it is null, both click handlers do nothing.
     */
    public SelectListItemListener mSelectListItemListener;

    /**
     * Parses question_date in year-month-day form; monthDayFormat then renders the parsed date for
     * display.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM월dd일");

    public MessageListAdapter(Context context, ArrayList<MessageListDao> item) {
        _context  = context;
        _list     = item;

        _inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = _inflater.inflate(R.layout.item_mail_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // A position past the end of the list returns before anything is set, so the holder keeps
        // whatever it showed before.
        if(i >= _list.size()) {
            return;
        }
        ViewHolder contentViewHolder = (ViewHolder) viewHolder;

        // The position is stored in the tag at bind time and read back on click, so a reused
        // holder reports the position it was last bound to.
        contentViewHolder.ll_item.setTag(i);
        contentViewHolder.ll_item.setOnClickListener(view -> {
            if(mSelectListItemListener != null) {
                int index = (int) view.getTag();
                CommonItemDao itemDao = new CommonItemDao();
                itemDao.position = index;
                itemDao.type = "sel";
                mSelectListItemListener.onSelectItem(itemDao);
            }
        });

        MessageListDao messageListDao = _list.get(i);
        Calendar calendar = Calendar.getInstance();
        try{
            // A date that fails to parse shows no date rather than the recycled row's; for example
            // "2023-04-05" shows as "04월05일".
            calendar.setTime(sdf.parse(messageListDao.question_date));
            contentViewHolder.tv_date.setText(monthDayFormat.format(calendar.getTime()));
        }catch (Exception e){
            e.printStackTrace();
            contentViewHolder.tv_date.setText("");
        }

        contentViewHolder.tv_content.setText(messageListDao.question);
        // Reset to full opacity first because holders are reused; otherwise a row that once showed
        // state "3" would stay dimmed.
        contentViewHolder.iv_reply.setAlpha(1.0f);
        // reply icon is shown for states "1" and "3"; state "3" is dimmed
        if("1".equals(messageListDao.msg_state) || "3".equals(messageListDao.msg_state)) {
            if("3".equals(messageListDao.msg_state)) {
                contentViewHolder.iv_reply.setAlpha(0.5f);
            }
            contentViewHolder.iv_reply.setVisibility(View.VISIBLE);
        } else {
            contentViewHolder.iv_reply.setVisibility(View.GONE);
        }

        contentViewHolder.ll_del.setTag(i);
        contentViewHolder.ll_del.setOnClickListener(view -> {
            if(mSelectListItemListener != null) {
                int index = (int) view.getTag();
                CommonItemDao itemDao = new CommonItemDao();
                itemDao.position = index;
                itemDao.type = "del";
                mSelectListItemListener.onSelectItem(itemDao);
            }
        });

        // deleteMode is read per entry, so the owner puts rows into delete mode by setting the
        // flag and rebinding.
        if(messageListDao.deleteMode) {
            contentViewHolder.ll_del.setVisibility(View.VISIBLE);
        } else {
            contentViewHolder.ll_del.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns RecyclerView's default id, so rows carry no stable id.
        return super.getItemId(position);
    }

    /**
     * Looks up the five views once per inflated row, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item, ll_del;
        public TextView tv_date, tv_content;
        public ImageView iv_reply;

        public ViewHolder(View v) {
            super(v);

            ll_item     = (LinearLayout) v.findViewById(R.id.ll_item);
            tv_date     = (TextView) v.findViewById(R.id.tv_date);
            tv_content  = (TextView) v.findViewById(R.id.tv_content);
            iv_reply    = (ImageView)v.findViewById(R.id.iv_reply);
            ll_del      = (LinearLayout)v.findViewById(R.id.ll_del);
        }
    }

}
