/*
 * Holds two forwarding flags that start false and can only be enabled, never cleared.
 * enableExtVMForward sets both. toString prints for example "{ext:true vm:false}".
 */
package com.syratec.cc.app.data;

public class ForwardSettings {
	private boolean vmForwardEnabled = false;
	private boolean extForwardEnabled = false;
	
	public ForwardSettings() { }
	
	public void enableExtForward() {
		extForwardEnabled = true;
	}

	public void enableVMForward() {
		vmForwardEnabled = true;
	}
	
	public void enableExtVMForward() {
		enableExtForward();
		enableVMForward();
	}

	public boolean isExtForwardEnabled() {
		return extForwardEnabled;
	}
	
	public boolean isVMForwardEnabled() {
		return vmForwardEnabled;
	}
	
	@Override
	public String toString() {
		return "{ext:"+extForwardEnabled+" vm:"+vmForwardEnabled+"}";
	}
}
