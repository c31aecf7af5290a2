/*
 * Holds one answer option with its anwerStr text, extra data and selection flag.
 */
package com.pelvirel.app.base.dao;

public class BasicEduAnswerItemDao {
    public String anwerStr;
    public String answerData;
    public boolean isSelected;
}
