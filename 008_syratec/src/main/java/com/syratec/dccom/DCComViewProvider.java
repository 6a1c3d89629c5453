/*
 * Registers and removes view listeners, triggers a refresh, and reports a bridge flag.
 */
package com.syratec.dccom;

public interface DCComViewProvider {

  String SERVICE_NAME = "DCComJGroups";

  void addListener(DCComViewListener viewListener);

  void removeListener(DCComViewListener viewListener);

  void refresh();

  boolean isBridge();
}
