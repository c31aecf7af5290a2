/*
 * Plain holder for a user's account fields. token and token_expires are strings, language_code and
 * nation_code are ints, and myWord, myWriting and userWallet are int counters beside string
 * profile fields such as grade and user_level.
 */
package com.pelvirel.app.base.dao;

public class LoginItemDao {

    public int language_code;
    public int nation_code;
    public String user_seq;
    public String user_name;
    public String user_mail;
    public String organ_name;
    public String organ_code;
    public String token;
    public String token_expires;

    public String student_number;
    public int myWord;
    public int myWriting;
    public String image_url;
    public String grade;
    public String topik_grade;
    public String is_topik_grade;
    public String user_level;
    public int userWallet;
    public String languageName;
}
