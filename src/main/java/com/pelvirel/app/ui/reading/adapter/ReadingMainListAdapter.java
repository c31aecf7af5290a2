/*
 * Feeds an AnimatedExpandableListView with a two-level list of reading themes. Each entry of the
 * backing list gives one group row from its parentDao and one child row for each element of its
 * childList. The widget asks this adapter for counts and row views. Both row builders reuse
 * recycled rows through a holder kept in the view's tag. The list is kept by reference, not
 * copied, and each entry's isOpen flag drives the selected look of its group row.
 */
package com.pelvirel.app.ui.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.ReadingMainListDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class ReadingMainListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
{
    private Context _context; //컨텍스트
    private LayoutInflater _inflater;
    private ArrayList<ReadingMainListDao> _list; //데이터 리스트

    public SelectListItemListener mSelectListItemListener;

    /**
     * Instantiates a new reading main list adapter.
     *
     * @param context the context
     * @param list    the list
     */
    public ReadingMainListAdapter(Context context, ArrayList<ReadingMainListDao> list)
    {
        this._context = context;
        this._list = list;
        // The inflater is fetched once from the context's system services and reused for every
        // group and child row.
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getRealChildrenCount(int groupPosition)
    {
        // Number of children the animated widget really holds for a group, taken from that entry's
        // childList size, so an empty childList gives a group that expands to nothing.
        return _list.get(groupPosition).childList.size();
    }

    @Override
    public int getGroupCount()
    {
        return _list.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return _list.get(groupPosition);
    }

    @Override
    public Object getChild(int parentPosition, int childPosition)
    {
        return _list.get(parentPosition).childList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are the plain positions, so group 2 has id 2 and the first child of any group has id
        // 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup)
    {
        Holder holder;

        // A null view means no recycled row is available, so a new one is inflated and its
        // subviews are looked up once into a Holder. Otherwise the Holder stored in the tag is
        // reused, which relies on every recycled group view coming from this method.
        if (view == null)
        {
            view = _inflater.inflate(R.layout.item_default_list, viewGroup, false);

            holder = new Holder();
            holder.ll_item = view.findViewById(R.id.ll_item);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_desc = view.findViewById(R.id.tv_desc);
            holder.margin_top = view.findViewById(R.id.margin_top);

            view.setTag(holder);
        }
        else
        {
            holder = (Holder) view.getTag();
        }

        // Group rows take their text from the entry's parentDao, never from its childList.
        ReadingMainListDao.ReadingTheme dao= _list.get(groupPosition).parentDao;

        holder.tv_type.setText(dao.theme_name);
        holder.tv_desc.setText(dao.theme_name_eng);
        // Stores the group position on the row under the key_1 tag, so code that holds only the
        // row can read which group it shows.
        holder.ll_item.setTag(R.integer.key_1, groupPosition);

        // Set item state
        if (_list.get(groupPosition).isOpen)
        {
            // The selected state mirrors isOpen. The explicit false in the other branch matters
            // because a recycled row may still be selected from the group it showed before.
            holder.ll_item.setSelected(true);
        }
        else
        {
            holder.ll_item.setSelected(false);
        }

        // Only the first group shows the top margin. Every other row sets it to GONE so it takes
        // no space, again resetting whatever a recycled row carried.
        if(groupPosition == 0)
        {
            holder.margin_top.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.margin_top.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup)
    {
        ChildHolder holder;

        // Same recycling scheme as group rows, but with the child layout and a ChildHolder.
        if (view == null)
        {
            view = _inflater.inflate(R.layout.item_default_list_child, viewGroup, false);

            holder = new ChildHolder();
            holder.ll_item = view.findViewById(R.id.ll_item);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_desc = view.findViewById(R.id.tv_desc);

            view.setTag(holder);
        }
        else
        {
            holder = (ChildHolder) view.getTag();
        }

        // The child's ReadingTheme is the childPosition element of that group's childList; as in
        // group rows, tv_type gets theme_name and tv_desc gets theme_name_eng.
        ReadingMainListDao.ReadingTheme dao= _list.get(groupPosition).childList.get(childPosition);

        holder.tv_type.setText(dao.theme_name);
        holder.tv_desc.setText(dao.theme_name_eng);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child reports itself selectable, so the list view delivers clicks for all child
        // rows.
        return true;
    }

    /**
     * Caches a group row's subviews so findViewById runs only when the row is first inflated.
     */
    public static class Holder
    {
        public LinearLayout ll_item;
        public TextView tv_type, tv_desc;
        public View margin_top;
    }

    public static class ChildHolder
    {
        public LinearLayout ll_item;
        public TextView tv_type, tv_desc;
    }
}
