/*
 * Binds the generic path handler to recordings keyed by Long with remote files as names, and gives
 * each handler a rank from HandlerOrder.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

public interface RecordingPathCollectionHandler extends
        PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile> {
    /**
     * Declaration order differs from the numbers, so sort by getOrder and not by the enum's
     * natural order. The ranks PatternGetter 2, CDRSessionTable 3, CRMTable 4 and Pattern 5 match
     * the order in which generatePathsByRecordingValues runs its steps.
     */
    public enum HandlerOrder {
        PatternGetter(2), RecordingTable(1),CDRSessionTable(3),CRMTable(4),Pattern(5)  ;
        /**
         * i use '<' mean before on inf this enum
         */
        private int order;

        public int getOrder() {
            return order;
        }

        private HandlerOrder(int value) {
            this.order = value;
        }

    }

    HandlerOrder getOrder();

}
