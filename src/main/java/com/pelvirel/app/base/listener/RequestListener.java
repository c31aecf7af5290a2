/*
 * Receives a request's outcome: response text on success, or failure with or without a code.
 */
package com.pelvirel.app.base.listener;

public interface RequestListener {
  void onRequestSuccess(String response);
  void onRequestFail();
  void onRequestFail(int code);
}
