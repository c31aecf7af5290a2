/*
 * Builds the chatbot entry screen. onCreateView inflates the layout and wires the menu and home
 * buttons to the host's fragment-change listener. It then attaches a vertical RecyclerView whose
 * adapter shares the mData list with this fragment. setData fills that shared list with eleven
 * fixed themes and notifies the adapter, so it must run only after mAdapter exists. A row tap
 * arrives as the row position in string form. That string is parsed back to an index into mData,
 * and ChatBotListActivity is opened with that theme's id and two names as extras.
 */
package com.pelvirel.app.ui.chatbot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.ChatBotMainItemDao;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.ui.chatbot.adapter.ChatBotMainListAdapter;

import java.util.ArrayList;

public class ChatBotMainFragment extends BaseFragment {

    private View _view = null;

    /**
     * Holds the same list instance the adapter reads. Rows added here show up once the adapter is
     * notified, with no new list handed over.
     */
    private ArrayList<ChatBotMainItemDao> mData;
    private ChatBotMainListAdapter mAdapter;

    private RecyclerView recyclerView;
    /**
     * Attaches an empty Bundle, so getArguments() returns a Bundle rather than null, even though
     * no arguments are put in it.
     */
    public static ChatBotMainFragment newInstance() {
        ChatBotMainFragment fragment = new ChatBotMainFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonUtils.log(getClass());
        _view = inflater.inflate(R.layout.frg_chatbot_main, container, false);

        ImageButton btnMenu = (ImageButton)_view.findViewById(R.id.btn_navy_menu);
        // A tap asks the host to open the menu with the string ACTION_OPEN_MENU. When no listener
        // is set, the tap does nothing.
        btnMenu.setOnClickListener(v->{
            if(mSelectFragmentListener != null){
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MENU");
            }
        });


        ((TextView)_view.findViewById(R.id.tv_navy_tile)).setText(R.string.text_chatbot_title);
        ((TextView)_view.findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView)_view.findViewById(R.id.tv_navy_sub_tile)).setText(R.string.text_home_15);
        ImageButton btnHome = (ImageButton)_view.findViewById(R.id.btn_navy_home);
        btnHome.setVisibility(View.VISIBLE);
        btnHome.setOnClickListener(v->{
            if(mSelectFragmentListener != null){
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
            }
        });

        // The list is created before the adapter because the adapter keeps this reference.
        // Replacing mData later would detach it from what the adapter draws.
        mData = new ArrayList<ChatBotMainItemDao>();
        recyclerView = (RecyclerView)_view.findViewById(R.id.recyclerView);
        mAdapter = new ChatBotMainListAdapter(getContext(), mData, R.layout.item_default_list);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String type) {
                try{
                    // A tap can be delivered after the fragment is detached. In that case
                    // getContext() is null and no Intent can be built.
                    if( getContext() == null){
                        return;
                    }

                    // type is the tapped row position as text; for example, "0" becomes index 0,
                    // which setData filled with theme_id 1. A non-numeric string or an
                    // out-of-range index throws, and the catch below only prints the stack trace.
                    int curr = Integer.parseInt(type);
                    Intent i = new Intent();
                    i.setClass(getContext(), ChatBotListActivity.class);
                    // setFlags replaces any flags already on the Intent. SINGLE_TOP reuses an
                    // existing ChatBotListActivity instance if one is at the top of the task.
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("id", mData.get(curr).theme_id);
                    i.putExtra("title", mData.get(curr).theme_name);
                    i.putExtra("subtitle", mData.get(curr).theme_name_eng);
                    startActivity(i);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSelectItem(CommonItemDao dao) {

            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setAdapter(mAdapter);

        // Runs after setAdapter, so the single notifyDataSetChanged at the end of setData redraws
        // the attached list.
        setData();

        return _view;
    }

    private void setData(){



        // The loop runs i from 1 to 11, giving eleven rows with theme_id equal to i, so row
        // position p holds theme_id p + 1. Each name pairs text_chatbot_i with text_chatbot_(i +
        // 11); for example, i = 3 uses text_chatbot_3 and text_chatbot_14.
        for(int i=1; i<12; i++){
            ChatBotMainItemDao dao = new ChatBotMainItemDao();
            dao.theme_id = i;
            switch (i){
                case 1 : dao.theme_name = getString(R.string.text_chatbot_1);
                    dao.theme_name_eng = getString(R.string.text_chatbot_12);
                    break;
                case 2 : dao.theme_name = getString(R.string.text_chatbot_2);
                    dao.theme_name_eng = getString(R.string.text_chatbot_13);
                    break;
                case 3 : dao.theme_name = getString(R.string.text_chatbot_3);
                    dao.theme_name_eng = getString(R.string.text_chatbot_14);
                    break;
                case 4 : dao.theme_name = getString(R.string.text_chatbot_4);
                    dao.theme_name_eng = getString(R.string.text_chatbot_15);
                    break;
                case 5 : dao.theme_name = getString(R.string.text_chatbot_5);
                    dao.theme_name_eng = getString(R.string.text_chatbot_16);
                    break;
                case 6 : dao.theme_name = getString(R.string.text_chatbot_6);
                    dao.theme_name_eng = getString(R.string.text_chatbot_17);
                    break;
                case 7 : dao.theme_name = getString(R.string.text_chatbot_7);
                    dao.theme_name_eng = getString(R.string.text_chatbot_18);
                    break;
                case 8 : dao.theme_name = getString(R.string.text_chatbot_8);
                    dao.theme_name_eng = getString(R.string.text_chatbot_19);
                    break;
                case 9 : dao.theme_name = getString(R.string.text_chatbot_9);
                    dao.theme_name_eng = getString(R.string.text_chatbot_20);
                    break;
                case 10 : dao.theme_name = getString(R.string.text_chatbot_10);
                    dao.theme_name_eng = getString(R.string.text_chatbot_21);
                    break;
                case 11 : dao.theme_name = getString(R.string.text_chatbot_11);
                    dao.theme_name_eng = getString(R.string.text_chatbot_22);
                    break;
            }

            mData.add(dao);
        }

        // One notification after all eleven additions, rather than one per row.
        mAdapter.notifyDataSetChanged();
    }
}
