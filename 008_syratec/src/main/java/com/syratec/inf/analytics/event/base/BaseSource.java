package com.syratec.inf.analytics.event.base;

import com.syratec.inf.analytics.event.Source;
import com.syratec.inf.analytics.event.SourceFormatException;
import com.syratec.inf.analytics.event.Version;

import java.util.Objects;

/**
 * Immutable Source implementation: a name and a version, written as "name/major.minor" (the
 * version may be left out, e.g. "VCC").
 */
public final class BaseSource implements Source {

    public final static char SEPARATOR = '/';

    private final String name;
    private final Version version;

    private BaseSource(final String name, final Version version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    public static BaseSource from(final String name, final Version version) {
        // A null name fails at once; a null version becomes UNDEFINED, since hashCode calls
        // version.hashCode().
        return new BaseSource(Objects.requireNonNull(name), version == null ? BaseVersion.UNDEFINED : version);
    }

    /**
     * Parses "name/major.minor"; without a separator the whole text is the name and the version is
     * undefined.
     *
     * @throws SourceFormatException for a null or empty text or an empty name
     */
    public static BaseSource from(final String source) throws SourceFormatException {
        if (source == null || source.trim().isEmpty()) {
            throw new SourceFormatException("Empty source attribute");
        }
        // Only the last separator splits: "a/b/1.2" gives the name "a/b" and the version "1.2".
        int i = source.lastIndexOf(SEPARATOR);
        String name = i < 0 ? source.trim() : source.substring(0, i).trim();
        if (name.isEmpty()) {
            throw new SourceFormatException("No source name in " + source);
        }
        Version version = i < 0 ? BaseVersion.UNDEFINED : BaseVersion.from(source.substring(i + 1).trim());
        return new BaseSource(name, version);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal to any Source with the same name and version, not only to a BaseSource; other
        // Source types must compare the same way for equals to stay symmetric.
        if (!(obj instanceof Source)) {
            return false;
        }
        Source other = (Source) obj;
        return name.equals(other.getName()) && Objects.equals(version, other.getVersion());
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + version.hashCode();
    }

    @Override
    public String toString() {
        return name + SEPARATOR + version;
    }
}
