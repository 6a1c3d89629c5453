package com.syratec.inf.wfm.interfaces;

import java.nio.file.Path;

/**
 * Supplies the directory a sink writes to; asked on every write, so configuration changes apply
 * at once.
 */
public interface OutputPathProvider {

	/** The directory, or null if none is configured. */
	Path getPath();
}
