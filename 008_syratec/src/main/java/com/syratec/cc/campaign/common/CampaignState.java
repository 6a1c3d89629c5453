/*
 * Lists the campaign lifecycle states, each with a fixed UI state code; NEW and ENDED share the
 * same code.
 */
package com.syratec.cc.campaign.common;

public enum CampaignState
{
    NEW(0),
    STARTING(3),
    RUNNING(1),
    STOPPING(2),
    ENDED(0),
    RESETTING(4);

    /**
     * Read through getUIState; there is no setter, so it never changes after construction.
     */
    private int uiState;

    CampaignState(final int uiState)
    {
        this.uiState = uiState;
    }

    public int getUIState()
    {
        return this.uiState;
    }

    public boolean isResetting()
    {
        return this.equals(RESETTING);
    }

    public boolean isStopping()
    {
        return this.equals(STOPPING);
    }

    public boolean isNew()
    {
        return this.equals(NEW);
    }

    public boolean isEnded()
    {
        return this.equals(ENDED);
    }

    public boolean isStarting()
    {
        return this.equals(STARTING);
    }

    /**
     * Only RUNNING counts here, whereas isRunning also includes STOPPING and isActive adds
     * STARTING.
     */
    public boolean shouldRun()
    {
        return this.equals(RUNNING);
    }

    public boolean isRunning()
    {
        return this.equals(RUNNING) || this.equals(STOPPING);
    }

    public boolean isActive()
    {
        return this.isRunning() || this.isStarting();
    }
}
