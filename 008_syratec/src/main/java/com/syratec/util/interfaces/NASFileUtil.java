package com.syratec.util.interfaces;

import com.syratec.util.NASFile;

import java.io.File;
import java.util.Collection;

/**
 * Turns NAS files (NAS id + path relative to its mount point) into local files and back.
 */
public interface NASFileUtil {

	/**
	 * The local file lies under the mount point of the file's NAS.
	 */
	File getFullPath(NASFile file);

	/**
	 * Same as the NASFile form, with NAS id and relative path given apart.
	 */
	File getFullPath(Long nasId, String relativePath);

	/** The path of the file relative to the mount point of the NAS that holds it. */
	String getRelativePath(File file);

	/** Id of the NAS that holds the file. */
	Long getNASIndex(File file);

	/** Of the primary and backup NAS, the one of this data center (the primary when both or neither are). */
	Long getLocalNas(Long primaryNasId, Long backupNasId);

	void resetNASValues(Collection<NASRepository.NASValue> values);
}
