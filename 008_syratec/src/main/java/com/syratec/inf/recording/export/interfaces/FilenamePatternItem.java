package com.syratec.inf.recording.export.interfaces;

/**
 * One part of a recording export file name pattern. Each kind of part calls its own method of the
 * visitor.
 */
public interface FilenamePatternItem {

    /**
     * Each kind of part calls only its own visitor method; for example, Literal calls literal.
     */
    void accept(FilenamePatternItemVisitor visitor);
}
