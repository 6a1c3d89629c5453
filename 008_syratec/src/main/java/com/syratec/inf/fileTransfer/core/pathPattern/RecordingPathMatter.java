/*
 * Describes one piece of a recording path pattern. It resolves a value for one recording from the
 * batch and that recording's context, and renders it as text. It also names the table handlers
 * whose data it reads, and converts to and from the item the user interface edits using its id and
 * optional argument.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.util.List;
import java.util.TimeZone;

public interface RecordingPathMatter {
    String fetchText(PathsContext<Long, RecordingValue, FTRemoteFile> context,
            PathContext<Long, RecordingValue, FTRemoteFile> recContext);

    Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context,
            PathContext<Long, RecordingValue, FTRemoteFile> recContext);

    List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> getTables();

    RecordingFileNameItem getUIInstance(TimeZone timezone);

    RecordingPathMatterId getId();

    String getArgument();

    String getArgumentName();

}
