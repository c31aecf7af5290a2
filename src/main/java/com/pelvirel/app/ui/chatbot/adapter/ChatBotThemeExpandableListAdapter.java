/*
 * Feeds AnimatedExpandableListView. Each ChatBotListItemDao is a group: its parentDao supplies the
 * header text and its childList supplies the child rows. Every count and item is read directly by
 * index from the list passed in, and ids are the positions themselves. Group and child views reuse
 * convertView through a holder stored in the view's tag. A group header's selected state mirrors
 * the isOpen flag, so code that changes isOpen must refresh the list for the highlight to follow.
 */
package com.pelvirel.app.ui.chatbot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.ChatBotListItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class ChatBotThemeExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private ArrayList<ChatBotListItemDao> _list;
        private Context _context;
        private LayoutInflater _inflater;
        public SelectListItemListener mSelectListItemListener;



        public ChatBotThemeExpandableListAdapter(Context context, ArrayList<ChatBotListItemDao> list){
            this._context = context;
            this._list = list;

            this._inflater = (LayoutInflater)this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the size of the group's childList. A null childList throws here.
         */
        @Override
        public int getRealChildrenCount(int groupPosition) {
            return _list.get(groupPosition).childList.size();
        }

        @Override
        public int getGroupCount() {
            return _list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return _list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return _list.get(groupPosition).childList.get(childPosition);
        }

        /**
         * A group id equals its position; for example, group 2 has id 2.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Child ids are only the child index, so the same id repeats across groups: child 0 of
         * every group has id 0.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final Holder holder;
            // The first time, inflates the row and caches its views in a Holder kept as the view's
            // tag. A recycled view returns its cached Holder, so findViewById is not repeated.
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.item_chatbot_list, parent, false);

                holder = new Holder();
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ChatBotListItemDao dao_parent = _list.get(groupPosition);
            ChatBotListItemDao.ChatBotObject parentObj = dao_parent.parentDao;

            //Group view
            holder.tv_type.setText(parentObj.theme_name);
            // Stores the group position on the row under the R.integer.key_1 key, so any code
            // reading that tag can tell which group the row shows.
            holder.ll_item.setTag(R.integer.key_1, groupPosition);

            // Both states are set because a recycled header may still carry the selection of the
            // group it showed before.
            if(_list.get(groupPosition).isOpen){
                holder.ll_item.setSelected(true);
            }else{
                holder.ll_item.setSelected(false);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolder holder;
            if (convertView == null) {
                // Inflates the child layout and caches its views in a ChildHolder, in the same way
                // as the group view.
                convertView = _inflater.inflate(R.layout.item_chatbot_list_child, parent, false);

                holder = new ChildHolder();
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // The child text comes from theme_name of the entry at childPosition in the group's
            // childList.
            ChatBotListItemDao.ChatBotObject obj = _list.get(groupPosition).childList.get(childPosition);
            //child view
            holder.tv_type.setText(obj.theme_name);
            return convertView;
        }

        /**
         * A static nested class, so a holder keeps no reference to the adapter.
         */
        public static class Holder {
            public LinearLayout ll_item;
            public TextView tv_type;
        }

        public static class ChildHolder {
            public LinearLayout ll_item;
            public TextView tv_type;
        }
    }
