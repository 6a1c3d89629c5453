package com.syratec.util;

import java.io.File;
import java.io.Serializable;

/**
 * A file on a NAS: the NAS id and the path relative to that NAS's mount point. The local file
 * is found through {@link FileUtils#getNasFileUtil()}, so the same NASFile names the same file
 * on every host, wherever the NAS is mounted.
 */
public class NASFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The main NAS of this host (set when the NAS table is read). */
	public static volatile Long defaultNas;

	public final Long nasId;
	public final String relativePath;

	public NASFile(Long nasId, String relativePath) {
		this.nasId = nasId;
		this.relativePath = relativePath;
	}

	/** A file in the given NAS directory. */
	public NASFile(NASFile dir, String name) {
		// An empty or null directory path gives the name alone: ("", "a.txt") gives "a.txt", ("x",
		// "a.txt") gives "x/a.txt" on Unix.
		this(dir.nasId, dir.relativePath == null || dir.relativePath.isEmpty()
				? name : dir.relativePath + File.separator + name);
	}

	/** The NAS file at a full local path. */
	public NASFile(String fullPath) {
		this(new File(fullPath));
	}

	public NASFile(File file) {
		// The current NASFileUtil resolves the id and the relative path when the object is built.
		this(FileUtils.getNasFileUtil().getNASIndex(file), FileUtils.getNasFileUtil().getRelativePath(file));
	}

	public Long getNasId() {
		return nasId;
	}

	public String getRelativePath() {
		return relativePath;
	}

	/** The file on this host. */
	public File getFile() {
		// Resolved on each call, so a change in the NAS mapping is picked up.
		return FileUtils.getNasFileUtil().getFullPath(this);
	}

	public boolean exists() {
		return getFile().exists();
	}

	public boolean mkdirs() {
		return getFile().mkdirs();
	}

	public boolean delete() {
		return getFile().delete();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NASFile)) {
			return false;
		}
		NASFile other = (NASFile) obj;
		// Equal by NAS id and relative path only, not by the resolved local file.
		return (nasId == null ? other.nasId == null : nasId.equals(other.nasId))
				&& (relativePath == null ? other.relativePath == null : relativePath.equals(other.relativePath));
	}

	@Override
	public int hashCode() {
		// Matches equals; a null field counts as 0.
		return 31 * (nasId == null ? 0 : nasId.hashCode()) + (relativePath == null ? 0 : relativePath.hashCode());
	}

	/** The full local path. */
	@Override
	public String toString() {
		// Depends on the NAS mapping at the moment of the call.
		return getFile().toString();
	}
}
