/*
 * Shows one tutorial image chosen by the page position given to newInstance; the position travels
 * in the fragment's arguments under "position" and is read back in onCreateView.
 */
package com.pelvirel.app.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;

public class TutorialFragment extends BaseFragment {

	private ImageView iv_tutorial;

	/**
	 * Keeping the position in the arguments bundle lets it come back when the framework recreates
	 * the fragment.
	 */
	public static TutorialFragment newInstance(int position) {
		TutorialFragment frg = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		frg.setArguments(args);
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to page 0 when arguments are absent; a position outside 0 to 4 matches no
		// case and leaves the layout's own image.
		int position = 0;
		if (getArguments() != null) {
			position = getArguments().getInt("position", 0);
		}

		View v = inflater.inflate(R.layout.frg_tutorial, container, false);

		iv_tutorial = v.findViewById(R.id.iv_tutorial);

		switch (position) {
			case 0:
				iv_tutorial.setImageResource(R.drawable.img_tutorial_a);
				break;
			case 1:
				iv_tutorial.setImageResource(R.drawable.img_tutorial_b);
				break;
			case 2:
				iv_tutorial.setImageResource(R.drawable.img_tutorial_c);
				break;
			case 3:
				iv_tutorial.setImageResource(R.drawable.img_tutorial_d);
				break;
			case 4:
				iv_tutorial.setImageResource(R.drawable.img_tutorial_e);
				break;
		}
		return v;
	}
}
