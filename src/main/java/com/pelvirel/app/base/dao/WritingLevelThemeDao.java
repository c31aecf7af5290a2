/*
 * Holds a theme id with theme_name and theme_name_eng.
 */
package com.pelvirel.app.base.dao;

public class WritingLevelThemeDao {

    public long theme_id;
    public String theme_name;
    public String theme_name_eng;
}
