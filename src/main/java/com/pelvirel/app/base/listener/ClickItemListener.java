/*
 * Callback that reports a selected item as its string value.
 */
package com.pelvirel.app.base.listener;

public interface ClickItemListener {
  void onSelectItem(String value);
}
