/*
 * Word entry with definition, int markup_YN, dic_word_id and isOpen.
 */
package com.pelvirel.app.base.dao;

public class WordListDao {

    public long word_seq;
    public String word;
    public String definition;
    public int markup_YN;
    public long dic_word_id;
    public boolean isOpen;
}
