package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A remote directory as the list of its directory names. The text form joins them with '/'; it is
 * what the file request queue stores and what the String constructor reads back. Empty names (a
 * leading, doubled or trailing '/') are skipped: paths are walked from the directory the
 * connection starts in.
 */
public class FTRemoteDirImpl implements FTRemoteDir {

	private final String[] dirs;

	public FTRemoteDirImpl(String path) {
		List<String> list = new ArrayList<>();
		if (path != null) {
			// Example: "/in//daily/" gives [in, daily] and prints as "in/daily". A null, empty or
			// "/" path gives the root, an empty array.
			for (String dir : path.split("/")) {
				if (dir.length() > 0)
					list.add(dir);
			}
		}
		dirs = list.toArray(new String[list.size()]);
	}

	/**
	 * The subdirectory of the given directory.
	 */
	public FTRemoteDirImpl(FTRemoteDir parent, String dir) {
		FTRemoteDirImpl sub = new FTRemoteDirImpl(dir);
		String[] parentDirs = parent.getDirs();
		// copyOf widens the parent's array with trailing nulls, and arraycopy then fills them with
		// the subdirectory's names.
		dirs = Arrays.copyOf(parentDirs, parentDirs.length + sub.dirs.length);
		System.arraycopy(sub.dirs, 0, dirs, parentDirs.length, sub.dirs.length);
	}

	/**
	 * The directory reached from the given directory by the path of the other one.
	 */
	public FTRemoteDirImpl(FTRemoteDir parent, FTRemoteDir sub) {
		String[] parentDirs = parent.getDirs();
		String[] subDirs = sub.getDirs();
		dirs = Arrays.copyOf(parentDirs, parentDirs.length + subDirs.length);
		System.arraycopy(subDirs, 0, dirs, parentDirs.length, subDirs.length);
	}

	/**
	 * The directory the given number of levels up of the given directory (the root, if it is not as
	 * deep).
	 */
	public FTRemoteDirImpl(FTRemoteDir dir, int levelsUp) {
		String[] from = dir.getDirs();
		// Clamped at 0, so asking for more levels than the depth gives the root. Example: [a, b,
		// c] with 2 gives [a]. levelsUp must not be negative, since copyOf would then pad with
		// null names.
		dirs = Arrays.copyOf(from, Math.max(0, from.length - levelsUp));
	}

	@Override
	public String[] getDirs() {
		// The array itself is returned, not a copy. Callers must not change it, because equals and
		// hashCode read it.
		return dirs;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FTRemoteDir))
			return false;
		return Arrays.equals(dirs, ((FTRemoteDir) o).getDirs());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(dirs);
	}

	@Override
	public String toString() {
		return String.join("/", dirs);
	}
}
