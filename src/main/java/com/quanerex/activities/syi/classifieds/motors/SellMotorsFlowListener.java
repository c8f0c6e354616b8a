/*
 * Extends the classifieds flow listener with catalog access; SellMotorsFlowActivity keeps the
 * catalog on mList.
 */
package com.quanerex.activities.syi.classifieds.motors;

import com.quanerex.activities.syi.classifieds.SellClassifiedsFlowListener;
import com.quanerex.dto.catalog.Catalog;

public interface SellMotorsFlowListener extends SellClassifiedsFlowListener {
  Catalog getCatalog();
  void setCatalog(Catalog catalog);
}
