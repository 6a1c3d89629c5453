/*
 * Joins the audio data of several RIFF/WAVE inputs into one WAVE stream. The constructor reads
 * each input's chunks up to its data chunk, requires every later fmt chunk to match the first byte
 * for byte, and records each input's data length. It then builds a single header from the first
 * input's RIFF, fmt, optional fact and data headers, with the size fields rewritten to the totals.
 * read then serves the header bytes, followed by each input's data bytes in order, tracked by
 * inputIndex and bytesRead. Any chunks that follow a data chunk are never read.
 */
package com.syratec.filetransfer.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.jboss.logging.Logger;

public class WAVInputStream extends InputStream {
    private static final Logger LOG = Logger.getLogger(WAVInputStream.class);

    private static final String ISO_8859_1 = "ISO-8859-1";

    private InputStream[] inputStreams;

    private DataInputStream[] dataInputStreams = null;

    byte[] riff = new byte[12]; // first 12 bytes of header

    byte[] fmtssize = new byte[8]; // "fmt " + dwChunkSize

    byte[] fmts = null; // WAVEFORMATEX structure for PCM data or
    // WAVEFORMATEXTENSIBLE for Dolby Digital

    byte[] factsize = null; // "fact" + dwChunkSize

    byte[] fact = null; // The FACT chunk is required for all WAV files except "WAVE_FORMAT_PCM"
    // must be one DWORD (4 Bytes) long and contain number of samples

    byte[] datasize = new byte[8]; // "data" + dwChunkSize

    byte[] header = null; // result of processing riff, fmtssize, fmts, fact, datasize

    /**
     * Number of data bytes to copy from each input, possibly shortened to whole blocks.
     */
    long[] dataSizes;

    private int inputIndex = -1; // -1 - it's header, >-1 - it's data

    /**
     * Position inside the current segment, either the header or one input's data; it resets to 0
     * at each switch.
     */
    private long bytesRead = 0;

    /**
     * Little-endian 32-bit size from four bytes; for example, 10 00 00 00 gives 16.
     */
    private static long chunkSize(byte[] b, int offset) {
        return 0xff & b[offset +0] |
               (0xff & b[offset +1]) << 8 |
               (0xff & b[offset +2]) << 16 |
               (0xff & b[offset +3]) << 24;
    }

    /**
     * Reads exactly size bytes in pieces of up to 8192 and throws EOFException if the stream ends
     * first. The initial buffer is capped at 8192, so a large declared size is not allocated up
     * front.
     */
    private static byte[] readChunk(DataInputStream dis, long size, int i) throws IOException {
        if (size < 0 || size > Integer.MAX_VALUE - 8) {
            throw new IOException("Invalid chunk size " + size + " in file #" + i);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(size, 8192L));
        byte[] buf = new byte[8192];
        long remaining = size;
        while (remaining > 0) {
            int r = dis.read(buf, 0, (int) Math.min(buf.length, remaining));
            if (r < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, r);
            remaining -= r;
        }
        return out.toByteArray();
    }

    /**
     * Parses all input headers immediately, which leaves each input positioned at its first data
     * byte.
     */
    public WAVInputStream(InputStream... inputStreams) throws IOException {
        this.inputStreams = inputStreams;
        init();
    }

