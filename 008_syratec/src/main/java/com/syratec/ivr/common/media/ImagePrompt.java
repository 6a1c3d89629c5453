package com.syratec.ivr.common.media;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An image shown in a visual IVR page; it has nothing to play on a call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ImagePrompt extends PromptItem {

    private static final long serialVersionUID = 1L;

    /**
     * It has no fields of its own and only calls the visitor's image method.
     */
    @Override
    public void accept(PromptItemVisitor visitor) {
        visitor.visitImagePrompt(this);
    }
}
