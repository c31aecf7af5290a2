/* The backend server replacement: the version check, answered with the app's current version. */
package com.pelvirel.server;

import org.json.JSONObject;

class VersionApi {

  VersionApi(BackendServer server) {
    server.open("/app/update.do", (body, user) -> {
      JSONObject reply = BackendServer.ok();
      if ("1001".equals(body.optString("osCode"))) {
        reply.put("serverVersion", server.store.data("version").getString("serverVersion"));
      }
      return reply;
    });
  }
}
