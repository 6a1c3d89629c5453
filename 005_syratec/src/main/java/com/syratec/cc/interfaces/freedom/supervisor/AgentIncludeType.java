/*
 * Enumerates two agent include options, MONITOR and SKILLS.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

public enum AgentIncludeType  {

    MONITOR, SKILLS;

}
