/*
 * Homework row: title, content, class name, homework and submission ids, state and user_read.
 */
package com.pelvirel.app.base.dao;

public class CorrListDao {

    public String homework_title;
    public String homework_content;
    public String class_name;
    public long homework_id;
    public long homework_submit_id;
    public int homework_state;
    public int user_read;
}
