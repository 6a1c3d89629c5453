/*
 * Converts between a map from language to item list and an XML-friendly form: a PromptMap with one
 * LanguageItems per entry. Each entry writes the language as a lang attribute and its items as
 * element references, so each PromptItem subclass gets its own element. marshal follows the map's
 * own iteration order, and unmarshal rebuilds a sorted map.
 */
package com.syratec.ivr.common.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes the items of a multi-language prompt as one element per language holding that language's
 * items, and reads them back into a map by language.
 */
public class PromptMapXMLAdapter extends XmlAdapter<PromptMapXMLAdapter.PromptMap, Map<String, ArrayList<PromptItem>>> {

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class PromptMap {
        @XmlElement(name = "language")
        public List<LanguageItems> languages = new ArrayList<LanguageItems>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class LanguageItems {
        @XmlAttribute
        public String lang;

        @XmlElementRef
        public List<PromptItem> items = new ArrayList<PromptItem>();
    }

    @Override
    public Map<String, ArrayList<PromptItem>> unmarshal(PromptMap value) {
        // The TreeMap keeps languages sorted by key, so a later marshal lists them in that order
        // whatever the XML order was. A repeated lang keeps only the last element's items, and a
        // null lang throws, since natural ordering rejects null keys.
        Map<String, ArrayList<PromptItem>> result = new TreeMap<String, ArrayList<PromptItem>>();
        if (value != null) {
            for (LanguageItems language : value.languages) {
                // Copies into a new ArrayList because the map's values must be ArrayList, not any
                // List.
                result.put(language.lang, new ArrayList<PromptItem>(language.items));
            }
        }
        return result;
    }

    @Override
    public PromptMap marshal(Map<String, ArrayList<PromptItem>> value) {
        if (value == null) {
            return null;
        }
        PromptMap result = new PromptMap();
        for (Map.Entry<String, ArrayList<PromptItem>> entry : value.entrySet()) {
            LanguageItems language = new LanguageItems();
            language.lang = entry.getKey();
            // A language mapped to null is still written, as an element with no items.
            if (entry.getValue() != null) {
                language.items.addAll(entry.getValue());
            }
            result.languages.add(language);
        }
        return result;
    }
}
