/*
 * Serializable pair of a MgrState and a free-form data string, both fixed in the constructor.
 * MgrStateEvent extends it with when and where the state occurred.
 */
package com.syratec.ha;

import java.io.Serializable;

public class MgrStateInfo implements Serializable {
  public MgrStateInfo(MgrState state, String data) {
    this.state = state;
    this.data = data;
  }

  public MgrState getState() {
    return state;
  }

  public String getData() {
    return data;
  }

  @Override
  public String toString() {
    return "MgrStateInfot[state=" + state + ",data=" + data + "]";
  }

  private static final long serialVersionUID = -7511501797537858980L;
  private final MgrState state;
  private final String data;
}
