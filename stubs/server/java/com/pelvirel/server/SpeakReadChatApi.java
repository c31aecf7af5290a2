/* The backend server replacement: reading, speaking and the chatbot. */
package com.pelvirel.server;

class SpeakReadChatApi {

  SpeakReadChatApi(BackendServer server) {
  }
}
