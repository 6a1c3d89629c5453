/*
 * Event carrying the column preferences that changed, exposed as a read-only view of the passed
 * collection, so changes the sender makes to that collection remain visible.
 */
package com.syratec.cc.ui.supervisor.column;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;

public class ColumnPrefsChangeEvent extends EventObject {

  public ColumnPrefsChangeEvent(Object source,
      Collection<ColumnPreferences> prefs) {
    super(source);
    this.changedPrefs = Collections.unmodifiableCollection(prefs);
  }

  public Collection<ColumnPreferences> getChangedColumnPreferences() {
    return changedPrefs;
  }

  private final Collection<ColumnPreferences> changedPrefs;

  private static final long serialVersionUID = -5259857873378959703L;

}
