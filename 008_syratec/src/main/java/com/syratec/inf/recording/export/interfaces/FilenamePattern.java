/*
 * Holds an ordered list of filename pattern items and walks it with a visitor; JAXB marshals it as
 * a root element with one item element per entry. The nested Builder gathers items in a mutable
 * list, and build() freezes a copy, so later builder calls leave built patterns unchanged.
 */
package com.syratec.inf.recording.export.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({
    // Items are typed as Object for JAXB, so these classes must be registered for each item's
    // concrete type to be written and read back.
    Literal.class,
    PathSeparator.class,
    RecordingVar.class,
    ContactField.class,
    CallVariable.class
})
public final class FilenamePattern {

    public static final String PATH_SEPARATOR = "/";

    @XmlElement(name = "item", type = Object.class)
    private List<FilenamePatternItem> items;

    public static Builder builder() {
        return new Builder();
    }

    // Visits items in list order and returns the visitor as its own type, so callers can read its
    // result inline; items must be non-null.
    public <T extends FilenamePatternItemVisitor> T accept(T visitor) {
        for (FilenamePatternItem item : items) {
            item.accept(visitor);
        }
        return visitor;
    }

    public String toDisplayString() {
        return accept(new FilenamePatternToString()).result();
    }

    @ToString
    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    public static class Builder {

        private ArrayList<FilenamePatternItem> items;

        public Builder append(FilenamePatternItem item) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
            return this;
        }

        /**
         * Adds to the items already appended rather than replacing them.
         */
        public Builder items(Collection<? extends FilenamePatternItem> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
            return this;
        }

        public Builder clearItems() {
            if (items != null) {
                items.clear();
            }
            return this;
        }

        public FilenamePattern build() {
            List<FilenamePatternItem> items;
            // No items gives an empty list, one item gives a singleton, and three items give an
            // unmodifiable copy of three.
            switch (this.items == null ? 0 : this.items.size()) {
                case 0:
                    items = Collections.emptyList();
                    break;
                case 1:
                    items = Collections.singletonList(this.items.get(0));
                    break;
                default:
                    items = Collections.unmodifiableList(new ArrayList<>(this.items));
            }

            return new FilenamePattern(items);
        }
    }
}
