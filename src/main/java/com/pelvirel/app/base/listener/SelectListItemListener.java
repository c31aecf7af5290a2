/*
 * Callback for a list selection, delivered either as a string value or as a CommonItemDao.
 */
package com.pelvirel.app.base.listener;

import com.pelvirel.app.base.dao.CommonItemDao;

public interface SelectListItemListener {
  void onSelectItem(String value);
  void onSelectItem(CommonItemDao commonItemDao);
}
