/*
 * Holds the text of a prompt for a text channel and reports which script variables it marks.
 * getVariablesInUse scans the text for marks of the form &&name&&, and accept hands the item to
 * the visitor's text-prompt method.
 */
package com.syratec.ivr.common.media;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Plain text sent on a text channel. A variable is written into the text as {@code &&name&&}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SimpleTextPromptItem extends PromptItem {

    private static final long serialVersionUID = 1L;

    /**
     * A name is one or more characters other than &, so an empty mark &&&& matches nothing.
     */
    private static final Pattern VARIABLE = Pattern.compile("&&([^&]+)&&");

    private String root;

    public SimpleTextPromptItem() {
    }

    public SimpleTextPromptItem(String root) {
        this.root = root;
    }

    /**
     * The text, with its variable marks.
     */
    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    @Override
    public Collection<String> getVariablesInUse() {
        // A LinkedHashSet keeps names in order of first appearance and drops repeats: "Hi
        // &&first&&, &&first&&" gives [first].
        Set<String> result = new LinkedHashSet<String>();
        // A null text gives an empty set.
        if (root != null) {
            Matcher m = VARIABLE.matcher(root);
            while (m.find()) {
                result.add(m.group(1));
            }
        }
        return result;
    }

    @Override
    public void accept(PromptItemVisitor visitor) {
        visitor.visitSimpleTextPromptItem(this);
    }

    @Override
    public String toString() {
        return "SimpleTextPromptItem{" + root + "}";
    }
}
