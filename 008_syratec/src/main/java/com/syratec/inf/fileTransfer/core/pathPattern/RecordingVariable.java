/*
 * Base for recording variables whose data sources come from the shared Tables_R list; it also
 * rebuilds the matching UI item from the id, an argument and a time zone.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.util.List;
import java.util.TimeZone;

public abstract class RecordingVariable extends RecordingPathMatterCommonImpl {
    private final String argument;
    /**
     * Subclasses can reach only the public constructor, so for them the argument is always null.
     */
    private RecordingVariable(RecordingPathMatterId matterId, String argument) {
        super(matterId);
        this.argument = argument;
    }

    public RecordingVariable(RecordingPathMatterId matterId) {
        this(matterId, null);
    }

    @Override
    public List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> getTables() {
        return Tables_R;
    }

    @Override
    public RecordingFileNameItem getUIInstance(TimeZone timezone) {
        // Recreates the UI item from this variable's id, its argument and the given zone.
        return new RecordingFileNameItem(getId(), argument, timezone);
    }

    @Override
    public String getArgument() {
        return argument;
    }

}
