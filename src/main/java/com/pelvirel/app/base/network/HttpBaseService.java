package com.pelvirel.app.base.network;

import com.pelvirel.app.base.BaseConst;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of Http: the Retrofit client for the typed service interfaces, and the JSON text that every
 * requestDataWithLaw call sends.
 */
public class HttpBaseService {

  public enum TYPE {
    POST
  }

  /**
   * Returns the service interface built by Retrofit, for the caller to cast. The request method
   * comes from the interface's own annotations (POST is the one type the app asks for). The
   * interfaces put an absolute host into the path, which replaces this base URL.
   */
  public static Object retrofit(Class<?> service, TYPE type) {
    // A new Retrofit is built on every call. The host goes through BaseConst.server and gets a
    // trailing slash, which Retrofit requires of a base URL.
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(BaseConst.server("https://app-server.example") + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    return retrofit.create(service);
  }

  /**
   * One JSON object with a member per map entry: numbers stay numbers and strings stay strings;
   * an entry whose value is null is left out.
   */
  public static String getJsonString(HashMap<String, Object> map) {
    return new GsonBuilder().disableHtmlEscaping().create().toJson(map);
  }
}
