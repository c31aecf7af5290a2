/* The backend server replacement: My Kokoa (wrong-answer note, words, corrections, learning report). */
package com.pelvirel.server;

class MyKokoaApi {

  MyKokoaApi(BackendServer server) {
  }
}
