/*
 * Two-level list entry: a parent ReadingTheme with its child themes. childList starts empty, and
 * isOpen defaults to false.
 */
package com.pelvirel.app.base.dao;

import java.util.ArrayList;

public class ReadingMainListDao {

    public static class ReadingTheme {
        public long theme_id;
        public String theme_name;
        public long parent_type_id;
        public String theme_name_eng;
    }

    public ReadingTheme parentDao;
    public ArrayList<ReadingTheme> childList = new ArrayList<>();
    public boolean isOpen;
}
