/*
 * Carries one attachment record: a Long id, a uuid, flags, a created value, the session guid, the
 * original name, a file reference, a size and a deleted value. The id comes from the full
 * constructor or is set once later through initId. initId rejects null and rejects a second
 * assignment. equals and hashCode cover every field, including id, so a record is unequal to the
 * same data before and after its id is set.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;

/**
 * <p>Simple value object for multi-channel attachment.
 */
public class MultiChannelAttachment implements IdObject<Long>, Serializable {

    /**
     * Null until the full constructor or initId sets it; with no setter, initId is the only way to
     * set it later.
     */
    private Long id;

    private String uuid;
    private long flags;
    private long created;
    private String sessionGuid;
    private String originalName;
    private String file;
    private long size;
    private long deleted;

    public MultiChannelAttachment() {
    }

    public MultiChannelAttachment(
            Long id,
            String uuid,
            long flags,
            long created,
            String sessionGuid,
            String originalName,
            String file,
            long size,
            long deleted) {
        this.id = id;
        this.uuid = uuid;
        this.flags = flags;
        this.created = created;
        this.sessionGuid = sessionGuid;
        this.originalName = originalName;
        this.file = file;
        this.size = size;
        this.deleted = deleted;
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Throws NullPointerException for a null argument and IllegalStateException if an id is
     * already present, whether it came from the constructor or from an earlier initId call.
     */
    public void initId(Long id) {
        if (id == null) {
            throw new NullPointerException("id can not be null");
        }
        if (this.id != null) {
            throw new IllegalStateException("id has already been initialized");
        }

        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDeleted() {
        return deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof, rather than a class check, lets a subclass instance compare equal when all
        // fields agree.
        if (!(other instanceof MultiChannelAttachment)) {
            return false;
        }
        MultiChannelAttachment that = (MultiChannelAttachment) other;
        // Each pair of checks is a null-tolerant equality. For example, this.id 5 with that.id
        // null fails here, and this.id null with that.id 5 fails at the next check, because 5 is
        // not equal to null.
        if (that.getId() == null && getId() != null) {
            return false;
        }
        if (that.getId() != null && !that.getId().equals(getId())) {
            return false;
        }
        if (that.getUuid() == null && getUuid() != null) {
            return false;
        }
        if (that.getUuid() != null && !that.getUuid().equals(getUuid())) {
            return false;
        }
        // Primitive fields are compared directly with !=.
        if (that.getFlags() != getFlags()) {
            return false;
        }
        if (that.getCreated() != getCreated()) {
            return false;
        }
        if (that.getSessionGuid() == null && getSessionGuid() != null) {
            return false;
        }
        if (that.getSessionGuid() != null && !that.getSessionGuid().equals(getSessionGuid())) {
            return false;
        }
        if (that.getOriginalName() == null && getOriginalName() != null) {
            return false;
        }
        if (that.getOriginalName() != null && !that.getOriginalName().equals(getOriginalName())) {
            return false;
        }
        if (that.getFile() == null && getFile() != null) {
            return false;
        }
        if (that.getFile() != null && !that.getFile().equals(getFile())) {
            return false;
        }
        if (that.getSize() != getSize()) {
            return false;
        }
        if (that.getDeleted() != getDeleted()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 0 and folds in each field with multiplier 31; a null reference adds 0.
        int result = 0;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (uuid == null ? 0 : uuid.hashCode());
        // Each long folds to an int as the XOR of its upper and lower halves, matching
        // Long.hashCode. For flags equal to 1L<<32 plus 1, both halves are 1, so the term is 0.
        result = 31 * result + (int) (flags ^ (flags >>> 32));
        result = 31 * result + (int) (created ^ (created >>> 32));
        result = 31 * result + (sessionGuid == null ? 0 : sessionGuid.hashCode());
        result = 31 * result + (originalName == null ? 0 : originalName.hashCode());
        result = 31 * result + (file == null ? 0 : file.hashCode());
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (int) (deleted ^ (deleted >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints the runtime simple class name, then every field in declaration order as
        // name=value; null references print as null.
        return new StringBuilder()
                .append(getClass().getSimpleName())
                .append("{")
                .append("id=")
                .append(id)
                .append(", uuid=")
                .append(uuid)
                .append(", flags=")
                .append(flags)
                .append(", created=")
                .append(created)
                .append(", sessionGuid=")
                .append(sessionGuid)
                .append(", originalName=")
                .append(originalName)
                .append(", file=")
                .append(file)
                .append(", size=")
                .append(size)
                .append(", deleted=")
                .append(deleted)
                .append("}")
                .toString();
    }
}
