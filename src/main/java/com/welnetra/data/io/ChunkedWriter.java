package com.welnetra.data.io;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A writer that writes chunks of data at a time instead of writing the whole
 * string all together when {@link #write(String)} is called. Each chunk has
 * default size 4096 characters or specified by client.
 */
public class ChunkedWriter extends FilterWriter {
  private final int chunkSize;

  public ChunkedWriter(Writer out) {
    this(out, 4096);
  }

  public ChunkedWriter(Writer out, int chunkSize) {
    super(out);
    this.chunkSize = chunkSize;
  }

  @Override
  public void write(String buf) throws IOException {
    // pos is the offset into buf and size counts unwritten characters, so an empty string writes
    // nothing.
    int pos = 0;
    for (int size = buf.length(); size > 0;) {
      int len;
      if (size < chunkSize) {
        len = size;
      } else {
        len = chunkSize;
      }
      // The last chunk may be shorter: 10000 characters at size 4096 go out as 4096, 4096, 1808.
      out.write(buf, pos, len);
      pos += len;
      size -= len;
    }
  }
  
}
