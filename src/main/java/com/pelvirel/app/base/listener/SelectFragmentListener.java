/*
 * Callback that receives a tag naming the fragment to change to.
 */
package com.pelvirel.app.base.listener;

public interface SelectFragmentListener {
  void onChangeFragment(String tag);
}
