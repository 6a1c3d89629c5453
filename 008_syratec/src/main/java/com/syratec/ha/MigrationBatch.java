/*
 * Mutable, serializable holder of a migration batch's id, name and MigrationBatchPriority. It has
 * getters and setters, and its toString is built from the getters.
 */
package com.syratec.ha;

import com.syratec.ha.migration.MigrationBatchPriority;

import java.io.Serializable;

public class MigrationBatch implements Serializable {

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public MigrationBatchPriority getPriority() {
    return priority;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPriority(MigrationBatchPriority priority) {
    this.priority = priority;
  }

  @Override
  public String toString() {
    return "MigrationBatch(id=" + getId() + ", name=" + getName() + ", priority=" + getPriority() + ")";
  }

  /**
   * Sets all three fields without checks, so name and priority may be null. Since toString goes
   * through the getters, it shows whatever the setters last stored.
   */
  public MigrationBatch(long id, String name, MigrationBatchPriority priority) {
    this.id = id;
    this.name = name;
    this.priority = priority;
  }

  private long id;
  private String name;
  private MigrationBatchPriority priority;

  private static final long serialVersionUID = -7588041506954699697L;
}
