/*
 * Carries one uploaded email file record as a mutable, serializable bean holding an id, name,
 * size, flags and filename. It can be built empty, from all five fields, or field by field from
 * another instance. Equality works in two steps: equals first needs a non-null id on both sides
 * and equal ids, then hands off to isIdentical, which compares the other four fields null-safely.
 * hashCode mixes all five fields, so it agrees with equals. Because every field has a setter,
 * changing one while the object sits in a hash-based collection makes it unfindable there.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

public class PDEmailUploadedFileFullValue
	extends NamedValue
	implements Serializable, NamedIdObject<Long> {

	public PDEmailUploadedFileFullValue() {}

	public PDEmailUploadedFileFullValue(Long id, String name, int size, long flags, String filename) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.flags = flags;
		this.filename = filename;

	}

	/**
	 * Copies the other value's field references; the two strings are immutable, so changing the
	 * copy never affects the original.
	 */
	public PDEmailUploadedFileFullValue(PDEmailUploadedFileFullValue otherValue) {
		this.id = otherValue.id;
		this.name = otherValue.name;
		this.size = otherValue.size;
		this.flags = otherValue.flags;
		this.filename = otherValue.filename;

	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getFlags() {
		return flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Prints the fields in a fixed order, for example {id=5 name=a.pdf size=1024 flags=0
	 * filename=x.pdf}; a null id or string prints as null.
	 */
	public String toString() {
		StringBuilder out = new StringBuilder(256);
		out.append('{');
		out.append("id=");
		out.append(getId());
		out.append(" ");
		out.append("name=");
		out.append(getName());
		out.append(" ");
		out.append("size=");
		out.append(getSize());
		out.append(" ");
		out.append("flags=");
		out.append(getFlags());
		out.append(" ");
		out.append("filename=");
		out.append(getFilename());
		out.append('}');
		return out.toString();
	}

	protected boolean hasIdentity() {
		return id != null;
	}

	/**
	 * An object without an id equals only itself, so two instances with null ids are unequal even
	 * when every other field matches.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!hasIdentity()) {
			return false;
		} else if (other instanceof PDEmailUploadedFileFullValue) {
			PDEmailUploadedFileFullValue that = (PDEmailUploadedFileFullValue) other;
			if (!that.hasIdentity()) {
				return false;
			}
			boolean lEquals = true;
			if (this.id == null) {
				lEquals = lEquals && (that.id == null);
			} else {
				lEquals = lEquals && (this.id.equals(that.id));
			}
			lEquals = lEquals && (this.isIdentical(that));
			return lEquals;
		} else {
			return false;
		}
	}

	/**
	 * Ignores id, so two records that differ only in id still count as identical here.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof PDEmailUploadedFileFullValue) {
			PDEmailUploadedFileFullValue that = (PDEmailUploadedFileFullValue) other;
			boolean lEquals = true;
			if (this.name == null) {
				lEquals = lEquals && (that.name == null);
			} else {
				lEquals = lEquals && (this.name.equals(that.name));
			}
			lEquals = lEquals && (this.size == that.size);
			lEquals = lEquals && (this.flags == that.flags);
			if (this.filename == null) {
				lEquals = lEquals && (that.filename == null);
			} else {
				lEquals = lEquals && (this.filename.equals(that.filename));
			}

			return lEquals;
		} else {
			return false;
		}
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
		result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
		result = 37 * result + this.size;
		// Folds the 64-bit flags into 32 bits by XOR of the high and low halves; for example,
		// flags (1L<<32)|1 gives (1L<<32) after the XOR, which casts to 0.
		result = 37 * result + (int)(this.flags ^ (this.flags >>> 32));
		result = 37 * result + (this.filename != null ? this.filename.hashCode() : 0);

		return result;
	}

	private Long id;
	private String name;
	private int size;
	private long flags;
	private String filename;

}
