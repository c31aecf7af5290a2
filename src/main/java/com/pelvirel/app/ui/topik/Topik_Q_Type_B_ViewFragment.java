/*
 * Shows one written-answer question from the item handed to newInstance, and collects the user's
 * typed answer. onCreateView reads the item back from the arguments, looks up the views, and wires
 * a live character counter and a button that shows or hides the example answer. It then calls
 * setData, which fills in the instruction, either text or an image for the question body, and the
 * explanation. The answer text can also be replaced by an activity result, and getAnswer returns
 * whatever the input field holds.
 */
package com.pelvirel.app.ui.topik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.TopikSolveItemDao;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.utils.ImageLoadUtil;

public class Topik_Q_Type_B_ViewFragment extends BaseFragment {
    /**
     * onActivityResult only fills the answer field from results that carry this request code.
     */
    private static final int REQ_CODE = 1001;

    private View _view;
    /**
     * The question item read from the arguments; setData reads its fields directly, so the
     * fragment expects to be built through newInstance.
     */
    private TopikSolveItemDao mDao;

    private EditText et_input;
    private TextView tv_counting;
    private TextView tv_example_answer;
    private TextView tv_instruction;
    private TextView tv_content;
    private ImageView iv_content;
    private RelativeLayout rl_image;
    private LinearLayout ll_answer;

    /**
     * Puts the item in the arguments bundle under the "data" key, so it survives fragment
     * re-creation; onCreateView reads it back with the same key.
     */
    public static Topik_Q_Type_B_ViewFragment newInstance(TopikSolveItemDao data) {

        Topik_Q_Type_B_ViewFragment fragment = new Topik_Q_Type_B_ViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.frg_topik_type_b_view, container, false);

        // Arguments are null only when the fragment was made without newInstance, and then mDao
        // stays null.
        if (getArguments() != null) {
            mDao = (TopikSolveItemDao) getArguments().getSerializable("data");
        }

        tv_instruction = _view.findViewById(R.id.tv_instruction);
        tv_content = _view.findViewById(R.id.tv_content);
        rl_image = _view.findViewById(R.id.rl_image);

        iv_content = _view.findViewById(R.id.iv_content);
        ll_answer = _view.findViewById(R.id.ll_answer);

        et_input = _view.findViewById(R.id.et_input);
        tv_example_answer = _view.findViewById(R.id.tv_example_answer);
        tv_counting = _view.findViewById(R.id.tv_counting);

        // The counter shows zero before any typing; from then on afterTextChanged updates it.
        tv_counting.setText(getString(R.string.text_topik_25, 0));
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the chars of the whole current text, so typing "abc" passes 3 to the
                // format string.
                tv_counting.setText(getString(R.string.text_topik_25, s.toString().length()));
            }
        });

        // The selected state of tv_example_answer doubles as the toggle flag: a tap while
        // unselected shows it and marks it selected, and the next tap hides it and clears the
        // mark.
        _view.findViewById(R.id.btn_exaple).setOnClickListener((view) -> {
            if (tv_example_answer.isSelected()) tv_example_answer.setVisibility(View.GONE);
            else tv_example_answer.setVisibility(View.VISIBLE);
            tv_example_answer.setSelected(!tv_example_answer.isSelected());
        });

        // Runs only after every view is looked up, because it writes into them.
        setData();
        return _view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code is ignored, and a null intent leaves the field as
        // it was; setText also fires the TextWatcher, so the counter follows the new answer.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String answer = data.getStringExtra("data");
                et_input.setText(answer);
            }
        }
    }

    private void setData() {
        // Skips filling when the fragment has no context, which leaves the views as inflated.
        if (getContext() == null) return;
        tv_instruction.setText(CommonUtils.fromHtml(mDao.instruction));

        // context_type picks the body. "text" with null or empty context_data shows the HTML
        // context as text, "text" with context_data shows the image at that path instead, and
        // "img" shows the image. Any other type leaves both views as the layout set them.
        if ("text".equals(mDao.context_type)) {

            if (mDao.context_data == null || "".equals(mDao.context_data)) {
                tv_content.setVisibility(View.VISIBLE);
                rl_image.setVisibility(View.GONE);
                //이미지가 없을 경우
                tv_content.setText(CommonUtils.fromHtml(mDao.context));
            } else {
                //이미지가 추가되어 있을 경우
                //insert image
                tv_content.setVisibility(View.GONE);
                rl_image.setVisibility(View.VISIBLE);
                setImage(mDao.context_data, iv_content);
            }
        } else if ("img".equals(mDao.context_type)) {

            tv_content.setVisibility(View.GONE);
            rl_image.setVisibility(View.VISIBLE);

            setImage(mDao.context_data, iv_content);
            //insert image
        }
        ///example
        tv_example_answer.setText(CommonUtils.makeBreakableText(CommonUtils.fromHtml(mDao.explanation).toString()));
    }


    private void setImage(String path, ImageView imageView) {
        // Makes sure the image loader always gets a non-null context.
        if (getContext() == null) return;
        ImageLoadUtil.getTopikQuizImage(imageView, getContext(), path);
    }


    public String getAnswer() {
        // Returns an empty string when onCreateView has not yet run.
        if (et_input == null) return "";
        return et_input.getText().toString();

    }
}
