/*
 * Checks that reading an S3 object from an offset beyond its end returns a stream rather than
 * looping, using a mocked AmazonS3 client.
 */
package com.syratec.storage.impl;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class AmazonS3NasConnectionTest {

    @Test
    void readFromOffsetPastEndReturns() throws Exception {
        S3Object object = new S3Object();
        // The object holds only 4 bytes, so the offset of 10 used below lies past its end.
        object.setObjectContent(new S3ObjectInputStream(new ByteArrayInputStream(new byte[4]), null));
        AmazonS3 s3 = mock(AmazonS3.class);
        // The stub answers only for bucket "bucket", which has to come from the NAS value's FTP
        // DNS name.
        when(s3.getObject("bucket", "a.wav")).thenReturn(object);
        NASValue nas = new NASValue();
        nas.setFtpDnsname("bucket");
        AmazonS3NasConnection conn = new AmazonS3NasConnection(nas, s3);

        // The five-second preemptive limit turns an endless skip loop into a failure instead of a
        // hung build.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            try (InputStream is = conn.read("a.wav", 10L)) {
                // returns at end of stream instead of spinning
            }
        });
    }
}
