/*
 * Process-wide cache of frame animations, indexed by position in mDrawables. initialize() fills
 * the list with null placeholders and starts one background task that builds the animation at
 * index 1 and stores it in its slot when the task completes. Callers read slots with getDrawable
 * and reset them with clear. Until the task finishes, the slot is null.
 */
package com.pelvirel.app.base.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;

import com.pelvirel.app.R;

import java.util.ArrayList;

public class GuideManager {
	private static GuideManager sInstance;
	
	private Context mContext;
	/**
	 * Index 0 is a -1 placeholder and is never loaded; index 1 is the loading animation.
	 */
	private int[] mDrawables = new int[]{
			-1,
			R.drawable.anim_loading // 1. 로딩
	};
	private ArrayList<CustomAnimationDrawable> mAnimationDrawables = new ArrayList<CustomAnimationDrawable>();

	private GuideManager() {
	}
	public static GuideManager getInstance() {
		if(sInstance == null) sInstance = new GuideManager();
		return sInstance;
	}
	public void initialize(Context context) {
		mContext = context;
		// Loading runs only while the list is shorter than mDrawables, so a later call just
		// replaces the stored Context.
		if(mAnimationDrawables.size() != mDrawables.length) {
			for(int idx=0; idx<mDrawables.length; idx++) mAnimationDrawables.add(null);
			new DrawableAsyncTask().execute(1);
		}
	}
	
	public class DrawableAsyncTask extends AsyncTask<Integer, Void, CustomAnimationDrawable> {

		private int drawable;
		private Integer number;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected CustomAnimationDrawable doInBackground(Integer... params) {
			number = params[0];
			// The drawable is inflated off the main thread, and the resource must be an
			// AnimationDrawable or the cast throws.
			CustomAnimationDrawable animation = new CustomAnimationDrawable((AnimationDrawable) mContext.getResources().getDrawable(mDrawables[number])) {
			@Override
			public void onAnimationStart() {
				
			}
			@Override
			public void onAnimationFinish() {
				
			}
			};
			CommonUtils.log("GUIDE "+number+": " + animation.getNumberOfFrames());
			// Starts the animation in a stopped state, so callers begin it themselves.
			animation.stop();
			return animation;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPostExecute(CustomAnimationDrawable result) {
			super.onPostExecute(result);
			
			// onPostExecute runs on the main thread, so the slot is filled there, not from the
			// worker.
			mAnimationDrawables.set(number, result);
		}
	}
	
	
	/**
	 * Null before initialize and while the slot is still loading; an index past the list throws.
	 */
	public CustomAnimationDrawable getDrawable(int idx) {
		if(mAnimationDrawables.size() == 0) return null;
		else return mAnimationDrawables.get(idx);
	}
	
	/**
	 * If loaded, stops the animation and rewinds it to its first frame; it returns true in every
	 * case.
	 */
	public boolean clear(int idx) {
		if(mAnimationDrawables.size() == 0) return true;
		if(mAnimationDrawables.get(idx) != null) {
			mAnimationDrawables.get(idx).stop();
			mAnimationDrawables.get(idx).selectDrawable(0);
		}
		return true;
	}
}
