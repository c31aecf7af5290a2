/*
 * Shows learning themes as a RecyclerView list. Each row gets a title, a theme image chosen by
 * `getThemeImage` from the theme id, and a background state: selected when the theme's score is
 * "pass". A caller sets the public `mSelectListItemListener`; a row click plays a short bounce and
 * reports a `CommonItemDao` carrying the row position and the item's `theme_grade`. The public
 * `isLock` flag is read by the click handler and is also written during binding.
 */
package com.pelvirel.app.ui.learning.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.BasicEduMainItemDao;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class LearningListAdapter extends RecyclerView.Adapter {
    /**
     * Public and set by the caller after construction; while it is null, row clicks do nothing,
     * not even the animation.
     */
    public SelectListItemListener mSelectListItemListener;
    /**
     * When true, the click handler returns before any animation or callback; `onBindViewHolder`
     * writes it too, so its value after a bind is false.
     */
    public boolean isLock;

    private Context _context;
    private ArrayList<BasicEduMainItemDao> _list;
    private LayoutInflater _inflater;
    private int _layout;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_background, iv_icon, iv_lock;
        public TextView tv_title;

        public ViewHolder(View v) {
            super(v);

            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            iv_background = (ImageView) v.findViewById(R.id.iv_background);
            iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            iv_lock = (ImageView) v.findViewById(R.id.iv_lock);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
        }
    }

    /**
     * Keeps the caller's list reference, not a copy, so the caller's later changes show up only
     * after the matching notify call.
     */
    public LearningListAdapter(Context ctx, ArrayList<BasicEduMainItemDao> list,
                                int layout) {
        this._context = ctx;
        this._list = list;
        this._layout = layout;
        this._inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // `attachToRoot` is false because RecyclerView adds the item view to the parent itself.
        View v = _inflater.inflate(_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A position past the end leaves the holder as it is instead of throwing from `_list.get`.
        if(position >= _list.size()) return;

        ViewHolder viewHolder = (ViewHolder) holder;

        // A new listener replaces the old one on every bind, so a recycled holder reports its
        // latest position; the captured `position` is the one current at bind time.
        viewHolder.ll_item.setOnClickListener(view -> {
            if(isLock) return;

            if (mSelectListItemListener != null) {
                view.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.bounce_little));
                CommonItemDao dao = new CommonItemDao();
                dao.position = position;
                // The item is looked up again at click time, so the grade comes from whatever sits
                // at that index in the shared list then.
                dao.type = _list.get(position).theme_grade;
                mSelectListItemListener.onSelectItem(dao);
            }
        });


        BasicEduMainItemDao item = _list.get(position);

        viewHolder.tv_title.setText(item.theme_name);

        isLock = false;
        if(isLock) {
            viewHolder.iv_lock.setVisibility(View.VISIBLE);
            viewHolder.iv_background.setEnabled(false);
        } else {
            // Glide loads the drawable resource id from `getThemeImage`; `theme_id` is narrowed to
            // int first, e.g. 8 gives `img_basic_05`.
            Glide.with(_context).load(getThemeImage((int) item.theme_id)).into(viewHolder.iv_icon);
            // Comparing from the literal side means a null `theme_score` takes the else branch
            // instead of throwing. Both branches hide the lock and enable the background; only the
            // selected state differs.
            if("pass".equals(item.theme_score)) {
                viewHolder.iv_lock.setVisibility(View.GONE);
                viewHolder.iv_background.setEnabled(true);
                viewHolder.iv_background.setSelected(true);
            } else {
                viewHolder.iv_lock.setVisibility(View.GONE);
                viewHolder.iv_background.setEnabled(true);
                viewHolder.iv_background.setSelected(false);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

    /**
     * Maps a theme id to a drawable resource. Most ids have their own image, but 4–6 share
     * `img_basic_04` and 7–9 share `img_basic_05`. For example, themeId 5 gives `img_basic_04` and
     * 23 gives `img_basic_18`.
     */
    private int getThemeImage(int themeId) {
        int drawable = R.drawable.img_basic_17;

        switch (themeId) {
            case 1:
            // `default` shares case 1's body, so any id outside 1–34 (0, negatives, 35 and up)
            // gets `img_basic_01`.
            default:
                drawable = R.drawable.img_basic_01;
                break;

            case 2:
                drawable = R.drawable.img_basic_02;
                break;

            case 3:
                drawable = R.drawable.img_basic_03;
                break;

            case 4:
            case 5:
            case 6:
                drawable = R.drawable.img_basic_04;
                break;

            case 7:
            case 8:
            case 9:
                drawable = R.drawable.img_basic_05;
                break;

            case 10:
                drawable = R.drawable.img_basic_06;
                break;

            case 11:
                drawable = R.drawable.img_basic_07;
                break;

            case 12:
                drawable = R.drawable.img_basic_08;
                break;

            case 13:
                drawable = R.drawable.img_basic_09;
                break;

            case 14:
                drawable = R.drawable.img_basic_10;
                break;

            case 15:
                drawable = R.drawable.img_basic_11;
                break;

            case 16:
                drawable = R.drawable.img_basic_12;
                break;

            case 17:
                drawable = R.drawable.img_basic_13;
                break;

            case 18:
                drawable = R.drawable.img_basic_14;
                break;

            case 19:
                drawable = R.drawable.img_basic_15;
                break;

            case 20:
                drawable = R.drawable.img_basic_16;
                break;

            // 21 and 22 break without assigning, so they return the initial value `img_basic_17`.
            case 21:
            case 22:
                break;

            case 23:
                drawable = R.drawable.img_basic_18;
                break;

            case 24:
                drawable = R.drawable.img_basic_19;
                break;

            case 25:
                drawable = R.drawable.img_basic_20;
                break;

            case 26:
                drawable = R.drawable.img_basic_21;
                break;

            case 27:
                drawable = R.drawable.img_basic_22;
                break;

            case 28:
                drawable = R.drawable.img_basic_23;
                break;

            case 29:
                drawable = R.drawable.img_basic_24;
                break;

            case 30:
                drawable = R.drawable.img_basic_25;
                break;

            case 31:
                drawable = R.drawable.img_basic_30;
                break;

            case 32:
                drawable = R.drawable.img_basic_27;
                break;

            case 33:
                drawable = R.drawable.img_basic_28;
                break;

            case 34:
                drawable = R.drawable.img_basic_29;
                break;
        }

        return drawable;
    }

}
