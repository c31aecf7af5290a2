/*
 * Groups quiz questions into five lists, one for each variant. Every element shares the id, type,
 * instruction and correct-answer fields of BasicTypeDao. The variants differ only in their context
 * and answer fields. A has four answers, each with a data string, plus context and context_eng. B
 * has context_data and four answers. C has context_data and context_eng. D has context and four
 * answers. E keeps its answers in one answerArr string. The holder and all nested classes are
 * Serializable, so a whole quiz set can be passed as one object.
 */
package com.pelvirel.app.base.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class BasicEduQuizItemDao implements Serializable {

    public static class BasicTypeDao implements Serializable {
        public long voca_id;
        public String voca_type;
        public String instruction;
        public String correct_answer;
    }

    public static class AtypeQuizDao extends BasicTypeDao {
        public String answer1;
        public String answer2;
        public String answer3;
        public String answer4;
        public String answer1_data;
        public String answer2_data;
        public String answer3_data;
        public String answer4_data;
        public String context;
        public String context_eng;
    }

    public static class BtypeQuizDao extends BasicTypeDao {
        public String context_data;
        public String answer1;
        public String answer2;
        public String answer3;
        public String answer4;
    }

    public static class CtypeQuizDao extends BasicTypeDao {
        public String context_data;
        public String context_eng;
    }

    public static class DtypeQuizDao extends BasicTypeDao {
        public String context;
        public String answer1;
        public String answer2;
        public String answer3;
        public String answer4;
    }

    public static class EtypeQuizDao extends BasicTypeDao {
        public String context;
        public String context_eng;
        public String answerArr;
    }

    /**
     * The lists start empty rather than null, so callers can iterate or add without a null check.
     */
    public ArrayList<AtypeQuizDao> aTypeList = new ArrayList<>();
    public ArrayList<BtypeQuizDao> bTypeList = new ArrayList<>();
    public ArrayList<CtypeQuizDao> cTypeList = new ArrayList<>();
    public ArrayList<DtypeQuizDao> dTypeList = new ArrayList<>();
    public ArrayList<EtypeQuizDao> eTypeList = new ArrayList<>();
}
