package com.syratec.util;

import com.syratec.constants.client.MessageConstants;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.constants.client.nt.LogConstants;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.interfaces.NASFileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Class with utilities for working with files.
 */
public final class FileUtils {

    /**
     * Sizes and delays below come from system properties read once at class load, so changing them
     * requires a restart.
     */
    private static final org.jboss.logging.Logger LOG = org.jboss.logging.Logger.getLogger(FileUtils.class);

    /**
     * The default buffer size to use.
     */
    public static final int BUFFER_SIZE = Integer.getInteger("five9.file.bufferSize", 2048);

    /**
     * maximum delay to occur data on NFS
     */
    public static final long MAX_NFS_DELAY = Long.getLong("five9.file.nfs.maxDelay", 60 * 1000);

    public static final String TRANSCRIPT_NAS_MOUNTPOINT_PROPERTY = "five9.reports.transcript.nas.mountpoint";
    public static final String TRANSCRIPT_NAS_MOUNTPOINT_DEFAULT = "/sccnas001";

    public static final String TRANSCRIPT_TMPDIR_PROPERTY = "five9.reports.transcript.tmpdir";
    /**
     * The temp directory defaults to a folder under the default mount point. Overriding only the
     * mount point property does not move it.
     */
    public static final String TRANSCRIPT_TMPDIR_DEFAULT = TRANSCRIPT_NAS_MOUNTPOINT_DEFAULT + "/tmp";

    private FileUtils() {
    }

    /**
     * Read on every call, so a property changed at runtime takes effect on the next call.
     */
    public static String getTranscriptMountPoint() {
        return PropUtil.getSystemPropertyString(TRANSCRIPT_NAS_MOUNTPOINT_PROPERTY, TRANSCRIPT_NAS_MOUNTPOINT_DEFAULT);
    }

    public static String getTranscriptTmpDir() {
        return PropUtil.getSystemPropertyString(TRANSCRIPT_TMPDIR_PROPERTY, TRANSCRIPT_TMPDIR_DEFAULT);
    }

    // NAS FileUtils
    private static NASFileUtil nasFileUtil = new NASFileUtilCommonImpl();

    /**
     * One shared instance for the whole JVM. A replacement set through setNasFileUtil is seen by
     * every caller from then on.
     */
    public static NASFileUtil getNasFileUtil() {
        return nasFileUtil;
    }

    public static void setNasFileUtil(NASFileUtil nasFileUtil) {
        FileUtils.nasFileUtil = nasFileUtil;
    }

    /**
     * Loads the contents of a file into a byte array.
     * The file is specified by filename.
     *
     * @param fileName filename of the file to load
     * @return the file contents, or null on failure
     */
    public static byte[] loadFile(String fileName) {
        // Returns null on any read failure rather than throwing.
        return loadFile(new File(fileName));
    }

