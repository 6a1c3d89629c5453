package com.syratec.cc.interfaces;

/**
 * An IVR resource with its content (the grammar or definition text).
 */
public class IvrResourceFullValue extends IvrResourceLightValue {

    private static final long serialVersionUID = 1L;

    /**
     * Fields that an update can change.
     */
    public enum Field {
        /**
         * Only these parts may change in an update; id and type are not listed.
         */
        NAME,
        DESCRIPTION,
        CONTENT
    }

    /**
     * Not final, unlike the type, so the content can be replaced in place.
     */
    private String content;

    public IvrResourceFullValue(Long id, String name, IvrResourceType type, String description, String content) {
        super(id, name, type, description);
        this.content = content;
    }

    /**
     * Takes the light value's fields through its copy constructor and adds the content.
     */
    public IvrResourceFullValue(IvrResourceLightValue value, String content) {
        super(value);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
