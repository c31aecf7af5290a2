/*
 * One writing question's id, instruction, turn, qnum and year.
 */
package com.pelvirel.app.base.dao;

public class TopikWritingListDao {

    public long topik_id;
    public String instruction;
    public int turn;
    public int qnum;
    public int year;
}
