/*
 * Turns an object-change message back into an ObjectMessenger call. Domain id, object type and
 * action come from message properties, and the removed ids or changed values come from the object
 * body. Updated values may arrive as a gzip-compressed serialized byte array, which is unpacked
 * before the call.
 */
package com.syratec.messenger.objects;

import com.syratec.cc.objects.ObjectType;
import com.syratec.messenger.SingleMessageConsumer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Reads the messages of ObjectUpdateNotification.
 */
public class ObjectUpdateNotificationConsumer {

    /**
     * A holder for the nested Consumer only.
     */
    private ObjectUpdateNotificationConsumer() {
    }

    public static class Consumer<L extends ObjectMessenger> implements SingleMessageConsumer<L> {

        @Override
        public int getMessageType() {
            return ObjectUpdateNotification.MSG_TYPE;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void consumeMessage(L messenger, Message msg) throws JMSException {
            // getLongProperty yields a primitive that is boxed here, so domainId is never null.
            Long domainId = msg.getLongProperty("domainId");
            ObjectType objectType = ObjectType.valueOf(msg.getStringProperty("objectType"));
            // The body is read before the switch, so a message that is not an ObjectMessage fails
            // this cast whatever its action.
            Serializable payload = ((ObjectMessage) msg).getObject();
            // action 1: objects removed, 0: objects updated
            switch (msg.getIntProperty("action")) {
                case 1:
                    messenger.objectRemoved(domainId, objectType, (Set<Long>) payload);
                    break;
                case 0:
                    // A large list comes gzipped as a byte[] holding the serialized list.
                    Object values = payload instanceof byte[] ? uncompress((byte[]) payload) : payload;
                    messenger.objectUpdated(domainId, objectType, (Collection<?>) values);
                    break;
                // Any other action value is dropped without calling the messenger.
                default:
                    break;
            }
        }

        /**
         * Reverses gzip and Java serialization. Read and decode failures are rethrown as
         * JMSException with the original error set as both the linked exception and the cause, so
         * either kind of handler sees it.
         */
        private static Object uncompress(byte[] bytes) throws JMSException {
            try (ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)))) {
                return ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                JMSException x = new JMSException("failed to read the compressed object update payload");
                x.setLinkedException(e);
                x.initCause(e);
                throw x;
            }
        }
    }
}
