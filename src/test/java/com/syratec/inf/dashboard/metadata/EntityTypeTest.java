/*
 * Checks that EntityType.main writes an HTML metadata document to the given path, with one heading
 * for each entity type in ALL_TYPES.
 */
package com.syratec.inf.dashboard.metadata;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityTypeTest {

    @Test
    void writesTheMetadataDocumentationNamingEveryEntityType(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("metadata.html");
        EntityType.main(new String[] {file.toString()});

        String html = Files.readString(file);
        assertTrue(html.startsWith("<html>"), html);
        // The display name of each type must appear in its own heading.
        for (EntityType t : EntityType.ALL_TYPES) {
            assertTrue(html.contains("<h2>Entity Type: <b>" + t.getDisplayName() + "</b></h2>"), t.getDisplayName());
        }
    }
}
