/*
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString for this
 * serializable holder of five long values.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.Data;

@Data
public class TranscriptBacklogRunValue implements Serializable {

	private static final long serialVersionUID = 202109241515160L;

	private long id;
	private long ts0;
	private long ts1;
	private long ts2;
	private long mtime;
}
