// Stand-in for the JxBrowser embedded browser (com.teamdev.jxbrowser): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.teamdev.jxbrowser.events;

public class ProgressChangedEvent {

    private final long currentProgress;
    private final long maxProgress;

    public ProgressChangedEvent(long currentProgress, long maxProgress) {
        this.currentProgress = currentProgress;
        this.maxProgress = maxProgress;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public long getMaxProgress() {
        return maxProgress;
    }
}
