/*
 * Orders recording path handlers by the numeric value of their order, ascending.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

public abstract class RecordingsPathsHandlerCommon implements RecordingPathCollectionHandler {
	protected RecordingsPathsHandlerCommon() {
	}

    @Override
    public int compareTo(PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile> o) {
        // Subtracts the two order values, so orders 1 and 3 give -2 and this handler sorts first;
        // an object that is not a recording handler compares as equal.
        return o instanceof RecordingPathCollectionHandler
                ? ((RecordingPathCollectionHandler)this).getOrder().getOrder() - ((RecordingPathCollectionHandler)o).getOrder().getOrder()
                : 0;
    }
}
