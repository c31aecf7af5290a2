/*
 * Message row with question, answer and state strings, plus deleteMode, which starts false.
 */
package com.pelvirel.app.base.dao;

public class MessageListDao {

    public String msg_seq;
    public String question_date;
    public String question;
    public String user_seq;
    public String answer;
    public String msg_state;

    public boolean deleteMode = false;
}
