/*
 * Wraps each Avro record and its partition key in a new AvroMessage, passing both through without
 * checks.
 */
package com.syratec.dataservices.publisher;

import org.apache.avro.specific.SpecificRecordBase;

class AvroMessageFactory implements IDataservicesMessageFactory<SpecificRecordBase> {

    @Override
    public DataservicesMessage<SpecificRecordBase> newMessage(String partitionKey, SpecificRecordBase record) {
        return new AvroMessage(partitionKey, record);
    }
}
