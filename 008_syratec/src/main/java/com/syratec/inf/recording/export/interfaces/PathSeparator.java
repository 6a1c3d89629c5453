/*
 * Dataless pattern item marking a path separator; a visitor receives it through pathSeparator.
 */
package com.syratec.inf.recording.export.interfaces;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public final class PathSeparator implements FilenamePatternItem {

    @Override
    public void accept(FilenamePatternItemVisitor visitor) {
        visitor.pathSeparator(this);
    }
}
