package com.syratec.ha;

import org.saforum.ais.amf.HaState;

/**
 *      Top level interface to get to things you can find out about SI
 */
public interface SiAssignment {
  
  /**
   *      Get service unit name
   */
  String getServiceUnitName();

  /**
   *      Get service instance name
   */
  String getServiceInstanceName();

  /**
   *      Get state of the SI switchover process
   */
  SwitchoverState getSwitchoverState();

  /**
   *      Get HA state of this SI
   */
  HaState getHaState(); 
}
