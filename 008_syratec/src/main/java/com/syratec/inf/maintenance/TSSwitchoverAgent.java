/*
 * Empty class with no state or behaviour.
 */
package com.syratec.inf.maintenance;

public class TSSwitchoverAgent {
}