    private void init() throws IOException {
        int n = inputStreams.length;
        dataInputStreams = new DataInputStream[n];
        dataSizes = new long[n];
        for(int i = 0; i < n; i++) {
            dataInputStreams[i] = new DataInputStream(inputStreams[i]);
            initSrc(i, dataInputStreams[i]);
        }

        // Total data length across inputs. For example, 1000 and 2000 give 3000, which is written
        // little-endian into datasize bytes 4 to 7.
        long dataSize = 0;
        for(int i = 0; i < n; i++) {
            dataSize += dataSizes[i];
        }
        // at this point this.riff[] - from the 1-st file,
        //               this.fmts[] - from the 1-st file
        // so we can build this.header and this.datasize

        // change data size
        datasize[4] = (byte)(dataSize & 0xFF);
        datasize[5] = (byte)((dataSize >> 8) & 0xFF);
        datasize[6] = (byte)((dataSize >> 16) & 0xFF);
        datasize[7] = (byte)((dataSize >> 24) & 0xFF);

        // calculate header size in bytes
        int headerLength = riff.length + fmtssize.length + fmts.length + datasize.length;

        // change WAV file size
        long dwFileLength = 4 + fmtssize.length + fmts.length + datasize.length + dataSize;

        // With a 16-byte fmt, no fact chunk and 3000 data bytes, the header is 12 + 8 + 16 + 8 =
        // 44 bytes. dwFileLength is 4 + 8 + 16 + 8 + 3000 = 3036, covering "WAVE" and every chunk
        // after the RIFF size field.
        if (factsize != null) {
            headerLength += factsize.length + fact.length;
            dwFileLength += factsize.length + fact.length;
        }

        // compose new WAV file size
        riff[4] = (byte)(dwFileLength & 0xFF);
        riff[5] = (byte)((dwFileLength >> 8) & 0xFF);
        riff[6] = (byte)((dwFileLength >> 16) & 0xFF);
        riff[7] = (byte)((dwFileLength >> 24) & 0xFF);

        // combine header
        header = new byte[headerLength];
        int headerIndex = 0;
        System.arraycopy(riff, 0, header, headerIndex, riff.length);
        headerIndex += riff.length;
        System.arraycopy(fmtssize, 0, header, headerIndex, fmtssize.length);
        headerIndex += fmtssize.length;
        System.arraycopy(fmts, 0, header, headerIndex, fmts.length);
        headerIndex += fmts.length;
        if (factsize != null) {
            System.arraycopy(factsize, 0, header, headerIndex, factsize.length);
            // fmtssize and factsize are both 8 bytes long, so this advances past the fact chunk
            // header.
            headerIndex += fmtssize.length;
            System.arraycopy(fact, 0, header, headerIndex, fact.length);
            headerIndex += fact.length;
        }
        System.arraycopy(datasize, 0, header, headerIndex, datasize.length);
        headerIndex += datasize.length;
    }

