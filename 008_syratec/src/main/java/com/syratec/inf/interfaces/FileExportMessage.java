/*
 * Serializable messages report the lifecycle of one file export rule run: started, progress,
 * failed, interrupted and completed. The abstract base holds the run value and a message type.
 * Each concrete subclass passes a fixed FileExportMessageType to the base constructor, so a
 * message's class and its type always match. Receivers can therefore switch on getMessageType()
 * instead of checking the class. Only the progress and failure messages add a payload of their
 * own.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.FileExportException;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public abstract class FileExportMessage implements Serializable {
    private static final long serialVersionUID = 8581144461174757955L;

    private final FileExportRuleRunValue fileExportRuleRunValue;
    private final FileExportMessageType messageType;

    /**
     * Its progress value has a setter, so one instance can be updated in place while the run goes
     * on instead of building a new message for each step.
     */
    @ToString(callSuper = true)
    public static class FileExportRunProgress extends FileExportMessage {
        private static final long serialVersionUID = 898836667560204570L;

        @Getter
        @Setter
        private int progress;

        public FileExportRunProgress(FileExportRuleRunValue fileExportRuleRunValue, int progress) {
            super(fileExportRuleRunValue, FileExportMessageType.PROGRESS);
            this.progress = progress;
        }
    }

    /**
     * Carries the FileExportException that ended the run. The final field is set once, in the
     * constructor.
     */
    @ToString(callSuper = true)
    public static class FileExportRunFailed extends FileExportMessage {
        private static final long serialVersionUID = 6687880028014839977L;

        /**
         * Marked for toString so the error text shows up next to the base fields printed through
         * callSuper.
         */
        @Getter
        @ToString.Include
        private final FileExportException error;

        public FileExportRunFailed(FileExportRuleRunValue fileExportRuleRunValue, FileExportException error) {
            super(fileExportRuleRunValue, FileExportMessageType.FAILED);
            this.error = error;
        }
    }

    @ToString(callSuper = true)
    public static class FileExportRunInterrupted extends FileExportMessage {
        private static final long serialVersionUID = 6887904616498255507L;

        public FileExportRunInterrupted(FileExportRuleRunValue fileExportRuleRunValue) {
            super(fileExportRuleRunValue, FileExportMessageType.INTERRUPTED);
        }
    }

    @ToString(callSuper = true)
    public static class FileExportRunCompletedMessage extends FileExportMessage {
        private static final long serialVersionUID = 6425107473078718647L;

        public FileExportRunCompletedMessage(FileExportRuleRunValue fileExportRuleRunValue) {
            super(fileExportRuleRunValue, FileExportMessageType.COMPLETED);
        }
    }

    @ToString(callSuper = true)
    public static class FileExportStartedMessage extends FileExportMessage {
        private static final long serialVersionUID = -5679742591818411147L;

        public FileExportStartedMessage(FileExportRuleRunValue fileExportRuleRunValue) {
            super(fileExportRuleRunValue, FileExportMessageType.STARTED);
        }
    }

    /**
     * Each constant matches exactly one subclass above, which sets it in its constructor.
     */
    public enum FileExportMessageType {
        STARTED,
        PROGRESS,
        FAILED,
        INTERRUPTED,
        COMPLETED
    }
}
