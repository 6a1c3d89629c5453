/*
 * Gathers in one serializable request what an agent attaches to a call, with the worksheet answers
 * in a nested holder whose fields are final. The setters for worksheet, comments and attached text
 * each also raise a flag. The flag, not a null check, tells the receiver whether that field was
 * sent. Nothing clears a flag once it is raised.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.SecureValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data an agent attaches to a call in one request: CRM record, worksheet, comments, attached text
 * and call variables. Worksheet, comments and text carry their own "set" flag, so null can be
 * sent on purpose; record id and variables are applied when not null.
 */
public class CallAttachedData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Answers of a campaign worksheet: question id to answer.
     */
    public static class Worksheet implements Serializable {
        private static final long serialVersionUID = 1L;

        private final long campaignId;
        private final long startTimestamp;
        private final long duration;
        private final Map<Long, String> answers;
        private final boolean finished;

        public Worksheet(long campaignId, long startTimestamp, long duration, Map<Long, String> answers,
                         boolean finished) {
            this.campaignId = campaignId;
            this.startTimestamp = startTimestamp;
            this.duration = duration;
            // Copies the given map, so later changes to the caller's map do not reach this
            // worksheet; a null map becomes an empty one, so getAnswers never returns null.
            this.answers = answers == null ? new HashMap<Long, String>() : new HashMap<Long, String>(answers);
            this.finished = finished;
        }

        public long getCampaignId() {
            return campaignId;
        }

        public long getStartTimestamp() {
            return startTimestamp;
        }

        public long getDuration() {
            return duration;
        }

        public Map<Long, String> getAnswers() {
            return answers;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public String toString() {
            // Prints only the number of answers, not their texts.
            return "{campaignId=" + campaignId + " start=" + startTimestamp + " duration=" + duration + " answers="
                    + answers.size() + " finished=" + finished + '}';
        }
    }

    private Long crmRecordId;
    private Worksheet worksheet;
    /**
     * The flags default to false; a field left unset is not sent, which differs from being set to
     * null.
     */
    private boolean worksheetSet;
    private String comments;
    private boolean commentsSet;
    private String attachedText;
    private boolean attachedTextSet;
    /**
     * Stored as passed, without a copy, so later changes to the caller's map show here.
     */
    private Map<Long, SecureValue> callAttachedVariables;

    public Long getCrmRecordId() {
        return crmRecordId;
    }

    public void setCrmRecordId(Long crmRecordId) {
        this.crmRecordId = crmRecordId;
    }

    public Worksheet getWorksheet() {
        return worksheet;
    }

    /**
     * Raises the flag even when worksheet is null, so setWorksheet(null) sends an explicit null
     * worksheet.
     */
    public void setWorksheet(Worksheet worksheet) {
        this.worksheet = worksheet;
        this.worksheetSet = true;
    }

    public boolean isWorksheetSet() {
        return worksheetSet;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
        this.commentsSet = true;
    }

    public boolean isCommentsSet() {
        return commentsSet;
    }

    public String getAttachedText() {
        return attachedText;
    }

    public void setAttachedText(String attachedText) {
        this.attachedText = attachedText;
        this.attachedTextSet = true;
    }

    public boolean isAttachedTextSet() {
        return attachedTextSet;
    }

    public Map<Long, SecureValue> getCallAttachedVariables() {
        return callAttachedVariables;
    }

    public void setCallAttachedVariables(Map<Long, SecureValue> callAttachedVariables) {
        this.callAttachedVariables = callAttachedVariables;
    }

    @Override
    public String toString() {
        // Shows each flagged field only when it is set, and shows only the ids of the variables,
        // never their contents. An unset comment prints nothing, while a comment set to null
        // prints comments=null.
        return "{crmRecordId=" + crmRecordId + (worksheetSet ? " worksheet=" + worksheet : "")
                + (commentsSet ? " comments=" + comments : "") + (attachedTextSet ? " attachedText=" + attachedText : "")
                + (callAttachedVariables != null ? " variables=" + callAttachedVariables.keySet() : "") + '}';
    }
}
