/*
 * Holds an Avro record together with the partition key it is published under, both set at
 * construction.
 */
package com.syratec.dataservices.publisher;

import org.apache.avro.specific.SpecificRecordBase;

public class AvroMessage implements DataservicesMessage<SpecificRecordBase> {
    final SpecificRecordBase record;
    final String partitionKey;

    public AvroMessage(String partitionKey, SpecificRecordBase record) {
        this.partitionKey = partitionKey;
        this.record = record;
    }

    @Override
    public SpecificRecordBase getPayload() {
        return record;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    @Override
    public String toString() {
        // Prints the whole record, so log lines grow with record size.
        return "AvroMessage [partitionKey=" + partitionKey + ", record=" + record + "]";
    }
}
