/*
 * Sends JSON POST requests to the app server and reports the results through a RequestListener.
 * requestDataWithLaw builds the full URL from BaseConst.server plus a path, then starts a REST
 * AsyncTask. That task posts the body off the main thread and hands the response text to
 * onPostExecute on the main thread. A 401 reply whose message signals an authentication failure is
 * broadcast as an EVENT_UNAUTHORIZED CommonEvent before the listener is told; any other non-null
 * reply counts as success. Iinit is a Retrofit interface for the app version check, built by init
 * with the inherited retrofit helper.
 */
package com.pelvirel.app.base.network;

import android.os.AsyncTask;

import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.base.dao.VersionDao;
import com.pelvirel.app.base.event.CommonEvent;
import com.pelvirel.app.base.event.LocalEventBus;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.utils.CommonUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class Http extends HttpBaseService {

  public static Iinit init(TYPE type){
    // The type is passed straight to the inherited retrofit helper.
    return (Iinit) Http.retrofit(Iinit.class, type);
  }

  private RequestListener mRequestListener;

  // POST a raw JSON body to the given path on the server
  @SuppressWarnings("unchecked")
  public void requestDataWithLaw(RequestListener requestListener, String path, String body) {
    // Kept in a field for the failure below; each async task keeps its own call's listener to report back.
    mRequestListener = requestListener;

    try {
      String apiUrl = BaseConst.server("https://app-server.example") + path;
      CommonUtils.log("fullUrl: " + apiUrl);
      CommonUtils.log("body: " + body);

      REST rest = new REST();
      // A malformed URL or a body that is not valid JSON throws here, so the listener gets
      // onRequestFail and no request is sent.
      rest.url = new URL(apiUrl);
      rest.execute(new JSONObject(body));
    } catch (Exception e) {
      e.printStackTrace();
      if(mRequestListener != null) {
        mRequestListener.onRequestFail();
      }
    }
  }

  /**
   * POST 요청 실행 비동기 클래스
   */
  public class REST extends AsyncTask<JSONObject, Void, String> {
    public URL url;
    /**
     * Initialised when the task is constructed, which is after requestDataWithLaw has set the
     * outer field.
     */
    private final RequestListener mRequestListener = Http.this.mRequestListener;

    @Override
    protected String doInBackground(JSONObject... jsonObjects) {
      try {
        // Only the first argument is sent; requestDataWithLaw passes exactly one.
        String strJson = jsonObjects[0].toString();

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url.toURI());
        post.setHeader("Content-Type", "application/json; charset=utf-8");
        StringEntity entity = new StringEntity(strJson, "UTF-8");
        post.setEntity(entity);
        HttpResponse response = httpClient.execute(post);
        HttpEntity responseEntity = response.getEntity();
        String result = EntityUtils.toString(responseEntity);
        // The body is read in full before shutdown, because shutting down first would close the
        // stream being read.
        httpClient.getConnectionManager().shutdown();
        return result;
      } catch (Exception e) {
        // Any network or encoding error leads to null, which onPostExecute reports as a failure.
        CommonUtils.log("----->" + e.getLocalizedMessage());
      }
      return null;
    }

    /**
     * POST 요청을 실행하고 JSON 응답값이 있을경우 리스너를 통해 결과 반환
     *
     * @param resultJsonString : JSON 응답값
     */
    @Override
    protected void onPostExecute(String resultJsonString) {
      if (resultJsonString != null) {
        try {
          JSONObject json = new JSONObject(resultJsonString);
          // For example, {"code":401,"msg":"Unauthorized"} takes this branch, broadcasts the event
          // and reports onRequestFail(401); a 401 with any other message falls through to
          // onRequestSuccess.
          if(CommonUtils.getJsonValue(json, "code", 0) == 401){
            String msg = CommonUtils.getJsonValue(json,"msg", "");
            if(msg != null && (msg.contains("인증실패") || msg.contains("Unauthorized"))){
              CommonUtils.log("@# 인증실패 URL : " + url + "\n" + json.toString());
              CommonEvent commonEvent = new CommonEvent();
              commonEvent.setData("EVENT_UNAUTHORIZED");
              // The bus is fetched with a null context, so the singleton must already have been
              // created by an earlier getInstance call.
              LocalEventBus.getInstance(null).send(commonEvent);

              mRequestListener.onRequestFail(401);
              // Returning here keeps the success callback from also firing.
              return;
            }
          }
        } catch (Exception e) {
          // A reply that is not JSON is only logged here and is still passed to onRequestSuccess
          // below.
          e.printStackTrace();
        }
        if(mRequestListener != null) {
          mRequestListener.onRequestSuccess(resultJsonString);
        }
      } else {
        // A null result, meaning the request itself failed, reaches the listener as
        // onRequestFail() with no code.
        if(mRequestListener != null) {
          mRequestListener.onRequestFail();
        }
      }
    }
  }

  /**
   * The host is inserted unencoded, so a value containing a scheme and slashes is placed as is in
   * front of /app/update.do.
   */
  public interface Iinit {
    @POST("{host}/app/update.do")
    @Headers("Content-Type: application/json")
    Call<VersionDao> appVersion(
        @Path(value = "host", encoded = true) String host
        , @Body Map<String, String> param
    );
  }
}
