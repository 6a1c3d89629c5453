/*
 * Implements the file interface on a java.nio Path, where get builds a new handle for a child and
 * leaves this one unchanged. Listing gives null for a missing path; delete, move and directory
 * creation signal failure by throwing, so their true results mean the operation completed.
 * Renaming works only towards another local handle and overwrites an existing target.
 */
package com.syratec.verint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public class VerintLocalFileImpl implements VerintFileInterface {
  private Path path;

  public VerintLocalFileImpl(String file) {
    this(Paths.get(file));
  }

  private VerintLocalFileImpl(Path filePath) {
    path = filePath;
  }

  @Override
  public VerintFileInterface get(String name) {
    // An absolute name replaces the path; a relative one is appended, e.g. "/data" and "a.txt"
    // give "/data/a.txt".
    return new VerintLocalFileImpl(path.resolve(name));
  }

  @Override
  public String[] list() throws IOException {
    if (exists()) {
      // try-with-resources closes the directory stream; only bare file names are returned, not
      // full paths.
      try (Stream<Path> stream = Files.list(path)) {
        return stream
            .map(Path::getFileName)
            .map(Path::toString)
            .toArray(String[]::new);
      }
    } else {
      return null;
    }
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(path);
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    // With no open options the file is created or truncated.
    return Files.newOutputStream(path);
  }

  @Override
  public boolean delete() throws IOException {
    Files.delete(path);
    return true;
  }

  @Override
  public boolean exists() {
    return path.toFile().exists();
  }

  @Override
  public long length() {
    // File.length gives 0 for a missing file rather than throwing.
    return path.toFile().length();
  }

  @Override
  public boolean renameTo(VerintFileInterface dest) throws IOException {
    if (dest instanceof VerintLocalFileImpl) {
      VerintLocalFileImpl d = (VerintLocalFileImpl) dest;
      // Files.move returns the target path, so the result is true whenever the move does not
      // throw.
      return Files.move(path, d.path, StandardCopyOption.REPLACE_EXISTING) != null;
    }
    return false;
  }

  @Override
  public boolean mkdirs() throws IOException {
    // createDirectories also creates missing parents and does not fail if the directory already
    // exists.
    return Files.createDirectories(path) != null;
  }
}
