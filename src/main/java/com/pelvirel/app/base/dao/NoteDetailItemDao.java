/*
 * Serializable holder for one saved question. It has context fields, four answers with their data
 * strings, correct_answer as an int, and explanation and memo, plus req_, writing_ and tutor_
 * fields for related records.
 */
package com.pelvirel.app.base.dao;

import java.io.Serializable;

public class NoteDetailItemDao implements Serializable {
    public long topik_id;
    public String question;
    public int turn;
    public int qnum;
    public String context_type;
    public String context;
    public String context_data;
    public String answer_type;
    public String answer1;
    public String answer2;
    public String answer3;
    public String answer4;
    public String substance;
    public String explanation;
    public String profile;
    public String domain;
    public String example;
    public String instruction;
    public String instruction_data;
    public int correct_answer;
    public String memo;
    public String answer1_data;
    public String answer2_data;
    public String answer3_data;
    public String answer4_data;
    public long note_id;
    public String example_data;

    public String req_question;
    public String req_answer;
    public long req_id;
    public String req_state;

    public String writing_content;
    /**
     * Starts at -1 rather than the 0 that the other ids such as note_id default to, so an unset
     * writing id reads as -1.
     */
    public long writing_id = -1;

    public String tutor_img;
    public long tutor_seq;
}