    /**
     * Reads one input's chunks until its data chunk header; the input is left at the first data
     * byte.
     */
    private void initSrc(int i, DataInputStream dis) throws IOException {
        byte[] b = new byte[12]; // first 12 bytes of header
        dis.readFully(b, 0, 12);

        // RIFF + dwFileLength + 'WAVE'
        if(!"RIFF".equals(new String(b, 0, 4, ISO_8859_1)) // skip dwFileLength
            || !"WAVE".equals(new String(b, 8, 4, ISO_8859_1))
        ){
            throw new IOException(
                "Unsupported file type #" + i
            );
        }
        // The declared RIFF size bounds the chunk scan below.
        long dwFileLength = chunkSize(b, 4);
        // Only the first input's RIFF header is kept; init overwrites its size bytes.
        if(i == 0) this.riff = Arrays.copyOf(b, 12);

        boolean fmtFound = false;
        boolean dataFound = false;
        long dwChunkSize;

        // len starts at 4 to skip the 'WAVE' bytes read above; each step adds 8 + real value of dwChunkSize from b[4...7]
        chunks:
        for (long len = 4; len < dwFileLength && !dataFound; len += 8 + dwChunkSize) {
            dis.readFully(b, 0, 8);
            String dwChunkId = new String(b, 0, 4, ISO_8859_1);
            dwChunkSize = chunkSize(b, 4); // dwChunkSize

            if ("fmt ".equals(dwChunkId)) {
                // The code later reads the channel count at offsets 2 and 3 and the block size at
                // 12 and 13, which a 16-byte minimum covers.
                if (dwChunkSize < 16) {
                    throw new IOException("" +
                        "Invalid fmt size " + dwChunkSize +
                        " in file #" + i
                    );
                }
                // The first input defines the format; every later input must match it exactly.
                if (i == 0) {
                    fmtssize = Arrays.copyOf(b, 8);
                    fmts = readChunk(dis, dwChunkSize, i);
                } else {
                    byte[] fmt = readChunk(dis, dwChunkSize, i);
                    if(!Arrays.equals(fmts, fmt)) {
                        // The channel count is the little-endian 16-bit value at offset 2 of fmt.
                        // With counts of 1 and 2 the exception reports 2; any other difference
                        // gives a plain IOException.
                        int c0 = 0xff & fmt[2]  | (0xff & fmt[3]) << 8;
                        int c1 = 0xff & fmts[2] | (0xff & fmts[3]) << 8;
                        if(c0 != c1) {
                            throw new WAVInputException(
                                "Number of Channels " + c0 + " != " + c1,
                                c0 > c1 ? c0 : c1
                            );
                        } else {
                            throw new IOException("" +
                                "Different fmts in" +
                                " file #" + i
                            );
                        }
                    }
                }
                fmtFound = true;
            } else if ("data".equals(dwChunkId)) {
                // The data handling reads fmts, so a data chunk that comes before fmt is rejected.
                if(!fmtFound) {
                   throw new IOException("" +
                        "fmt not found before data" +
                        " in file #" + i
                   );
                }
                // The first input's data header is kept, and init later replaces its size with the
                // total.
                if(i == 0) this.datasize = Arrays.copyOf(b, 8);
                this.dataSizes[i] = dwChunkSize;
                if(this.fmts[0] == 0x31 && this.fmts[1] == (byte)0x00) {
                    // format tag 0x0031: audio is stored in blocks of nBlockAlign bytes
                    int frameSize = (this.fmts[12] & 0xFF) |
                                    (this.fmts[13] & 0xFF) << 8;
                    // For example, with a block size of 65 and 1000 data bytes, 1000 % 65 = 25, so
                    // the length becomes 15 * 65 = 975.
                    if(frameSize > 0 && this.dataSizes[i] % frameSize > 0) {
                        // truncating incomplete frame at the end of audio
                        this.dataSizes[i] = (this.dataSizes[i] / frameSize) * frameSize;
                        LOG.debug(
                            "Truncating #" + i +
                            " dwChunkSize from " + dwChunkSize +
                            " to " + this.dataSizes[i]
                        );
                    }
                }
                // Ends the chunk loop, so chunks after data are never read.
                dataFound = true;
            } else if ("fact".equals(dwChunkId) && i == 0) {
                this.factsize = Arrays.copyOf(b, 8);
                this.fact = readChunk(dis, dwChunkSize, i);
            } else {
                // Skips chunks that are not handled. If skip returns 0, the rest of the chunk is
                // abandoned and the outer loop reads the next chunk header.
                long lastSkip = 0;
                for(long toSkip = dwChunkSize; toSkip > 0; toSkip -= lastSkip) {
                    lastSkip = dis.skip(toSkip);
                    if(lastSkip == 0) continue chunks; // EOF
                }
            }
        }
        // Reached when the scan covers dwFileLength bytes without meeting a data chunk.
        if (!dataFound) {
            throw new IOException(
                "data not found in file #" + i
            );
        }
    }

    @Override
    public int read() throws IOException {
        // inputIndex moves past the last input only after all data has been served.
        if (inputIndex >= dataSizes.length) return -1;
        int result;
        if(inputIndex == -1) {
            // Header phase: after the last header byte, reading moves on to input 0's data.
            result = header[(int)bytesRead] & 0xff;
            bytesRead+=1;
            if(bytesRead >= header.length) {
                bytesRead = 0;
                inputIndex++;
            }
        } else {
            while (inputIndex < dataSizes.length && dataSizes[inputIndex] == 0) inputIndex++;
            // Inputs with a length of 0 are skipped without reading from them.
            if (inputIndex >= dataSizes.length) return -1;
            result = dataInputStreams[inputIndex].read();
            bytesRead+=1;
            // The switch happens after dataSizes[inputIndex] bytes, so any bytes dropped by block
            // truncation stay unread in that input.
            if(bytesRead >= dataSizes[inputIndex]) {
                bytesRead = 0;
                inputIndex++;
            }
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        // Closes each input even if an earlier close failed; failures are only logged.
        if(dataInputStreams != null) {
            for(int i = 0; i < dataInputStreams.length; i++) {
                if(dataInputStreams[i] != null) {
                    try {
                        dataInputStreams[i].close();
                    } catch(IOException ioe) {
                        LOG.debug("IOException in close #" + i, ioe);
                    }
                }
            }
        }
    }
}
