/*
 * Pairs an int organ_code with its organ_name.
 */
package com.pelvirel.app.base.dao;

public class OrganItemDao {
    public int organ_code;
    public String organ_name;
}
