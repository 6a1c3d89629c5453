/*
 * Maps one agent ID string to another, as used for recording requests.
 */
package com.syratec.cti.verint;

public interface AgentMapper
{
  String convert( String agent );

}
