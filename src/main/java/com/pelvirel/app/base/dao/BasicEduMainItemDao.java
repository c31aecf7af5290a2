/*
 * Public-field theme entry (id, image, grade, name, score) built on BaseModel.
 */
package com.pelvirel.app.base.dao;

import com.pelvirel.app.base.model.BaseModel;

public class BasicEduMainItemDao extends BaseModel {
    public long theme_id;
    public String theme_img;
    public String theme_grade;
    public String theme_name;
    public String theme_score;
}
