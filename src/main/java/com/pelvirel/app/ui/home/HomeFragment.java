/*
 * Builds the home screen: it wires the menu button and eight shortcut areas to named
 * fragment-change actions, then starts two server requests. Their results fill an attendance
 * streak and a panel of up to four most used contents. Both requests go out from onCreateView with
 * the logged-in user's user_seq and token. Each one raises loadCnt before showing the loading
 * dialog and lowers it in its failure, error-reply and success handlers. Because
 * hiddenLoadingDialog is overridden to act only when loadCnt is back to zero, the dialog stays up
 * until the last reply has been handled. Menu failures fall back to menuListError, and attendance
 * failures fall back to a "-" placeholder.
 */
package com.pelvirel.app.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.MenuUsageItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    private View _view = null;
    private TextView tv_attend, tv_attend_count;
    /** 콘텐츠 사용 비율 */
    private TextView tv_menu_usage_title;
    private LinearLayout ll_menu_usage_title, ll_menu_usage;
    private ImageView iv_menu_a, iv_menu_b, iv_menu_c, iv_menu_d;
    private TextView tv_rate_a, tv_rate_b, tv_rate_c, tv_rate_d;
    private TextView tv_menu_a, tv_menu_b, tv_menu_c, tv_menu_d;
    private ConstraintLayout cl_menu_a, cl_menu_b, cl_menu_c, cl_menu_d;
    private TextView tv_menu_nodata;

    /**
     * Counts requests still awaiting a callback; hiddenLoadingDialog hides the dialog only once
     * this is back to zero.
     */
    private int loadCnt = 0;

    /**
     * Largest icon side in pixels for the usage panel, set to 90% of the first icon's width when
     * the menu reply arrives.
     */
    private int mImageWidth = 0;

    public static HomeFragment newInstance() {
        HomeFragment frg = new HomeFragment();

        // The arguments bundle is empty, and nothing in this class reads from it.
        Bundle args = new Bundle();
        frg.setArguments(args);

        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.log(this.getClass());
        super.onCreateView(inflater, container, savedInstanceState);

        _view = inflater.inflate(R.layout.frg_home, container, false);

        // Every navigation control only forwards an action name to mSelectFragmentListener and
        // does nothing while that listener is null; the receiver decides which screen each name
        // opens.
        ImageButton btn_navy_menu = (ImageButton) _view.findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MENU");
            }
        });

        TextView tv_navy_tile = (TextView) _view.findViewById(R.id.tv_navy_tile);
        tv_navy_tile.setText(R.string.text_home_title);

        tv_attend       = (TextView) _view.findViewById(R.id.tv_attend);
        tv_attend_count = (TextView) _view.findViewById(R.id.tv_attend_count);

        tv_menu_usage_title = (TextView) _view.findViewById(R.id.tv_menu_usage_title);
        ll_menu_usage_title = (LinearLayout) _view.findViewById(R.id.ll_menu_usage_title);
        ll_menu_usage       = (LinearLayout) _view.findViewById(R.id.ll_menu_usage);
        iv_menu_a = (ImageView)_view.findViewById(R.id.iv_menu_a);
        tv_rate_a = (TextView)_view.findViewById(R.id.tv_rate_a);
        tv_menu_a = (TextView)_view.findViewById(R.id.tv_menu_a);
        iv_menu_b = (ImageView)_view.findViewById(R.id.iv_menu_b);
        tv_rate_b = (TextView)_view.findViewById(R.id.tv_rate_b);
        tv_menu_b = (TextView)_view.findViewById(R.id.tv_menu_b);
        iv_menu_c = (ImageView)_view.findViewById(R.id.iv_menu_c);
        tv_rate_c = (TextView)_view.findViewById(R.id.tv_rate_c);
        tv_menu_c = (TextView)_view.findViewById(R.id.tv_menu_c);
        iv_menu_d = (ImageView)_view.findViewById(R.id.iv_menu_d);
        tv_rate_d = (TextView)_view.findViewById(R.id.tv_rate_d);
        tv_menu_d = (TextView)_view.findViewById(R.id.tv_menu_d);
        cl_menu_a = (ConstraintLayout)_view.findViewById(R.id.cl_menu_a);
        cl_menu_b = (ConstraintLayout)_view.findViewById(R.id.cl_menu_b);
        cl_menu_c = (ConstraintLayout)_view.findViewById(R.id.cl_menu_c);
        cl_menu_d = (ConstraintLayout)_view.findViewById(R.id.cl_menu_d);
        tv_menu_nodata = (TextView)_view.findViewById(R.id.tv_menu_nodata);

        _view.findViewById(R.id.cl_basic).setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_LEARNING");
            }
        });
        _view.findViewById(R.id.cl_write).setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_WRITING");
            }
        });
        _view.findViewById(R.id.cl_read).setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_READING");
            }
        });
        _view.findViewById(R.id.cl_speaking).setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_SPEAKING");
            }
        });
        _view.findViewById(R.id.cl_chatbot).setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_CHAT_BOT");
            }
        });
        _view.findViewById(R.id.cl_topik).setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_TOPIK");
            }
        });
        _view.findViewById(R.id.cl_topik_test).setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_TOPIK_TEST");
            }
        });
        _view.findViewById(R.id.cl_my_kokoa).setOnClickListener(view -> {
            if(mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MYKOKOA");
            }
        });


        // The two requests run side by side and neither uses the other's result; their shared
        // loadCnt keeps the loading dialog visible until both have answered.
        requestAttendData();

        requestMenuList();

        return _view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void hiddenLoadingDialog() {
        // Holds the dialog while any request is pending. For example, with both requests out, the
        // first reply drops loadCnt from 2 to 1 and the dialog stays; the second drops it to 0 and
        // hides it.
        if(loadCnt == 0)
            super.hiddenLoadingDialog();
    }

    private void menuListError() {
        // Hides all four usage slots and shows the no-data text. It does not touch the least-used
        // title, so a title made visible earlier in the same reply stays.
        cl_menu_a.setVisibility(View.GONE);
        cl_menu_b.setVisibility(View.GONE);
        cl_menu_c.setVisibility(View.GONE);
        cl_menu_d.setVisibility(View.GONE);

        tv_menu_nodata.setVisibility(View.VISIBLE);
    }



    /**
     * 출석 정보 요청
     */
    private void requestAttendData() {
        // Returns before loadCnt is raised, so an offline call leaves the counter and the dialog
        // untouched.
        if(!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        // Counter first, then dialog; each handler below lowers the counter before calling
        // hiddenLoadingDialog, so the check there sees the updated count.
        loadCnt++;
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        RequestListener requestListener = new RequestListener() {
            @Override
            public void onRequestFail() {
                // Both failure overloads reset the streak fields to the same placeholder used for
                // an error reply.
                loadCnt--;

                tv_attend_count.setText("");
                tv_attend.setText("-");

                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int statusCode) {
                loadCnt--;

                tv_attend_count.setText("");
                tv_attend.setText("-");

                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail ----->" + statusCode);
            }

            @Override
            public void onRequestSuccess(String strData) {
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                String result = strData.replace(" }","}");
                CommonUtils.log("onRequestSuccess ----->" + result);

                // A reply with an "error" key is the server's error reply; its "Message" is shown
                // and the attendance fields are reset.
                if(CommonUtils.isErrorReply(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(obj, "Message", "");
                        openSnackbar(msg, null, getActivity());

                    } catch (JSONException e) {
                        e.printStackTrace();

                    } finally {
                        // The finally block resets the fields and releases the counter whether or
                        // not the error body parsed, so a malformed error reply still lets the
                        // dialog close.
                        tv_attend_count.setText("");
                        tv_attend.setText("-");

                        loadCnt--;
                        hiddenLoadingDialog();
                    }

                    return;
                }

                try {
                    JSONObject obj = new JSONObject(result);

                    // Only code 200 fills the streak; any other value shows the server's msg and
                    // resets the fields to the placeholder.
                    int resultCode = CommonUtils.getJsonValue(obj, "code", 0);
                    if(resultCode == 200) {
                        // access_combo is the streak count shown as a plain number, with 1 passed
                        // as the fallback value.
                        int combo = CommonUtils.getJsonValue(obj, "access_combo", 1);
                        tv_attend_count.setText(String.valueOf(combo));
                        tv_attend.setText(R.string.text_home_26);
                    } else {
                        String msg = CommonUtils.getJsonValue(obj, "msg", "");
                        openSnackbar(msg, null, getActivity());

                        tv_attend_count.setText("");
                        tv_attend.setText("-");
                    }

                } catch (JSONException e) {
                    // A JSON parse failure only resets the fields; the counter is still released
                    // after the try block.
                    tv_attend_count.setText("");
                    tv_attend.setText("-");

                    e.printStackTrace();
                }
                loadCnt--;
                hiddenLoadingDialog();
            }
        };
        http.requestDataWithLaw(requestListener, "/main/access/combo.do", HttpBaseService.getJsonString(params));
    }

    /**
     * 메뉴 사용 요청
     */
    private void requestMenuList() {
        // Same offline guard as requestAttendData: a snackbar and an early return with loadCnt
        // unchanged.
        if(!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        loadCnt++;
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        RequestListener requestListener = new RequestListener() {
            @Override
            public void onRequestFail() {
                // Failures release the counter and then call menuListError, which only changes
                // view visibility.
                loadCnt--;
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail");
                menuListError();
            }

            @Override
            public void onRequestFail(int statusCode) {
                loadCnt--;
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail ----->" + statusCode);
                menuListError();
            }

            @Override
            public void onRequestSuccess(String strData) {
                // Same pre-parse cleanup and error-reply check as requestAttendData, but error
                // replies end in menuListError instead of the streak placeholder.
                String result = strData.replace(" }","}");
                CommonUtils.log("onRequestSuccess ----->" + result);

                if(CommonUtils.isErrorReply(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(obj, "Message", "");
                        openSnackbar(msg, null, getActivity());

                    } catch (JSONException e) {
                        e.printStackTrace();

                    } finally {
                        menuListError();
                        loadCnt--;
                        hiddenLoadingDialog();
                    }

                    return;
                }

                try {
                    JSONObject obj = new JSONObject(result);


                    int resultCode = CommonUtils.getJsonValue(obj, "code", 0);
                    // Collects one entry per element of menuUsageList. totalCount sums
                    // loginUserDocCount over all entries, including those later trimmed from the
                    // panel, so the shown percentages can add up to less than 100.
                    ArrayList<MenuUsageItemDao> _list = new ArrayList<>();
                    if(resultCode == 200) {
                        JSONArray menuUsageList = CommonUtils.getJsonValue(obj, "menuUsageList", new JSONArray());
                        int length = menuUsageList.length();

                        int totalCount = 0;
                        for(int i=0; i<length; i++) {
                            JSONObject menuUsage = menuUsageList.getJSONObject(i);

                            MenuUsageItemDao m = new MenuUsageItemDao();
                            m.setMenuTypeCode(CommonUtils.getJsonValue(menuUsage, "contentsTypeCode", 0));
                            m.loginUserDocCount = CommonUtils.getJsonValue(menuUsage, "loginUserDocCount", 0);
                            totalCount += m.loginUserDocCount;
                            _list.add(m);
                        }

                        // Orders entries by loginUserDocCount, highest first. Collections.sort is
                        // stable, so ties keep the server's order, and this order decides which
                        // entries survive the trim to four.
                        Collections.sort(_list, new Comparator<MenuUsageItemDao>() {
                            @Override
                            public int compare(MenuUsageItemDao menuUsageItemDao, MenuUsageItemDao t1) {
                                if(menuUsageItemDao.loginUserDocCount > t1.loginUserDocCount) return -1;
                                else if(menuUsageItemDao.loginUserDocCount < t1.loginUserDocCount) return 1;
                                else return 0;
                            }
                        });

                        // least used among menus 100, 200, 650 and 850
                        int minCount = -1;
                        // minIdx is a position in the sorted list and stays 0 when none of the
                        // four codes occurs, so the most used entry is then picked. Only a
                        // strictly smaller count replaces the minimum, so among ties the first in
                        // sorted order wins. An empty list makes get(minIdx) throw, and the catch
                        // below turns that into menuListError.
                        int minIdx = 0;
                        int check_idx = 0;
                        for(MenuUsageItemDao m : _list) {
                            if(m.contentsTypeCode == 100 ||
                                    m.contentsTypeCode == 200 ||
                                    m.contentsTypeCode == 650 ||
                                    m.contentsTypeCode == 850) {
                                if(minCount == -1) {
                                    minCount = m.loginUserDocCount;
                                    minIdx = check_idx;

                                } else {
                                    if(m.loginUserDocCount < minCount) {
                                        minCount = m.loginUserDocCount;
                                        minIdx = check_idx;
                                    }
                                }
                            }
                            check_idx++;
                        }

                        MenuUsageItemDao min = _list.get(minIdx);
                        // The picked entry's share in percent. For example, 2 of 20 uses gives 10,
                        // which is at or under 12.5, so the title names that menu. With totalCount
                        // 0 the division gives NaN, the comparison is false and no title is shown.
                        // Nothing in this class hides the title again.
                        float rate = ((float) min.loginUserDocCount / totalCount) * 100;
                        if(rate <= 12.5f) {
                            ll_menu_usage_title.setVisibility(View.VISIBLE);
                            tv_menu_usage_title.setText(getString(R.string.text_home_27, getString(min.menuNameResource)));
                        }

                        // Removes every entry after the fourth, keeping the four highest counts
                        // from the descending sort.
                        int count = 0;
                        Iterator<MenuUsageItemDao> itr1 = _list.iterator();
                        while (itr1.hasNext()) {
                            itr1.next();
                            if(count >= 4) itr1.remove();
                            count++;
                        }

                        // For entries with distinct codes, each one's rank grows by one for every
                        // other entry with a strictly higher count, so ties share a rank. For
                        // example, counts 9, 5, 5, 1 add 0, 1, 1 and 3.
                        for(MenuUsageItemDao m1 : _list) {
                            for(MenuUsageItemDao m2 : _list) {
                                if(m1.contentsTypeCode != m2.contentsTypeCode) {
                                    if(m1.loginUserDocCount > m2.loginUserDocCount) {
                                        m2.rank++;
                                    }
                                }
                            }
                        }

                        // Re-sorts the kept entries by contentsTypeCode ascending, so slots a to d
                        // follow code order rather than usage order.
                        Collections.sort(_list, new Comparator<MenuUsageItemDao>() {
                            @Override
                            public int compare(MenuUsageItemDao menuUsageItemDao, MenuUsageItemDao t1) {
                                if(menuUsageItemDao.contentsTypeCode > t1.contentsTypeCode) return 1;
                                else if(menuUsageItemDao.contentsTypeCode < t1.contentsTypeCode) return -1;
                                else return 0;
                            }
                        });

                        // The width is read from the first icon as laid out when the reply
                        // arrives, and all shown icons are sized from it.
                        mImageWidth = iv_menu_a.getWidth();
                        mImageWidth = (int) (mImageWidth * 0.9f);

                        int idx = 0;
                        for(MenuUsageItemDao m : _list) {
                            ImageView iv = null;
                            TextView tv_menu = null, tv_rate = null;
                            // Slot views are chosen by list position; after trimming the list
                            // holds at most four entries, so every entry finds a slot.
                            switch (idx) {
                                case 0:
                                    iv = iv_menu_a;
                                    tv_rate = tv_rate_a;
                                    tv_menu = tv_menu_a;
                                    break;

                                case 1:
                                    iv = iv_menu_b;
                                    tv_rate = tv_rate_b;
                                    tv_menu = tv_menu_b;
                                    break;

                                case 2:
                                    iv = iv_menu_c;
                                    tv_rate = tv_rate_c;
                                    tv_menu = tv_menu_c;
                                    break;

                                case 3:
                                    iv = iv_menu_d;
                                    tv_rate = tv_rate_d;
                                    tv_menu = tv_menu_d;
                                    break;
                            }

                            if(tv_menu != null) {
                                tv_menu.setText(getString(m.menuNameResource));
                                tv_menu.setTextColor(Color.parseColor(m.colorStr));
                            }

                            float percent = 0;
                            if(tv_rate != null) {
                                // The percent is taken against the untrimmed total and guarded
                                // against a zero total; for example, 3 of 8 uses shows "37.5%".
                                // String.format uses the default locale, so the decimal separator
                                // can vary.
                                percent = totalCount != 0 ? (((float) m.loginUserDocCount / totalCount) * 100) : 0;
                                tv_rate.setText(String.format("%.1f", percent) + "%");
                            }

                            // The icon side scales linearly from half of mImageWidth at 0% to the
                            // full mImageWidth at 100%. For example, mImageWidth 180 at 40% gives
                            // 36 + 90 = 126 pixels. Height is set equal to width so icons stay
                            // square.
                            int minWidth = mImageWidth / 2;
                            if(iv != null) {
                                int width = (int)((mImageWidth - minWidth) / 100f * percent) + minWidth;

                                iv.setImageResource(m.imageResource);

                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)iv.getLayoutParams();
                                params.width = params.height = width;
                                iv.setLayoutParams(params);
                            }
                            idx++;
                        }

                        // After trimming the size is at most four, so the first branch means
                        // exactly four; slots past the list size are hidden.
                        int size = _list.size();
                        if(size > 0) {
                            if(size >= 4) {
                                cl_menu_a.setVisibility(View.VISIBLE);
                                cl_menu_b.setVisibility(View.VISIBLE);
                                cl_menu_c.setVisibility(View.VISIBLE);
                                cl_menu_d.setVisibility(View.VISIBLE);

                            } else if(size == 3) {
                                cl_menu_a.setVisibility(View.VISIBLE);
                                cl_menu_b.setVisibility(View.VISIBLE);
                                cl_menu_c.setVisibility(View.VISIBLE);
                                cl_menu_d.setVisibility(View.GONE);

                            } else if(size == 2) {
                                cl_menu_a.setVisibility(View.VISIBLE);
                                cl_menu_b.setVisibility(View.VISIBLE);
                                cl_menu_c.setVisibility(View.GONE);
                                cl_menu_d.setVisibility(View.GONE);

                            } else if(size == 1) {
                                cl_menu_a.setVisibility(View.VISIBLE);
                                cl_menu_b.setVisibility(View.GONE);
                                cl_menu_c.setVisibility(View.GONE);
                                cl_menu_d.setVisibility(View.GONE);
                            }
                        } else {
                            menuListError();
                        }

                    } else {
                        // A non-200 code hides the panel and shows the server's msg.
                        menuListError();

                        String msg = CommonUtils.getJsonValue(obj, "msg", "");
                        openSnackbar(msg, null, getActivity());

                    }

                } catch (Exception e) {
                    // Catches any exception, not only JSON errors, so an empty list at get(minIdx)
                    // or a colorStr that Color.parseColor rejects also ends in menuListError.
                    menuListError();

                    e.printStackTrace();
                }
                // Released after the views are updated on every path through this success handler,
                // including the caught exceptions above.
                loadCnt--;
                hiddenLoadingDialog();
            }
        };
        http.requestDataWithLaw(requestListener, "/manage/menuUsage.do", HttpBaseService.getJsonString(params));
    }

}
