/* The backend server replacement: writing (past TOPIK writing, drills, institution homework). */
package com.pelvirel.server;

class WritingApi {

  WritingApi(BackendServer server) {
  }
}
