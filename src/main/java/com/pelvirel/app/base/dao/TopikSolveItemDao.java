/*
 * Serializable holder for one question while it is being solved. It has context fields including
 * context_text, four answers with data strings, correct_answer as an int, explanation, a view type
 * mType and topik_type.
 */
package com.pelvirel.app.base.dao;

import java.io.Serializable;

public class TopikSolveItemDao implements Serializable {

    // 토픽 시험 data
    public long topik_id;
    /**
     * Unlike NoteDetailItemDao, there is no memo, note id or user answer here, so solving state
     * must be kept elsewhere.
     */
    public String question;
    public int turn;
    public int qnum;
    public String context_type;
    public String context;
    public String context_data;
    public String context_text;
    public String answer_type;
    public String answer1;
    public String answer2;
    public String answer3;
    public String answer4;
    public String substance;
    public String explanation;
    public String domain;
    public String example;
    public String instruction;
    public String instruction_data;
    public int correct_answer;
    public String answer1_data;
    public String answer2_data;
    public String answer3_data;
    public String answer4_data;
    public String example_data;

    // 뷰 유형
    public int mType;
    public long topik_type; // 해당 문제의 회차유형
}