    /**
     * Loads the contents of a file into a byte array.
     * The file is specified by a File object.
     *
     * @param file File to load
     * @return the file contents, or null on failure
     */
    public static byte[] loadFile(File file) {
        FileInputStream fis = null;
        try {
            // The stream is closed by the finally block below, which is why the helper is told not
            // to close it.
            fis = new FileInputStream(file);
            return loadFile(fis, false);
        } catch (IOException ioe) {
            LOG.warn("Failed to load file: " + ioe.getMessage());
            LOG.debug("", ioe); // exception msg
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LOG.warn("", e); // exception msg
                }
            }
        }
    }

    /**
     * Gets the byte array being the representation of the input stream.
     *
     * @param is input stream
     * @return byte array
     */
    public static byte[] loadFile(InputStream is) {
        // This overload takes ownership of the stream and closes it after a successful read. On
        // failure it is left open for the caller.
        return loadFile(is, true);
    }

    /**
     * Reads until end of stream. A read failure is logged and returns null, so callers cannot tell
     * an empty result from an error unless they check for null.
     */
    private static byte[] loadFile(InputStream is, boolean closeInputStream) {
        byte[] fileInBytes = null;

        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int bytesRead;
            while ((bytesRead = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }

            if (closeInputStream) {
                is.close();
            }

            baos.flush();
            fileInBytes = baos.toByteArray();

            baos.close();
        } catch (IOException ioe) {
            LOG.warn("Failed to load file: " + ioe.getMessage());
            LOG.debug("", ioe); // exception msg
            return null;
        }
        return fileInBytes;
    }

    /**
     * Writes the contents of a byte array to file on a specified filename.
     *
     * @param file  Filename to write to
     * @param bytes contents to be saved in file
     * @return the written file
     * @throws IOException
     */
    public static File createFile(String file, byte[] bytes) throws IOException {
        // Any existing file at this path is truncated and overwritten.
        return createFile(new File(file), bytes);
    }

    /**
     * Writes the contents of a byte array to file on a specified filename.
     *
     * @param file  Filename to write to
     * @param bytes contents to be saved in file
     * @return the written file
     * @throws IOException
     */
    public static File createFile(File file, byte[] bytes) throws IOException {
        // The stream opened here is always closed by the helper, even when a write fails.
        createFile(new FileOutputStream(file), bytes);
        return file;
    }

    private static void createFile(OutputStream os, byte[] bytes) throws IOException {
        try {
            // Writes in BUFFER_SIZE slices, with the last slice cut to what remains. For example,
            // 5000 bytes with a size of 2048 are written as 2048, 2048 and 904. An empty array
            // writes nothing and leaves an empty file.
            for (int i = 0; i < bytes.length; i += BUFFER_SIZE) {
                os.write(bytes, i, (i + BUFFER_SIZE) > bytes.length ? (bytes.length - i) : BUFFER_SIZE);
            }
        } finally {
            os.flush();
            os.close();
        }
    }

    /**
     * Writes InputStream to file.
     *
     * @param is   input stream
     * @param file file to save input stream content
     * @return true if successful
     */
    public static boolean writeToFile(InputStream is, File file) {
        try {
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                // The loop stops on a read of 0 as well as on -1.
                while ((len = is.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            // The input stream is closed only on success. If the copy fails it stays open.
            is.close();
            return true;
        } catch (IOException e) {
            LOG.error("cant write " + file + ", error", e);
            return false;
        }
    }

    /**
     * Garantees that the file is with given extension. If not returns a new File with attached extension.
     *
     * @param f         filename of the file
     * @param extension extension of the file
     * @return File with attached extension
     */
    public static File garanteeFileExtension(File f, String extension) {
        File result = f;
        String fileName = f.getAbsolutePath();
        // The check splits the whole absolute path on dots and compares the last piece exactly,
        // without a dot and case-sensitively. For example, "x.WAV" with "wav" becomes "x.WAV.wav",
        // and "/a.b/file" gets ".wav" appended because its last piece is "b/file".
        String[] strings = fileName.split("\\.");

        if ((strings.length == 1) || (!strings[strings.length - 1].equals(extension))) {
            fileName += "." + extension;
            result = new File(fileName);
        }

        return result;
    }

    /**
     * Copies the from file to the to file.
     *
     * @param from source file
     * @param to   target file
     * @return number of bytes copied
     * @throws IOException
     */
    public static long copyFile(File from, File to) throws IOException {
        long total = 0;
        // Both streams are closed even if the copy fails part way. The target is truncated first.
        try (InputStream input = new FileInputStream(from); OutputStream output = new FileOutputStream(to)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                total += bytesRead;
            }
        }
        return total;
    }

    /**
     * Creates a new empty file in the default temporary-file directory, using the given suffix to generate its name.
     *
     * @param extension The extension of the file.
     * @return the file
     * @throws IOException
     */
    public static File createTempFile(String extension) throws IOException {
        return createTempFile("", extension);
    }

    /**
     * Creates a new empty file in the default temporary-file directory, using the given suffix to generate its name.
     *
     * @param prefix    The prefix of the file.
     * @param extension The extension of the file.
     * @return the file
     * @throws IOException
     */
    public static File createTempFile(String prefix, String extension) throws IOException {
        File file = File.createTempFile(prefix, extension);
        // The file is removed when the JVM exits normally, so callers must copy it elsewhere if it
        // must outlive the process.
        file.deleteOnExit();
        return file;
    }

    /**
     * Concatenates the data chunks of several RIFF/WAVE files into one file. It reuses the fmt
     * chunk of the first file, so all inputs must match it in bits per sample, channels, format
     * tag and average bytes per second. The sample rate is not compared directly and is only
     * covered through the byte rate.
     */
    public static void mergeAudioFiles(File output, List<File> input) throws ValidateWavFileException, IOException, UnsupportedAudioFileException {
        List<RiffFile> inputRiffFiles = new ArrayList<>(input.size());

        // Counts 4 bytes for "RIFF", 4 for the size and 4 for "WAVE".
        long totalLength = 12; //'WAVE' header
        long dataLength = 0;

        RiffFMTChunk fmtChunkOriginal = null;
        RiffFile.RiffChunk chunkOriginalWithFmt = null;

        LOG.debug("start merge audio files into " + output);
        for (File file : input) {
            RiffFile riffFile = new RiffFile(file);
            inputRiffFiles.add(riffFile);

            RiffFile.RiffChunk chunkWithFmt = riffFile.getChunk("fmt");
            if (chunkWithFmt == null) {
                throw new ValidateWavFileException("file " + file.toString() + " - fmt chunk not found", ValidateWavFileException.Cause.FAILED);
            }

            RiffFMTChunk fmtChunk = RiffParser.getFMTChunk(chunkWithFmt.getChunkHeader(), chunkWithFmt.getRawData());
            if (fmtChunkOriginal == null) {
                fmtChunkOriginal = fmtChunk;
                chunkOriginalWithFmt = chunkWithFmt;
                // Counts an 8-byte chunk header plus the fmt payload. The extra 8 reserves the
                // header of the single merged data chunk.
                totalLength += 8 + chunkWithFmt.getLength();
                totalLength += 8;
            } else if (fmtChunk.getBitsPerSample() != fmtChunkOriginal.getBitsPerSample()
                    || fmtChunk.getChannels() != fmtChunkOriginal.getChannels()
                    || fmtChunk.getFormatTag() != fmtChunkOriginal.getFormatTag()
                    || fmtChunk.getAvgBytesPerSec() != fmtChunkOriginal.getAvgBytesPerSec()) {
                throw new ValidateWavFileException("format of file '" + file + "' differs from format of first file: '" + fmtChunk.toString() + "' vs '" + fmtChunkOriginal.toString() + "'", ValidateWavFileException.Cause.FAILED);
            }

            RiffFile.RiffChunk dataChunk = riffFile.getChunk("data");
            // Sums the data payload of every input. For example, with a 16-byte fmt and data
            // chunks of 1000 and 2000 bytes, totalLength is 12 + 24 + 8 + 3000 = 3044 and
            // dataLength is 3000.
            totalLength += dataChunk.getLength();
            dataLength += dataChunk.getLength();
        }

        // All inputs are parsed and validated before this point, so a format mismatch fails before
        // the output file is created or truncated.
        try (FileOutputStream outputFile = new FileOutputStream(output)) {
            //Write RIFF header
            long valueInMainHeader = totalLength - 12;
            // The size field is written little-endian, and only its low 32 bits are kept. With the
            // example above it holds 3044 - 12 = 3032.
            byte[] header = new byte[] {(byte)'R',
                                        (byte)'I',
                                        (byte)'F',
                                        (byte)'F',
                                        (byte)((valueInMainHeader) & 0xFFL),
                                        (byte)((valueInMainHeader >> 8) & 0xFFL),
                                        (byte)((valueInMainHeader >> 16) & 0xFFL),
                                        (byte)((valueInMainHeader >> 24) & 0xFFL),
                                        (byte)'W',
                                        (byte)'A',
                                        (byte)'V',
                                        (byte)'E'};
            outputFile.write(header);

            //Write FMT chunk header
            long fmtLen = fmtChunkOriginal.getChunkSize();
            // The fmt chunk header takes its size from the first file's parsed chunk.
            byte[] fmtHeader = new byte[] {(byte)'f',
                                           (byte)'m',
                                           (byte)'t',
                                           (byte)' ',
                                           (byte)((fmtLen) & 0xFFL),
                                           (byte)((fmtLen >> 8) & 0xFFL),
                                           (byte)((fmtLen >> 16) & 0xFFL),
                                           (byte)((fmtLen >> 24) & 0xFFL)};
            outputFile.write(fmtHeader);

            //Write fmt chunk
            chunkOriginalWithFmt.transferDataTo(outputFile.getChannel());

            //Write data header
            byte[] dataHeader = new byte[] {(byte)'d',
                                            (byte)'a',
                                            (byte)'t',
                                            (byte)'a',
                                            (byte)((dataLength) & 0xFFL),
                                            (byte)((dataLength >> 8) & 0xFFL),
                                            (byte)((dataLength >> 16) & 0xFFL),
                                            (byte)((dataLength >> 24) & 0xFFL)};
            outputFile.write(dataHeader);

            //Write data chunk
            for (RiffFile file : inputRiffFiles) {
                // Data is appended in the order of the input list.
                RiffFile.RiffChunk dataChunk = file.getChunk("data");
                dataChunk.transferDataTo(outputFile.getChannel());
            }
        }
        LOG.debug("successfully finish merge audio files");
    }

    /**
     * Validates WAV file.
     *
     * @param f file
     * @throws ValidateWavFileException file is not valid *.wav file
     */
    public static void validateWavFile(File f) throws ValidateWavFileException {
        LOG.debug("validateWavFile(): " + f);

        // Checks run cheapest first: existence, then the name suffix, then the audio header. The
        // chunk walk runs last.
        if (!f.exists()) {
            throw new ValidateWavFileException(ValidateWavFileException.Cause.NOT_FOUND);
        }

        if (!f.toString().toLowerCase().endsWith(GenericConstants.CON_FILE_EXT_WAV)) {
            throw new ValidateWavFileException(ValidateWavFileException.Cause.NOT_WAV);
        }

        try (AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(f)) {

            // Only u-law, 8-bit, 8 kHz, mono audio passes. Each rule maps to its own Cause, and
            // reasonToMessage depends on those names.
            AudioFormat.Encoding encoding = audioInputStream.getFormat().getEncoding();

            int allowedBits = -1;
            int allowedKhz = -1;

            LOG.debug(encoding.toString());

            if (encoding != AudioFormat.Encoding.ULAW) {
                // must be u-law
                LOG.warn(GenericConstants.CON_NO_PCM_SLASH_N);
                throw new ValidateWavFileException(ValidateWavFileException.Cause.NO_PCM);
            }

            allowedBits = 8;
            allowedKhz = 8;

            if (audioInputStream.getFormat().getSampleSizeInBits() != allowedBits) {
                // Bit depth must be 8 bit
                LOG.warn(LogConstants.LOG_NO_SIXTEEN_BIT_SLASH_N);
                throw new ValidateWavFileException(ValidateWavFileException.Cause.NO_SIXTEEN_BIT);
            }
            LOG.debug("Bits: " + allowedBits);

            // Sample rate must be 8 kHz
            int khz = (int) audioInputStream.getFormat().getSampleRate() / 1000;

            if (khz != allowedKhz) {
                LOG.warn(GenericConstants.CON_NO_11_KHZ_SLASH_N);
                throw new ValidateWavFileException(ValidateWavFileException.Cause.NO_11_KHZ);
            }
            LOG.debug("Sample rate: " + khz);

            if (audioInputStream.getFormat().getChannels() != 1) {
                // Audio file must be mono
                LOG.warn(LogConstants.LOG_NOT_MONO_SLASH_N);
                throw new ValidateWavFileException(ValidateWavFileException.Cause.NOT_MONO);
            }
            LOG.debug(GenericConstants.CON_MONO_SLASH_N);
        } catch (ValidateWavFileException e) {
            throw e;
        } catch (UnsupportedAudioFileException e) {
            // Any audio format the platform cannot parse is reported as a wrong encoding.
            throw new ValidateWavFileException(ValidateWavFileException.Cause.NO_PCM);
        } catch (Exception e) {
            throw new ValidateWavFileException(ValidateWavFileException.Cause.FAILED, e);
        }

        try {
            // reaches this point only if the wav header and sizes is correct
            WavFileOps.checkWavChunks(f);
        } catch (FileNotFoundException e) {
            throw new ValidateWavFileException(ValidateWavFileException.Cause.NOT_FOUND, e);
        } catch (UnsupportedAudioFileException e) {
            throw new ValidateWavFileException(ValidateWavFileException.Cause.CORRUPTED, e);
        }
    }

    /**
     * Maps a validation failure cause to a message
     *
     * @param reason validation failure cause
     * @return error message
     */
    public static String reasonToMessage(ValidateWavFileException.Cause reason) {
        // All format rule failures share one message. Only a missing file, a corrupted file and
        // other failures get distinct texts.
        switch (reason) {
            case NOT_MONO:
            case NO_PCM:
            case NO_SIXTEEN_BIT:
            case NOT_WAV:
            case NO_11_KHZ:
                return MessageConstants.MGS_IS_NOT_CORRECT_FORMAT;
            case NOT_FOUND:
                return MessageConstants.MSG_FILE_NOT_FOUND;
            case CORRUPTED:
                return MessageConstants.MSG_CORRUPTED_AUDIO_FILE;
            case FAILED:
                return MessageConstants.MSG_VALIDATION_FAILED;
            default:
                return "";
        }
    }

    /**
     * Gets the extension of a file name, including the leading dot.
     *
     * @param filename file name
     * @return The extension of the file or "" if no extension available.
     */
    public static String getExtension(String filename) {
        int dotPos = filename.lastIndexOf(".");
        // A dot that appears before the last separator belongs to a directory and is ignored. For
        // example, "a/b.c/d" gives "", "f.tar.gz" gives ".gz", and ".bashrc" gives ".bashrc".
        if (dotPos >= 0 && dotPos >= filename.lastIndexOf(File.separator))
        {
            return filename.substring(dotPos);
        }
        return "";
    }

    /**
     * Gets the extension of a file.
     * This method is convenience of {@link #getExtension(String)}.
     *
     * @param file file name
     * @return The extension of the file or "" if file has no extension available.
     */
    public static String getExtension(File file) {

        return getExtension(file.getName());
    }

    /**
     * Helper's method to return duration works with any type of audio
     *
     * @param filename Audio file name.
     * @return Duration in milliseconds.
     * @throws UnsupportedAudioFileException
     * @throws IOException
     * @throws FileNotFoundException if file does not exist or file is not <i>file</i> (but directory for example)
     */
    public static long calcAudioFileDuration(String filename) throws UnsupportedAudioFileException, IOException, FileNotFoundException{
        long length; //in milliseconds
        File file = new File(filename);
        // Directories and missing paths are rejected up front so that AudioSystem is only given
        // regular files.
        if(!file.isFile()) throw new FileNotFoundException(filename);
        
        try{
            AudioFileFormat aff = AudioSystem.getAudioFileFormat(file);
            // The multiply by 1.0 forces floating-point division. For example, 80000 frames at
            // 8000 frames per second give 10000 ms.
            length = (long) (1.0 * aff.getFrameLength() / aff.getFormat().getFrameRate() * 1000.0);
        }catch(UnsupportedAudioFileException | IOException e){
            // When the platform cannot read the format, the duration is taken by parsing the RIFF
            // header directly.
            length = RiffParser.getWaveLengthInMS(filename);
        }
        return length;
    }

    /**
     * Download file from given URL
     *
     * @param url  to download
     * @param fileName where to save downloaded file
     * @return downloaded file
     * @throws IOException
     */
    public static File loadFileFromURL(URL url, String fileName) throws IOException {

        URLConnection connection = url.openConnection();

        File result = new File(fileName);

        try (// opens a output stream to save into file
             FileOutputStream file = new FileOutputStream(result);
             BufferedOutputStream bos = new BufferedOutputStream(file);
             BufferedInputStream bis = new BufferedInputStream(connection.getInputStream())) {
            //bis reads 1 byte at time, push into bos
            int b;
            // The buffered streams make the byte-by-byte loop cheap. A failure part way leaves a
            // partly written file behind.
            while ((b = bis.read()) != -1) {
                bos.write(b);
            }

        }

        return result;
    }

    public static boolean doesFileExist(String fileName) {
        return new File(fileName).exists();
    }

    public static boolean canReadFile(String fileName) {

        FileReader reader = null;
        try {
            // Readability is tested by actually opening the file, which also catches permission
            // problems that exists() does not report.
            reader = new FileReader(fileName);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            if (reader != null) try {
                reader.close();
            } catch (IOException e) {/*Nothing to do*/}
        }
    }

    public static String safeFilename(String filename) {
        String invalidChars = "\\/:*?\"<>|";
        char[] chars = filename.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Replaces characters that are reserved in file names, control characters below 32,
            // and the range 127 to 159, which covers DEL and the C1 controls. The length is
            // unchanged, so each bad character becomes exactly one '_'.
            if (invalidChars.indexOf(chars[i]) >= 0 || chars[i] < 32 || (chars[i] > 126 && chars[i] < 160)) {
                chars[i] = '_';
            }
        }
        return new String(chars);
    }

    /**
     * Make string with file size.
     *
     * @param size file size
     * @return string for presentation
     */
    public static String printFileSize(long size) {
        final double KBYTE = 1024.0;
        final double MBYTE = KBYTE * KBYTE;

        // Values below 1024 are printed as integers. For example, 1023 gives "1023 b".
        if (size < KBYTE) {
            return String.valueOf(size) + " b";
        }

        // The output uses the default locale, so the decimal separator can vary. For example, 1536
        // gives "1.5 Kb" and 1572864 gives "1.5 Mb".
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(1);

        if (size < MBYTE) {
            return format.format(size / KBYTE) + " Kb";
        }
        return format.format(size / MBYTE) + " Mb";
    }

    /**
     * convert byte array to string with hex numbers
     *
     * @param inputBuffer input buffer
     */
    public static StringBuilder getHexDump(byte[] inputBuffer, StringBuilder outputBuffer) {
        return getHexDump(inputBuffer, inputBuffer.length, outputBuffer);
    }

    /**
     * Converts buffer to hex string.
     *
     * @param inputBuffer input buffer
     * @param length      required length
     * @return hex string
     */
    public static StringBuilder getHexDump(byte[] inputBuffer, int length, StringBuilder outputBuffer) {
        StringBuilder result = outputBuffer;
        if (result == null) {
            result = new StringBuilder();
        }

        for (int i = 0; i < length; i++) {
            // unsigned int conversion
            String s = Integer.toHexString(inputBuffer[i] + 256 & 0xFF);
            // Pads to two digits, so 0x0A prints as "0a". Each byte is followed by a space.
            if (s.length() == 1) {
                // add initial zero to single hex number
                result.append("0");
            }
            result.append(s);
            result.append(" ");
        }

        return result;
    }

    /**
     * Read no more than <i>length</i> bytes from <i>stream</i> and append it to <i>outputBuffer</i>
     *
     * @param stream
     * @param length
     * @param outputBuffer
     * @return outputBuffer
     * @throws IOException
     */
    public static StringBuilder getHexDump(InputStream stream, long length, StringBuilder outputBuffer) throws IOException {
        // A length of zero makes an empty buffer, and the loop below is skipped.
        byte[] buffer = new byte[Math.min((int)length, 1024)];
        while (length > 0) {
            int sz = stream.read(buffer);
            // Stops early at end of stream, so fewer than length bytes may be dumped.
            if (sz <= 0) {
                break;
            }
            outputBuffer = getHexDump(buffer, sz, outputBuffer);
            length -= sz;
        }

        return outputBuffer;
    }

    /**
     * Read no more than <i>length</i> bytes from <i>file</i> (starting <i>offset</i> bytes from begin of file)
     * and append it to <i>outputBuffer</i>
     *
     * @param file
     * @param offset
     * @param length
     * @param outputBuffer
     * @return outputBuffer
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static StringBuilder getHexDump(File file, long offset, long length, StringBuilder outputBuffer) throws FileNotFoundException, IOException {
        try (FileInputStream fis = new FileInputStream(file)) {

            // The skip may move fewer than offset bytes, and its result is not checked.
            fis.skip(offset);
            return getHexDump(fis, length, outputBuffer);
        }
    }

    /**
     * Walks up from the path while the parent does not exist, and returns the topmost missing
     * component. For example, for /a/b/c with only /a present it returns /a/b. The walk stops at
     * the root, where the parent is null.
     */
    private static File getLastUnexistingFilePath(File path)
    {
        File lpath = path.getParentFile();
        while(lpath != null && !lpath.equals(path) && !lpath.exists())
        {
            path = lpath;
            lpath = path.getParentFile();
        }
        return path;
    }

    /**
     * Check file path
     * The common method of the file existing checking called {@link File#exists()}
     * fails to check path if user has no access rights to some of the folders in path.
     * This method tries to find the first part of the path that doesn't exists,
     * then runs df and lists access rights of the faulty path components.
     * @param path file to check
     * @return report about path problem
     */
    public static String checkFilePath(File path) {
        StringBuilder buf = new StringBuilder();

        if (path.exists()) {
            // no problem here, why it's failed?
            buf.append("The file '").append(path).append("' exists");
            return buf.toString();
        }

        File lastUnexistingPath = getLastUnexistingFilePath(path);
        buf.append("The file '").append(path).append("' doesn't exist, the first unexisting component is '").append(lastUnexistingPath).append("'\n");

        // The parent of the first missing component is the deepest part of the path that exists,
        // and so is where access rights are likely to block.
        buf.append("\nThe last existing component is '").append(lastUnexistingPath.getParent()).append("'\n");

        // df
        ArrayList<String> varg = new ArrayList<>();
        // The df output shows whether the expected mount is present.
        varg.add("df");
        buf.append(exec(varg)).append("\n");

        // long list - folder /root/var/ and file /root/var/lib - /root/var is folder where access rights may be restricted
        varg.clear();
        varg.add("ls");
        // The -d option lists directories themselves rather than their contents.
        varg.add("-lad");
        varg.add(path.toString());
        varg.add(lastUnexistingPath.getAbsolutePath());
        varg.add(lastUnexistingPath.getParent());
        buf.append(exec(varg)).append("\n");

        return buf.toString();
    }

    private static String getStreamAsString(InputStream stream) {
        if (stream == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        try {
            // Reads only bytes already available, so output the process writes after the 100 ms
            // pause is not captured. Each byte is appended as one char.
            while (stream.available() > 0) {
                int res = stream.read();
                if (res < 0) {
                    break;
                }
                buf.append((char) res);
            }
        } catch (IOException ex) {
        }
        return buf.toString();
    }

    private static String exec(ArrayList<String> varg) {
        String[] args = new String[varg.size()];
        for (int i = 0; i < varg.size(); i++) {
            args[i] = varg.get(i);
        }

        StringBuilder buf = new StringBuilder();
        InputStream output = null;
        InputStream error = null;
        StringBuffer commandLine = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            commandLine.append(args[i] + " ");
        }
        buf.append(commandLine.toString()).append("\n");
        int result = -1;
        try {
            // Runs the command directly without a shell, so each list element is one argument.
            Process proc = Runtime.getRuntime().exec(args);
            output = proc.getInputStream();
            error = proc.getErrorStream();
            try {
                // Gives the process a short time to write its output before the streams are
                // drained.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }

            buf.append(getStreamAsString(output));
            buf.append(getStreamAsString(error));
        } catch (Throwable t) {
            buf.append(t.toString()).append("\n");
            for (StackTraceElement stackEl : t.getStackTrace()) {
                buf.append("\t" + stackEl.toString() + "\n");
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                }
            }
            if (error != null) {
                try {
                    error.close();
                } catch (IOException ex) {
                }
            }
        }
        buf.append("Exit status = " + result);

        return buf.toString();
    }

    /**
     * This enum is used to describe the current file status
     */
    public static enum FileStatus {
        /**
         * The ids are stable numbers printed by toString as "id: message".
         */
        GOOD(0, "the file is in good condition"),
        PROBABLY_GOOD(1, "the file possibly in good condition"),
        BAD(2, "the file is in bad condition and there is no hope"),
        WAIT(3, "the file is in bad condition but there is a hope it will be good after some time")
        ;
        public final int id;
        private final String message;

        private FileStatus(int id, String message) {
            this.id = id;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return Integer.toString(id) + ": " + message;
        }
    }

    /**
     * Get NFS file status
     * maxDelay is taken from MAX_NFS_DELAY (system property five9.file.nfs.maxDelay)
     *
     * @param localFile file to check
     * @param created to calculate delay
     * @param estimatedSize estimated size, 0 if unknown
     * @return status of the file
     */
    public static FileStatus getNFSFileStatus(File localFile, long created, long estimatedSize) {
        if (!localFile.exists()) {
            //the file does not exist
            return (System.currentTimeMillis() - created > MAX_NFS_DELAY) ? FileStatus.BAD : FileStatus.WAIT;
        }

        //if the file exists and it has the same size return GOOD
        //Note, that it is possible that the file will appear empty for some time
        long fileSize = localFile.length();
        // Once the window has passed, the size is treated as final. With an unknown size (0), any
        // non-empty file counts as GOOD.
        if (System.currentTimeMillis() - created > MAX_NFS_DELAY) {
            //the file should be complete
            if (estimatedSize == 0) {
                return (fileSize > 0) ? FileStatus.GOOD : FileStatus.BAD;
            }
            return (fileSize == estimatedSize) ? FileStatus.GOOD : FileStatus.BAD;
        }

        //the file size available but file can be not completed yet
        if (estimatedSize == 0) {
            // Inside the window a file is never reported GOOD, because it may still be growing or
            // appear empty for a while. A size match gives only PROBABLY_GOOD.
            return FileStatus.WAIT;
        }
        return (fileSize == estimatedSize) ? FileStatus.PROBABLY_GOOD : FileStatus.WAIT;
    }

    /**
     * Waits until MAX_NFS_DELAY has passed since the given creation time.
     * The waiting time is reduced by the time already elapsed since creation.
     * @param created - The file creation time in ms, 0 to skip waiting
     * @param log where to log waiting
     */
    public static void waitNFSFileOk(long created, org.jboss.logging.Logger log) {
        if(created==0)return;
        
        // Waits only for what remains of the window. For example, a file created 10 s ago with a
        // 60 s delay waits 50 s.
        long timeToWait = created + MAX_NFS_DELAY - System.currentTimeMillis();
        if (timeToWait <= 0) {
            return; //we already waited for the file so it is OK
        }

        // A creation time in the future would cause a wait longer than the window, so it is capped
        // at MAX_NFS_DELAY.
        if (timeToWait > MAX_NFS_DELAY) {
            if (log != null) {
                log.warn("the created time for file in future; wait for maximum NFS delay");
            }
            timeToWait = MAX_NFS_DELAY; //just in case
        }

        if (log != null) {
            log.debug("going to wait for " + timeToWait + "ms");
        }

        sleepIgnoreExceptions(timeToWait);
    }

    public static void sleepIgnoreExceptions(long sleepMS) {
        try {
            // An interrupt ends the sleep early and is swallowed, so the caller cannot tell that
            // the wait was cut short.
            Thread.sleep(sleepMS);
        } catch (InterruptedException ex) {
        }
    }

    public static boolean deleteDirectory(Path directory) {
        if (!directory.toFile().exists()) {
            LOG.warn("No such directory: " + directory);
            return false;
        }

        try {
            // Files are deleted when visited and directories after their contents, because
            // Files.delete fails on a non-empty directory. The first failure stops the walk and
            // returns false, leaving the rest in place.
            Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    LOG.debug("Deleting file: " + file.toString());
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    if (exc == null) {
                        LOG.debug("Deleting dir: " + dir.toString());
                        Files.delete(dir);
                        return FileVisitResult.CONTINUE;
                    } else {
                        // Rethrowing the error from listing the directory aborts the walk instead
                        // of skipping that directory.
                        throw exc;
                    }
                }

            });

            return true;
        } catch (IOException e) {
            LOG.error("Failed to delete path", e);
            return false;
        }
    }

    public static File zip(List<String> files, String zipFilename) throws IOException {
        File zipfile = new File(zipFilename);

        byte[] buf = new byte[4096];
        int len;

        LOG.info("target zip file: " + zipFilename + "; files to zip: " + files);

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile))) {
            for (String filename : files) {
                LOG.info("zipping: " + filename);

                File file = new File(filename);

                try (FileInputStream in = new FileInputStream(file)) {
                    // Entries are named by file name only, with no directory. Two inputs with the
                    // same name make ZipOutputStream reject the duplicate entry.
                    out.putNextEntry(new ZipEntry(file.getName()));
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.closeEntry();
                }
                LOG.info("zipped: " + filename);
            }
            LOG.info("zipping complete: " + zipFilename);
            
            return zipfile;
        }
    }

    public static Path getVccTempDir() {
        // Each of these fails if its property is unset, because Paths.get does not accept null.
        return Paths.get(System.getProperty("jboss.server.temp.dir"));
    }
    
    public static Path getVccLogDir() {
        return Paths.get(System.getProperty("jboss.server.log.dir"));
    }
    
    public static Path getVccConfigDir() {
        return Paths.get(System.getProperty("jboss.server.config.dir"));
    }    
    
    private static void usage()
    {
        System.out.print("Usage: FileUtils -[chm]\n"
                + "\th for help\n"
                + "\tc for check file path\n"
                + "\tm for file merge (followed by destination and many sources)\n");
    }
    
    public static void main(String[] args)
    {
        try
        {
            // A call with no arguments fails on args[0], and the catch below prints it.
            if("-h".equals(args[0])) 
            {
                usage();
            } else if("-c".equals(args[0])) 
            {
                System.out.print(checkFilePath(new File(args[1])));
            } else if("-m".equals(args[0])) {
                File output = new File(args[1]);
                // Arguments after the destination are the sources, merged in the given order.
                ArrayList<File> input = new ArrayList<File>(args.length-2);
                for(int i=0; i < (args.length-2); i++) {
                    input.add(new File(args[i+2]));
                }
                mergeAudioFiles(output, input);
                System.out.print("Output file has length " + output.length());
            }
        } catch(Exception e) {
            System.out.print("failed: " + Arrays.asList(args) + "\n");
            e.printStackTrace();
        }
    }
}
