/*
 * Lets the user pick an institution from a spinner filled by the server, or choose tv_type_a
 * instead, and asks for a student number only when an institution is picked. onCreateView binds
 * the views and wires the spinner and tv_type_a so that picking an institution deselects tv_type_a
 * and shows the student field, while the placeholder row or a tap on tv_type_a does the reverse;
 * it then starts requestOrganList. That request fills mData and mOrganList side by side, with a
 * placeholder at index 0, so a spinner position maps straight to an OrganItemDao. A host reads the
 * choice through validate, getOrganCode and getStudentNumber.
 */
package com.pelvirel.app.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.OrganItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 기관학습자
 */

public class GradeSetPager_B extends BaseFragment {

    private boolean isLoading;

    public TextView tv_type_a;
    private Spinner sp_type;
    private EditText et_student;
    /**
     * Organ entries in spinner order; after each successful load index 0 holds the placeholder
     * with organ_code -1, so spinner positions index this list directly.
     */
    private ArrayList<OrganItemDao> mData;
    /**
     * Display names handed to the spinner adapter, kept index for index with mData.
     */
    private ArrayList<String> mOrganList;

    /**
     * Creates the page with an empty arguments bundle; no arguments are read here.
     */
    public static GradeSetPager_B newInstance() {
        GradeSetPager_B fragment = new GradeSetPager_B();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_grade_set_pager_b, container, false);
        tv_type_a = (TextView)view.findViewById(R.id.tv_type_a);
        sp_type = (Spinner)view.findViewById(R.id.sp_type);
        et_student = (EditText)view.findViewById(R.id.et_student);

        // Both lists are created empty here, so mData holds nothing until the organ list reply has
        // been parsed.
        mData = new ArrayList<>();
        mOrganList = new ArrayList<>();

        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder row, which stands for the tv_type_a choice; any
                // other row is a real institution and needs a student number.
                if(position != 0){
                    tv_type_a.setSelected(false);
                    et_student.setVisibility(View.VISIBLE);
                }else{
                    tv_type_a.setSelected(true);
                    et_student.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping tv_type_a resets the spinner to the placeholder; when the spinner was on another
        // row, the selection listener above then hides the student field.
        tv_type_a.setOnClickListener(v -> {
            v.setSelected(true);
            sp_type.setSelection(0);
        });

        requestOrganList();
        return view;
    }

    //현재 스피너의 기관코드값.
    public int getOrganCode(){
        // The spinner position indexes mData because both lists were built in the same order, so
        // position 0 yields -1. Until the organ list has loaded mData is empty, so this is meant
        // to be called only after the reply.
        return mData.get(sp_type.getSelectedItemPosition()).organ_code;
    }

    /**
     * Returns the raw field text, empty when nothing was typed, and still returns earlier text
     * while the field is hidden.
     */
    public String getStudentNumber(){
        return et_student.getText().toString();
    }

    /**
     * Passes when tv_type_a is chosen or any student number is typed; for example, with an
     * institution on row 2 and an empty field it shows text_member_38 and returns false. The
     * snackbar is skipped once the fragment has no activity.
     */
    public boolean validate(){
        if(tv_type_a.isSelected() || !"".equals(et_student.getText().toString())){
            return true;
        }else{
            if(getActivity() != null) openSnackbar(getString(R.string.text_member_38), null, getActivity());
            return false;
        }
    }

    private void requestOrganList(){
        if(!mConnection.isConnectingToInternet()){
            openSnackbar(getString(R.string.text_alert_3),null, getActivity());
            return;
        }else{
            // Blocks a second request while one is in flight. The flag is cleared on both failure
            // paths, on an error reply and at the end of the success path.
            if(isLoading) return;
            isLoading = true;
        }

        // Shown only after the guard passes, so an offline or duplicate call leaves no dialog up.
        showLoadingDialog();

        Http http = new Http();
        // The organ list endpoint is called with an empty parameter map.
        HashMap<String,Object> params = new HashMap<>();

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                isLoading = false;
                hiddenLoadingDialog();
                CommonUtils.log( "onRequestFail");
            }

            @Override
            public void onRequestFail(int serverError) {
                isLoading = false;
                hiddenLoadingDialog();
                CommonUtils.log( "onRequestFail ----->" + serverError);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                // The screen was left before the reply came: the page has no context any more.
                if (getContext() == null) return;
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                result = result.replace(" }", "}");
                CommonUtils.log( "onRequestSuccess ----->" + result);

                // A reply with an "error" key is the server's error reply; its "Message" is shown.
                if(CommonUtils.isErrorReply(result)){
                    try {
                        JSONObject jsonRootObject = new JSONObject(result);
                        String message = CommonUtils.getJsonValue(jsonRootObject, "Message", "");
                        openSnackbar(message, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isLoading = false;
                    return;
                }else{
                    try {
                        JSONObject jsonRootObject = new JSONObject(result);
                        JSONArray jsonArray = CommonUtils.getJsonValue(jsonRootObject, "list", new JSONArray());

                        // Both lists are cleared before refilling so that a repeated load does not
                        // append duplicates.
                        mData.clear();
                        mOrganList.clear();

                        // Placeholder entry at index 0 with organ_code -1, matching the spinner's
                        // first row that getOrganCode and the selection listener treat as no
                        // institution.
                        OrganItemDao defaultDao = new OrganItemDao();
                        defaultDao.organ_code = -1;
                        defaultDao.organ_name = getString(R.string.text_member_37);

                        mData.add(defaultDao);
                        mOrganList.add(getString(R.string.text_member_37));

                        int count = jsonArray.length();
                        for(int i = 0 ; i < count ; i ++){
                            JSONObject item = jsonArray.getJSONObject(i);
                            OrganItemDao dao = new OrganItemDao();
                            // A missing field takes the default passed here: 0 for the code and an
                            // empty name.
                            dao.organ_code = CommonUtils.getJsonValue(item, "organ_code", 0);
                            dao.organ_name = CommonUtils.getJsonValue(item, "organ_name", "");
                            mData.add(dao);
                            mOrganList.add(dao.organ_name);
                        }

                        // A new adapter over mOrganList is set on every successful load;
                        // getContext is non-null here because of the check above.
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, mOrganList);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_type.setAdapter(spinnerArrayAdapter);
                    } catch (JSONException e) {
                        openSnackbar(getString(R.string.text_alert_21), null, getActivity());
                        e.printStackTrace();
                    }
                }

                isLoading = false;
            }
        }, "/user/organList.do",   HttpBaseService.getJsonString(params));
    }
}
