/*
 * One test entry: info id, grade string and turn number.
 */
package com.pelvirel.app.base.dao;

public class TopikTestTypeListItemDao {
    public long topik_info_id;
    public String topik_grade;
    public int turn;
}
