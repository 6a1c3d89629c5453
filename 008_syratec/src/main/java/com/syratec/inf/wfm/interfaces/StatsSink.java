package com.syratec.inf.wfm.interfaces;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Destination of one kind of WFM export: each write produces one file with a header and records.
 */
public interface StatsSink {

	/**
	 * A failure is logged by the caller, and those records are not written again.
	 */
	void write(String fileName, Collection<String> header, Collection<? extends List<String>> records)
			throws IOException;
}
