/*
 * Base for these update messages: the constructor turns the change object into a payload string,
 * and getData parses it back into the class the subclass passes.
 */
package com.syratec.sat.notifications;

import com.syratec.inf.ConfigUpdateMessage;
import lombok.ToString;

import java.io.IOException;
import java.io.ObjectInputStream;

@ToString(exclude = "jsonSerializer")
class JsonConfigUpdatedMessage<T> extends ConfigUpdateMessage {
    private String payload;
    private transient JsonSerializer jsonSerializer = new JsonSerializer();

    public JsonConfigUpdatedMessage(T data) {
        super("SAT", new ReplicationPositionProviderImpl());
        payload = jsonSerializer.toJson(data);
    }

    T getData(Class<T> dataClass) {
        return jsonSerializer.fromJson(payload, dataClass);
    }

    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        // The transient serializer is null after Java deserialization, so it is rebuilt here
        // before getData can run.
        jsonSerializer = new JsonSerializer();
    }
}
