/*
 * Extends BaseModel with a single serverVersion string.
 */
package com.pelvirel.app.base.dao;

import com.pelvirel.app.base.model.BaseModel;

public class VersionDao extends BaseModel {

    public String serverVersion;
}
