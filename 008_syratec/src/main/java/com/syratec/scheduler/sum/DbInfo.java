/*
 * Mutable record of the datasource, database, partition, domain and domain host IDs and names,
 * plus partition flags, with Lombok accessors and constructors; toString uses a StringFrom that
 * Holder builds lazily.
 */
package com.syratec.scheduler.sum;

import com.syratec.scheduler.info.StringFrom;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter @Setter @AllArgsConstructor @NoArgsConstructor
class DbInfo {
	String datasource;
	String database;
	long partitionId;
	long domainId;
	long domainHostId;
	String partitionName;
	String domainName;
	String domainHostName;
	long partitionFlags;

	@Override
	public String toString() {
		return Holder.instance.toString(this);
	}

	private static class Holder { // 'on demand' idiom of initialization
		private static final StringFrom<DbInfo> instance = new StringFrom<>(DbInfo.class);
	}
}
