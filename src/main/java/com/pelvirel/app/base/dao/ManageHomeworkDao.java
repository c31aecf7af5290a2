/*
 * Statistics for one homework submission: ids, order and date, submit count, ranking, correction
 * averages and relative level as doubles, and int counts per error kind plus etc.
 */
package com.pelvirel.app.base.dao;

public class ManageHomeworkDao {

    public long homeworkId;
    public long homeworkSubmitId;
    public double homeworkOrder;
    public String homeworkDate;
    public int homeworkSubmitCount;
    public double submitRanking;
    public double submitCorrectionAvg;
    public double homeworkCorrectionAvg;
    public int spellingError;
    public int expressionError;
    public int grammarError;
    public int wordError;
    public int etc;
    public double userRelativeLevelPercentage;
}
