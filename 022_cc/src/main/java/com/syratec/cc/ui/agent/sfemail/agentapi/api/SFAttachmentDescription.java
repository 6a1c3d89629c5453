package com.syratec.cc.ui.agent.sfemail.agentapi.api;

/** An attachment of an e-mail of a case: its id, the e-mail it belongs to, name, type and size. */
public class SFAttachmentDescription {

    private String id;
    private String emailId;
    private String name;
    private String contentType;
    /**
     * Size in bytes. Being an int, it holds at most 2,147,483,647 bytes, about 2 GB.
     */
    private int bodyLength;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    /**
     * A JList shows this text by default, so this is what the attachment list shows. A null field
     * prints as "null".
     */
    @Override
    public String toString() {
        return name + " (" + contentType + ", " + bodyLength + " bytes, e-mail " + emailId + ")";
    }
}
