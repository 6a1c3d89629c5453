/*
 * A Call that can also be accepted or rejected as a task.
 */
package com.syratec.cc.cm;

import com.syratec.cc.interfaces.Call;

public interface CallTask extends Call {
    void acceptTask();
    void rejectTask();
}
