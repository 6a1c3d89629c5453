/*
 * Builds object-change notifications for a given topic, all with type 1000 and told apart by the
 * int "action" property. Removals (action 1) carry a set of object ids, and updates (action 0)
 * carry a list of objects. Both set "domainId" and the object type's string form. A large update
 * list can be replaced by a gzip-compressed serialized byte array.
 */
package com.syratec.messenger.objects;

import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.notification.NotificationException;
import com.syratec.messenger.BaseNotificationMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

@SuppressWarnings({"UnusedDeclaration"})
public class ObjectUpdateNotification {

    public static final int MSG_TYPE = 1000;

    public static final class ObjectsRemovedMessage extends BaseNotificationMessage {

        public ObjectsRemovedMessage(String topicName, Long domainId, ObjectType objectType, Collection<Long> objectIds) {
            super(MSG_TYPE, topicName);
            this.domainId = domainId;
            this.objectType = objectType;
            this.objectIds = objectIds;
        }

        @Override
        protected Message createMessage(TopicSession session) throws JMSException {
            ObjectMessage msg = session.createObjectMessage();
            // action 1: objects removed
            msg.setIntProperty("action", 1);
            msg.setLongProperty("domainId", domainId);
            // A null objectType throws NullPointerException here.
            msg.setStringProperty("objectType", objectType.toString());
            // Copying into a HashSet gives a Serializable payload and collapses duplicates, so ids
            // 5, 5, 7 become {5, 7}.
            msg.setObject(new HashSet<Long>(objectIds));
            return msg;
        }

        private final Long domainId;
        private final ObjectType objectType;
        private final Collection<Long> objectIds;
    }

    public static final class ObjectsUpdatedMessage extends BaseNotificationMessage {

        public ObjectsUpdatedMessage(String topicName, Long domainId, ObjectType objectType, Collection<? extends NamedIdObject<Long>> values) {
            super(MSG_TYPE, topicName);
            this.domainId = domainId;
            this.objectType = objectType;
            this.values = values;
        }

        @Override
        @SuppressWarnings({"ThrowCaughtLocally"})
        protected Message createMessage(TopicSession session) throws JMSException {
            ObjectMessage msg = session.createObjectMessage();
            // action 0: objects updated
            msg.setIntProperty("action", 0);
            msg.setLongProperty("domainId", domainId);
            msg.setStringProperty("objectType", objectType.toString());
            // The ArrayList copy gives a Serializable payload whatever Collection type was passed
            // in.
            ArrayList<NamedIdObject<Long>> result = new ArrayList<>(values);
            msg.setObject(result);

            // Compression needs compressLargeMessages set and more than 16 values. With 16 values
            // the plain list goes out with compressedPayload false, and with 17 the list goes out
            // as bytes.
            if (compressLargeMessages && values.size() > 16) {
                Serializable object = msg.getObject();
                @SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed"})
                    ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(baos));
                    oos.writeObject(object);
                    // Closing the object stream also closes the gzip stream, which writes the gzip
                    // trailer. Reading baos before this would give incomplete data.
                    oos.close();
                    // The byte array replaces the list payload, so a receiver must gunzip and
                    // deserialize it to get the list back.
                    msg.setObject(baos.toByteArray());
                } catch (IOException e) {
                    // An IOException from serializing or compressing is rethrown as
                    // NotificationException, with the original exception as its cause.
                    NotificationException x = new NotificationException("ObjectUpdateMessage.buildObjectUpdateMsg: failed to compress payload");
                    x.initCause(e);
                    throw x;
                }
            } else {
                msg.setBooleanProperty("compressedPayload", false);
            }
            return msg;

        }

        private final Long domainId;
        private final ObjectType objectType;
        private final Collection<? extends NamedIdObject<Long>> values;

    }

}
