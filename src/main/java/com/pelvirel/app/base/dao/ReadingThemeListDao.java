/*
 * Holds one reading content id and its title.
 */
package com.pelvirel.app.base.dao;

public class ReadingThemeListDao {
    public long content_id;
    public String read_title;
}
