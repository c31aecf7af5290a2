/* The backend server replacement: home, coins, tickets and messages. */
package com.pelvirel.server;

class HomeApi {

  HomeApi(BackendServer server) {
  }
}
