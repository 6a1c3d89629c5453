/*
 * Merges the primary-side and maintenance-side peer contracts, so one object can play both roles.
 */
package com.syratec.inf.maintenance;

public interface BiHostPeer extends PrimaryHostPeer, MaintenanceHostPeer{

}
