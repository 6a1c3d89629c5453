package com.syratec.inf.recording.export.interfaces;

/**
 * Visitor over the parts of a file name pattern; a new kind of part needs a method here.
 */
public interface FilenamePatternItemVisitor {

    /**
     * One method per kind of part. Adding a method means every visitor must implement it.
     */
    void literal(Literal literal);

    void pathSeparator(PathSeparator pathSeparator);

    void recordingVar(RecordingVar recordingVar);

    void contactField(ContactField contactField);

    void callVariable(CallVariable callVariable);
}
