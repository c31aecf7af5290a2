/*
 * A topik type id with its two captions and grade string.
 */
package com.pelvirel.app.base.dao;

public class TopikTypeListItemDao {
    public long topik_type;
    public String type_caption;
    public String type_caption_eng;
    public String topik_grade;
}
