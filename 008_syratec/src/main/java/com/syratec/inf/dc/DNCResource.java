/*
 * Marker resource of type DNC with fixed id -1 and no data, shared as one instance inside an
 * immutable single-element list.
 */
package com.syratec.inf.dc;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class DNCResource extends AbstractResource implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final List<DNCResource> singletonList = Collections.singletonList(new DNCResource());

	public static List<DNCResource> getSingletonList() {
		return singletonList;
	}

	@Override public Long getId() {
		return -1L;
	}

	@Override public ResourceType getType() {
		return ResourceType.DNC;
	}

	@Override public Object getData() {
		return null;
	}

	@Override public String toString() {
		return ResourceType.DNC.toString();
	}

	/**
	 * The hash depends only on the type, so every instance hashes alike.
	 */
	@Override public int hashCode() {
		return ResourceType.DNC.hashCode();
	}

}
