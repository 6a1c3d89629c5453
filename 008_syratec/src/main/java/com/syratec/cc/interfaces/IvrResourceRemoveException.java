package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * The IVR resource is in use by IVR scripts and cannot be removed.
 */
public class IvrResourceRemoveException extends IvrResourceException {
	/**
	 * Fixed because the class shape is not expected to change between serialized forms.
	 */
	private static final long serialVersionUID = 1L;

	private final Collection<String> usedBy;

	/**
	 * @param usedBy names of the IVR scripts that use the resource
	 */
	public IvrResourceRemoveException(String message, Collection<String> usedBy) {
		super(message, Reason.FAILED_TO_REMOVE);
		this.usedBy = usedBy;
	}

	public Collection<String> getUsedBy() {
		return usedBy;
	}
}
