/*
 * Public-field holder for a theme id, theme_name and theme_name_eng.
 */
package com.pelvirel.app.base.dao;

public class ChatBotMainItemDao {
    public long theme_id;
    public String theme_name;
    public String theme_name_eng;
}
