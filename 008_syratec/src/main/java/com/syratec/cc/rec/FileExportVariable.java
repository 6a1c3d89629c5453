/*
 * Value operand for file export rule conditions: null test, ordering, substring and SQL LIKE
 * matching, plus a secure flag.
 */
package com.syratec.cc.rec;

public interface FileExportVariable {
	public boolean isSecure();
	public boolean contains(FileExportVariable other);
	public boolean endsWith(FileExportVariable other);
	public int compareTo(FileExportVariable other);
	public boolean isNull();
	public boolean like(FileExportVariable other);
	public boolean startsWith(FileExportVariable other);
}
