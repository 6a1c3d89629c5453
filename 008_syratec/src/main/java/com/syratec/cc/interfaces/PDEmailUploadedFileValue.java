package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

/**
 * A file uploaded for disposition e-mails (a template or an attachment): name, size in bytes and
 * flags (the flags tell the kind, see {@link PDEmailUploadedFileAttributes.Type}). Free attributes
 * mark states found on checking it, e.g. a missing stored file.
 */
public class PDEmailUploadedFileValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /**
     * In bytes; an int holds the 10485760-byte limit of every kind in
     * PDEmailUploadedFileAttributes.Type.
     */
    private int size;
    private long flags;

    /**
     * Only the name has a setter; id, size and flags stay as given here.
     */
    public PDEmailUploadedFileValue(Long id, String name, int size, long flags) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.flags = flags;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public long getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "PDEmailUploadedFileValue[id=" + id + ", name=" + name + ", size=" + size + ", flags=" + flags + ", attributes=" + getAttributes() + "]";
    }
}
