package com.pelvirel.app.ui.mykokoa.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.WordListDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per saved word: the word, its meaning shown while the row is open, a favourite toggle
 * (on when markup_YN is 2) and a delete button. The list is held by reference; the caller changes
 * it and notifies.
 */
public class WordListAdapter extends RecyclerView.Adapter {
    private Context _context;
    private LayoutInflater _inflater;
    private ArrayList<WordListDao> _list;
    private int _layout;

    /**
     * A row tap reports the position as a string; the favourite and delete buttons report a
     * CommonItemDao of type "favor" / "del" with the position.
     */
    public SelectListItemListener mSelectListItemListener;

    public WordListAdapter(Context context, ArrayList<WordListDao> list, int layout) {
        this._context = context;
        this._list = list;
        this._layout = layout;
        // The inflater comes from the given context, so rows take that context's theme.
        _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = _inflater.inflate(_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder_, int position, @NonNull List payloads) {
        // The "view" payload only opens or closes the meaning of the row.
        if (payloads.contains("view") && position < _list.size()) {
            ViewHolder holder = (ViewHolder)holder_;
            holder.ll_meaning.setVisibility(_list.get(position).isOpen ? View.VISIBLE : View.GONE);
            return;
        }
        onBindViewHolder(holder_, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder_, int position) {
        // The list is shared with the caller and may shrink before a bind; a position past the end
        // leaves the row as it was.
        if(position >= _list.size()){
            return;
        }
        ViewHolder holder = (ViewHolder)holder_;
        WordListDao item = _list.get(position);

        holder.tv_word.setText(item.word);
        holder.tv_meaning.setText(item.definition);
        holder.ll_meaning.setVisibility(item.isOpen ? View.VISIBLE : View.GONE);
        // Only markup_YN 2 shows as a favourite; any other value shows as off.
        holder.btn_favor.setSelected(item.markup_YN == 2);

        // The position is kept as a tag, so each click reports the index the row was last bound to.
        holder.ll_item.setTag(position);
        holder.ll_item.setOnClickListener(v -> {
            if(mSelectListItemListener != null){
                // A row tap sends a String, but the buttons send a CommonItemDao, so the listener
                // has to handle both types.
                mSelectListItemListener.onSelectItem(String.valueOf((int) v.getTag()));
            }
        });
        holder.btn_favor.setTag(position);
        holder.btn_favor.setOnClickListener(v -> select("favor", (int) v.getTag()));
        holder.btn_delete.setTag(position);
        holder.btn_delete.setOnClickListener(v -> select("del", (int) v.getTag()));
    }

    /**
     * Without a listener, button taps do nothing.
     */
    private void select(String type, int position) {
        if(mSelectListItemListener != null){
            CommonItemDao itemDao = new CommonItemDao();
            itemDao.type = type;
            itemDao.position = position;
            mSelectListItemListener.onSelectItem(itemDao);
        }
    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item, ll_meaning;
        public TextView tv_word, tv_meaning;
        public Button btn_favor, btn_delete;

        public ViewHolder(View convertView) {
            super(convertView);
            this.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            this.ll_meaning = (LinearLayout) convertView.findViewById(R.id.ll_meaning);
            this.tv_word = (TextView) convertView.findViewById(R.id.tv_word);
            this.tv_meaning = (TextView) convertView.findViewById(R.id.tv_meaning);
            this.btn_favor = (Button) convertView.findViewById(R.id.btn_favor);
            this.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
        }
    }
}
