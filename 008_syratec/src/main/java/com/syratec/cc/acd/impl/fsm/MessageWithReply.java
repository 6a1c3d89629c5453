/*
 * Base for messages carrying an FsmReply, which FsmContext completes with null if handling throws.
 */
package com.syratec.cc.acd.impl.fsm;

import lombok.Data;

@Data
public class MessageWithReply<T>
{
    private FsmReply<T> futureReply;

    public MessageWithReply( FsmReply<T> futureReply )
    {
        this.futureReply = futureReply;
    }

    public MessageWithReply()
    {
    }
}
