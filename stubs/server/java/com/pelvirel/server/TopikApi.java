/* The backend server replacement: the TOPIK question bank, mock tests and saving to the note. */
package com.pelvirel.server;

class TopikApi {

  TopikApi(BackendServer server) {
  }
}
