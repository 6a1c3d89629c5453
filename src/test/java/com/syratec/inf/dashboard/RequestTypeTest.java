/*
 * Checks that RequestType.main writes an HTML API document to the path given as its first
 * argument, with one heading for each request type.
 */
package com.syratec.inf.dashboard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestTypeTest {

    @Test
    void writesTheApiDocumentationNamingEveryRequestType(@TempDir Path dir) throws Exception {
        // The file goes into a JUnit temporary directory that is removed after the test.
        Path file = dir.resolve("api.html");
        RequestType.main(new String[] {file.toString()});

        String html = Files.readString(file);
        assertTrue(html.startsWith("<html>"), html);
        for (RequestType t : RequestType.values()) {
            assertTrue(html.contains("<h2>Request Type: <b>" + t.getRequest() + "</b></h2>"), t.getRequest());
        }
    }
}
