package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The disposition criteria of a dial profile, kept as XML: a campaign stops when, for one of the
 * entries, the records set to the entry's dispositions reach the entry's count.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DispositionCriteria extends XmlSerializable<DispositionCriteria> {

    private static final long serialVersionUID = 1L;

    /**
     * One criterion: the count that the dispositions reach together.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public int count;
        /**
         * Starts empty so an entry built through the no-arg constructor always has a list to add
         * to.
         */
        public List<Long> dispositions = new ArrayList<Long>();

        /**
         * JAXB needs this constructor to build entries while unmarshalling.
         */
        public Entry() {
        }

        public Entry(int count, List<Long> dispositions) {
            this.count = count;
            // Copies the caller's list, so later changes to it do not reach the entry; null
            // becomes an empty list.
            this.dispositions = dispositions == null ? new ArrayList<Long>() : new ArrayList<Long>(dispositions);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry that = (Entry) o;
            return count == that.count && Objects.equals(dispositions, that.dispositions);
        }

        @Override
        public int hashCode() {
            return 31 * count + Objects.hashCode(dispositions);
        }

        @Override
        public String toString() {
            return "{count=" + count + ", dispositions=" + dispositions + '}';
        }
    }

    private List<Entry> entries = new ArrayList<Entry>();

    @Override
    protected void copy(DispositionCriteria from) throws Exception {
        // The list is new but the Entry objects are shared with the source, so changing an entry
        // changes it in both.
        entries = from.entries == null ? new ArrayList<Entry>() : new ArrayList<Entry>(from.entries);
    }

    @Override
    protected Class<?>[] getClassList() {
        // Every class that appears in the XML, the nested Entry included.
        return new Class<?>[]{DispositionCriteria.class, Entry.class};
    }

    /**
     * The entries in order; the live list.
     */
    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * A null count throws NullPointerException when it is unboxed for the Entry constructor.
     */
    public void addEntry(Integer count, List<Long> dispositions) {
        entries.add(new Entry(count, dispositions));
    }

    /**
     * The ids of the dispositions the criteria in the XML refer to, in order of appearance; empty
     * for null XML.
     */
    public static Set<Long> getDispositionIdsUsedInCriteria(String xml) throws JAXBException {
        DispositionCriteria criteria = new DispositionCriteria();
        criteria.unmarshall(xml);
        // The set drops duplicates and keeps first appearance: entries [5, 7] and [7, 9] give 5,
        // 7, 9.
        Set<Long> ids = new LinkedHashSet<Long>();
        for (Entry entry : criteria.getEntries()) {
            // An entry without a list adds nothing instead of failing.
            if (entry.dispositions != null) {
                ids.addAll(entry.dispositions);
            }
        }
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof DispositionCriteria && Objects.equals(entries, ((DispositionCriteria) o).entries);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(entries);
    }

    @Override
    public String toString() {
        return "DispositionCriteria" + entries;
    }
}
