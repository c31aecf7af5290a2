/*
 * Serializable holder for the common fields of a server reply (code, message, token and token
 * expiry), with a toString that prints all four.
 */
package com.pelvirel.app.base.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
  public String code;
  public String msg;
  public String token;
  public String token_expires;

  @Override
  public String toString() {
    return "BaseModel{" +
        "code='" + code + '\'' +
        ", msg='" + msg + '\'' +
        ", token='" + token + '\'' +
        ", token_expires='" + token_expires + '\'' +
        '}';
  }
}
