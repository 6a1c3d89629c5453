/*
 * Serializable file record tied to a nasId; Lombok @Data generates accessors, equals, hashCode and
 * toString over its fields.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.Data;

@Data
public class FileNasValue implements Serializable  {

	private static final long serialVersionUID = 20190412112509L;
	
	private long id;
	private String filename;
	private long nasId;
	private long queuedTs;
	private long size;
	private long transferElapsedMs;
	private long transferedTs;
	private int type;
	
}
