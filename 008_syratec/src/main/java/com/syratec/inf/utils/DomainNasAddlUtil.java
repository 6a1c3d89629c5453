/*
 * Converts domain-to-NAS link entities found through the local home into value objects, or
 * collects only their NAS keys. Finder results are untyped collections, so each element is
 * type-checked and any other element is skipped.
 */
package com.syratec.inf.utils;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainNasAddlLocal;
import com.syratec.inf.interfaces.DomainNasAddlValue;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.FinderException;

public class DomainNasAddlUtil {
	private DomainNasAddlUtil() {
	}

	/**
	 * Domain and NAS ids come from the related entities' primary keys cast to Long, so l, its
	 * domain and its NAS must be non-null.
	 */
	public static DomainNasAddlValue get(DomainNasAddlLocal l) {
		DomainNasAddlValue v = new DomainNasAddlValue();
		v.setId(l.getId());
		v.setDomainId((Long) l.getDomain().getPrimaryKey());
		v.setNasId((Long) l.getNAS().getPrimaryKey());
		v.setFlags(l.getFlags());
		v.setPrefer(l.getPrefer());
		v.setRetention(l.getRetention());
		return v;
	}


	/**
	 * Returns a new list, which is empty when nothing matches; elements that are not
	 * DomainNasAddlLocal are skipped.
	 */
	private static Collection<DomainNasAddlValue> castFind(Collection<?> collection) {
		ArrayList<DomainNasAddlValue> values = new ArrayList<>();
		for (Object o : collection) {
			if (o instanceof DomainNasAddlLocal) {
				DomainNasAddlLocal l = (DomainNasAddlLocal) o;
				values.add(get(l));
			}
		}
		return values;
	}

	public static Collection<DomainNasAddlValue> findByDomainId(long domainId) throws FinderException {
		return castFind(LocalHomes.getDomainNasAddlHome(false).findByDomainId(domainId));
	}

	public static Collection<DomainNasAddlValue> findAll() throws FinderException {
		return castFind(LocalHomes.getDomainNasAddlHome(false).findAll());
	}

	/**
	 * NAS keys are returned in finder order; null keys are left out and duplicates are kept.
	 */
	public static Collection<Long> findNasIdsByDomainId(long domainId) throws FinderException {
		ArrayList<Long> result = new ArrayList<>();
		for (Object o : LocalHomes.getDomainNasAddlHome(false).findByDomainId(domainId)) {
			if (o instanceof DomainNasAddlLocal) {
				DomainNasAddlLocal l = (DomainNasAddlLocal) o;
				Long pk = (Long) l.getNAS().getPrimaryKey();
				if (pk != null) {
					result.add(pk);
				}
			}
		}
		return result;
	}

}
