/*
 * Finds the Station for an agent; callers here treat null as none.
 */
package com.syratec.cti.verint;

interface AgentToStation
{

  Station getStation( String agent );
}
