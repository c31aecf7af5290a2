/*
 * Two-level list row: a parent theme object and its child themes. childList starts empty, and
 * isOpen starts false.
 */
package com.pelvirel.app.base.dao;

import java.util.ArrayList;

public class ChatBotListItemDao {

    public static class ChatBotObject {
        public long api_match_id;
        public int grade;
        public long parent_theme_id;
        public long theme_id;
        public String theme_name;
    }

    public ChatBotObject parentDao;
    public ArrayList<ChatBotObject> childList = new ArrayList<>();
    public boolean isOpen = false;
}
