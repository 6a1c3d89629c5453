package com.syratec.telecom.interfaces;

import com.syratec.telecom.ResultCause;

public interface PlayOperationListener extends OperationListener {

    /**
     * @param playTime how long the file played, in milliseconds
     */
    void onPlayResult(Long playTime, ResultCause cause);
}
