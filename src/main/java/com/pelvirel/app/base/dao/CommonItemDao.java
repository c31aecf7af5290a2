/*
 * Holds a type string and a position that defaults to zero.
 */
package com.pelvirel.app.base.dao;

public class CommonItemDao {
    public String type;
    public int position = 0;
}
