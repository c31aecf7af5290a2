package com.pelvirel.app.base.dao;

import java.io.Serializable;

/**
 * A TOPIK question shown in explanation view, with the user's chosen or typed answer.
 */
public class TopikExplanItemDao implements Serializable {

    // 토픽 시험 data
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
    public String domain;
    public String example;
    public String instruction;
    public String instruction_data;
    public int correct_answer;
    public String answer1_data;
    public String answer2_data;
    public String answer3_data;
    public String answer4_data;
    public long noteId; // 노트 id
    public String example_data;

    /**
     * Marks the question as a favourite.
     */
    public boolean isFavor;

    // 뷰 유형
    public int mType;   // 뷰 보기 유형
    public String userInputAnswer; // 문제 풀이 시 직접 입력한 답안
    public int userAnswer; // 문제 풀이 시 답안 선택

    public long topik_type;
}
