package com.syratec.util.interfaces;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The NASes known to this host: id, mount point, and whether the NAS is in this host's data
 * center.
 */
public class NASRepository {

	public static class NASValue implements Serializable {

		private static final long serialVersionUID = 1L;

		public final Long ID;
		public final String mount_point;
		public final boolean isInCurrentDC;

		public NASValue(Long id, String mountPoint, boolean isInCurrentDC) {
			this.ID = id;
			this.mount_point = mountPoint;
			this.isInCurrentDC = isInCurrentDC;
		}

		@Override
		public String toString() {
			return "NAS{id=" + ID + ", mount_point=" + mount_point + ", currentDC=" + isInCurrentDC + "}";
		}
	}

	/**
	 * Copy-on-write: writers swap in a whole new map under the lock, and readers take the volatile
	 * reference without locking and never see a half-built map. Insertion order decides ties in
	 * findByPath.
	 */
	private volatile Map<Long, NASValue> nases = new LinkedHashMap<Long, NASValue>();

	public synchronized void addNAS(NASValue nas) {
		// A NAS with a known ID replaces the old entry and keeps its place in the order.
		Map<Long, NASValue> copy = new LinkedHashMap<Long, NASValue>(nases);
		copy.put(nas.ID, nas);
		nases = copy;
	}

	/** Replaces every known NAS by the given ones. */
	public synchronized void reset(Collection<NASValue> values) {
		Map<Long, NASValue> copy = new LinkedHashMap<Long, NASValue>();
		for (NASValue nas : values) {
			copy.put(nas.ID, nas);
		}
		nases = copy;
	}

	public NASValue getNAS(Long id) {
		// A null id gives null without a lookup.
		return id == null ? null : nases.get(id);
	}

	/**
	 * The NAS whose mount point holds the path: the longest such mount point, one of this data
	 * center before one of another. Null when none does.
	 */
	public NASValue findByPath(String path) {
		NASValue best = null;
		for (NASValue nas : nases.values()) {
			if (nas.mount_point == null || !isUnder(path, nas.mount_point)) {
				continue;
			}
			// A NAS of this data center wins even with a shorter mount point. Within the same kind
			// the longer mount point wins, e.g. /mnt/a/b over /mnt/a for /mnt/a/b/x. Equal lengths
			// keep the first found.
			if (best == null
					|| (nas.isInCurrentDC && !best.isInCurrentDC)
					|| (nas.isInCurrentDC == best.isInCurrentDC && nas.mount_point.length() > best.mount_point.length())) {
				best = nas;
			}
		}
		return best;
	}

	/** Whether path is root itself or lies below it. */
	public static boolean isUnder(String path, String root) {
		String r = stripSeparator(root);
		// The separator check keeps /mnt/nas1 from matching /mnt/nas10. On Unix a root of "/"
		// strips to empty and then holds every absolute path.
		return path.equals(r) || path.startsWith(r + File.separator) || (r.isEmpty() && path.startsWith(File.separator));
	}

	static String stripSeparator(String root) {
		// Drops one trailing separator only: "/mnt/nas1/" becomes "/mnt/nas1".
		return root.endsWith(File.separator) ? root.substring(0, root.length() - 1) : root;
	}
}
