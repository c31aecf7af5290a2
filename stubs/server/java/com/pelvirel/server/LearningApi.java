/* The backend server replacement: basic (vocabulary) learning. */
package com.pelvirel.server;

class LearningApi {

  LearningApi(BackendServer server) {
  }
}
