package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

/**
 * A remote file: its directory and its name.
 */
public class FTRemoteFileImpl implements FTRemoteFile {

	private final FTRemoteDir directory;
	private final String name;
	/** the path as given, or the directory and the name joined */
	private final String path;

	/**
	 * @param path the path of the file, its name after the last '/'
	 */
	public FTRemoteFileImpl(String path) {
		// Example: "in/daily/a.csv" gives directory in/daily and name a.csv. Without '/', i is -1,
		// so the directory is the root and the name is the whole path.
		int i = path.lastIndexOf('/');
		this.directory = new FTRemoteDirImpl(i < 0 ? "" : path.substring(0, i));
		this.name = path.substring(i + 1);
		this.path = path;
	}

	public FTRemoteFileImpl(FTRemoteDir directory, String name) {
		this.directory = directory;
		this.name = name;
		this.path = join(directory, name);
	}

	private static String join(FTRemoteDir directory, String name) {
		String dir = directory.toString();
		return dir.length() == 0 ? name : dir + "/" + name;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The name with the directory names before it, from the directory a connection starts in.
	 */
	@Override
	public String getFullName() {
		// Rebuilt on each call. It differs from getPath when the given path had a leading or
		// doubled '/', e.g. "/in//a.csv" gives "in/a.csv".
		return join(directory, name);
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public FTRemoteDir getDirectory() {
		return directory;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FTRemoteFile))
			return false;
		FTRemoteFile other = (FTRemoteFile) o;
		// The path is not compared, so files given by differently written paths are equal.
		return directory.equals(other.getDirectory()) && name.equals(other.getName());
	}

	@Override
	public int hashCode() {
		return 31 * directory.hashCode() + name.hashCode();
	}

	@Override
	public String toString() {
		return path;
	}
}
