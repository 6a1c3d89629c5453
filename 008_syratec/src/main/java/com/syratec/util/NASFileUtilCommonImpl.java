/*
 * Maps between NAS-relative paths and local files using the NASes held in its repository.
 * getFullPath joins a NAS mount point, or the default path, with the relative path.
 * getRelativePath and getNASIndex work back from a local path, and resetNASValues replaces the set
 * of known NASes.
 */
package com.syratec.util;

import com.syratec.util.interfaces.NASFileUtil;
import com.syratec.util.interfaces.NASRepository;

import java.io.File;
import java.util.Collection;

/**
 * NAS file mapping over the NASes put in its repository. A file on no known NAS is taken as
 * relative to the default path, on the default NAS.
 */
public class NASFileUtilCommonImpl implements NASFileUtil {

	private final NASRepository repository = new NASRepository();
	private volatile String defaultPath = "";

	protected NASRepository getNASRepository() {
		return repository;
	}

	public void setDefaultPath(String defaultPath) {
		this.defaultPath = defaultPath == null ? "" : defaultPath;
	}

	public String getDefaultPath() {
		return defaultPath;
	}

	@Override
	public File getFullPath(NASFile file) {
		return getFullPath(file.nasId, file.relativePath);
	}

	@Override
	public File getFullPath(Long nasId, String relativePath) {
		NASRepository.NASValue nas = getNASRepository().getNAS(nasId);
		// An unknown NAS, or one with no mount point, falls back to the default path; for example,
		// NAS 3 mounted at /mnt/a with relative path x/y gives /mnt/a/x/y.
		String root = nas != null && nas.mount_point != null ? nas.mount_point : defaultPath;
		String rel = relativePath == null ? "" : relativePath;
		if (root.isEmpty()) {
			return new File(rel);
		}
		return rel.isEmpty() ? new File(root) : new File(root, rel);
	}

	@Override
	public String getRelativePath(File file) {
		String path = file.getPath();
		NASRepository.NASValue nas = getNASRepository().findByPath(path);
		if (nas != null) {
			return strip(path, nas.mount_point);
		}
		if (!defaultPath.isEmpty() && NASRepository.isUnder(path, defaultPath)) {
			return strip(path, defaultPath);
		}
		// A path under no NAS and not under the default path is returned whole.
		return path;
	}

	private static String strip(String path, String root) {
		// Drops the root and the separator after it, without counting a trailing separator on the
		// root: root /mnt/a/ (length 7, so 6 is used) and path /mnt/a/x give /x, then x. Math.min
		// keeps a path shorter than the root from failing.
		String rest = path.substring(Math.min(path.length(), (root.endsWith(File.separator) ? root.length() - 1 : root.length())));
		return rest.startsWith(File.separator) ? rest.substring(1) : rest;
	}

	@Override
	public Long getNASIndex(File file) {
		NASRepository.NASValue nas = getNASRepository().findByPath(file.getPath());
		return nas != null ? nas.ID : NASFile.defaultNas;
	}

	@Override
	public Long getLocalNas(Long primaryNasId, Long backupNasId) {
		NASRepository.NASValue primary = getNASRepository().getNAS(primaryNasId);
		NASRepository.NASValue backup = getNASRepository().getNAS(backupNasId);
		// The backup is chosen only when it is in the current DC and the primary is unknown or not
		// in it. Otherwise the primary is returned, or the backup when the primary id is null.
		if ((primary == null || !primary.isInCurrentDC) && backup != null && backup.isInCurrentDC) {
			return backupNasId;
		}
		return primaryNasId != null ? primaryNasId : backupNasId;
	}

	@Override
	public void resetNASValues(Collection<NASRepository.NASValue> values) {
		getNASRepository().reset(values);
	}
}
