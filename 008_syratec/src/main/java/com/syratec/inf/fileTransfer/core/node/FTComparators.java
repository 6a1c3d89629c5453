/*
 * Provides a shared Comparator that orders FTWorkQuantity values in ascending order by domain
 * count, then by file count.
 */
package com.syratec.inf.fileTransfer.core.node;

import java.util.Comparator;

public class FTComparators {
	/**
	 * Returns the same static instance on every call.
	 */
	public static Comparator<FTWorkQuantity> getWorkQuantityComparator() {
		return comparatorByDomainNumber;
	}
	
	
	/**
	 * Compares domains first and uses files only to break ties; e.g. (2 domains, 50 files) sorts
	 * before (3 domains, 0 files), and (2, 10) before (2, 50). Identical references return 0
	 * before any field is read.
	 */
	static private Comparator<FTWorkQuantity> comparatorByDomainNumber = new Comparator<FTWorkQuantity>() {

		@Override
		public int compare(FTWorkQuantity o1, FTWorkQuantity o2) {
			if (o1 == o2) {
				return 0;
			}
			if (o1.domains > o2.domains) {
				return 1;
			} else if (o1.domains < o2.domains) {
				return -1;
			} else if (o1.files > o2.files) {
				return 1;
			} else if (o1.files < o2.files) {
				return -1;
			}
			return 0;
		}
	};

	static private Comparator<FTWorkQuantity> simpleComparator = new Comparator<FTWorkQuantity>() {

		@Override
		public int compare(FTWorkQuantity o1, FTWorkQuantity o2) {
			if (o1 == o2) {
				return 0;
			}
			if (o1.domains > o2.domains) {
				return 1;
			} else if (o1.domains < o2.domains) {
				return -1;
			} 
			return 0;
		}
	};

	static private Comparator<FTWorkQuantity> simpleTemplate = new Comparator<FTWorkQuantity>() {

		@Override
		public int compare(FTWorkQuantity o1, FTWorkQuantity o2) {
			if (o1 == o2) {
				return 0;
			}
			if (o1.domains > o2.domains) {
				return 1;
			} else if (o1.domains < o2.domains) {
				return -1;
			} 
			return 0;
		}
	};

}
