/*
 * Writing homework row: the same fields as CorrListDao plus a start_date string.
 */
package com.pelvirel.app.base.dao;

public class WritingHomeworkDao {

    public String homework_title;
    public String homework_content;
    public String start_date;
    public String class_name;
    public long homework_id;
    public long homework_submit_id;
    public int homework_state;
    public int user_read;
}
