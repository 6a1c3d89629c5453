/*
 * Groups the schedule, thread, runtime, file, data, database and time sections of one import into
 * a single Lombok bean printed through a lazily created StringFrom. It also offers static helpers
 * that turn null into defaults and convert between epoch milliseconds and LocalDateTime.
 */
package com.syratec.scheduler.sum;

import com.syratec.scheduler.info.StringFrom;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter @Setter @AllArgsConstructor @NoArgsConstructor
class ImportInfo {

	CommonInfo schedule;
	ThreadInfo thread;
	RuntimeInfo runtime;
	FileInfo file;
	DataInfo data;
	DbInfo db;
	TimeInfo time;

	/**
	 * Captured once at class load, so both conversions use the same zone.
	 */
	private static final ZoneId ZONE = ZoneId.systemDefault();

	// null-safe value helpers

	public static boolean nnb(Boolean b) { return b == null ? false : b; }
	public static long    nnn(Long n)    { return n == null ? 0L : n; }
	public static double  nnf(Double f)  { return f == null ? 0L : f; }
	public static String  nns(String s)  { return s == null ? "" : s; }
	public static String  nne(Enum<?> e) { return e == null ? "" : e.name(); }

	public static LocalDateTime nnd(LocalDateTime d)  { return d == null ? LocalDateTime.now() : d; }
	/**
	 * Null maps to the current time in milliseconds; otherwise the local time is read in ZONE, the
	 * same zone d() uses.
	 */
	public static long   ms(LocalDateTime d) { return d == null ? now() : d.atZone(ZONE).toInstant().toEpochMilli(); }

	public static LocalDateTime   d(Long ms) { return ms == null ? LocalDateTime.now()
			: Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDateTime(); }
	public static long   now() { return System.currentTimeMillis(); }

	@Override
	public String toString() {
		return Holder.instance.toString(this);
	}

	private static class Holder { // 'on demand' idiom of initialization
		private static final StringFrom<ImportInfo> instance = new StringFrom<>(ImportInfo.class);
	}
}
