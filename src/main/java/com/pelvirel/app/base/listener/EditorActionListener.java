/*
 * Callback that receives an editor action id and returns a boolean.
 */
package com.pelvirel.app.base.listener;

public interface EditorActionListener {
  boolean onEnter(int actionId);
}
