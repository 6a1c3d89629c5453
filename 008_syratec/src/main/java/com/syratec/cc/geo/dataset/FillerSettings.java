/*
 * Reads a zipped archive fully into memory, works out which provider file in it backs each
 * SourceType, checks the data set ids against that, and then hashes the bytes and wraps them as a
 * remote stream. The Steps builder keeps all intermediate state, and each step method returns the
 * interface of the next step. The buffered bytes are read three times in a fixed order: first to
 * parse the ZIP entries, then for the MD5, then for the remote stream. Sources the archive does
 * not cover fall back to ProviderType.DATASET, and only that fallback makes an internal data set
 * id mandatory.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.common.GenericException;
import com.syratec.cc.geo.common.ImportException;
import com.syratec.cc.geo.common.MessageConstants;
import com.syratec.cc.geo.common.OperationIOException;
import com.syratec.cc.geo.hash.HashGenerationException;
import com.syratec.cc.geo.hash.HashGeneratorUtils;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.inf.report.interfaces.RemoteInputStream;
import com.syratec.inf.report.server.RemoteInputStreamClient;
import com.syratec.inf.report.server.RemoteInputStreamImpl;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * To construct the immutable FillerSettings object correctly the following steps should be defined and completed by
 * caller to provide the correct order of the parameter and be able to break down the whole construction sequence into
 * logical steps:
 * <ol>
 * <li>set parameters that are necessary for parsing of non-internal sources in the zipped archive;</li>
 * <li>set parameter that is necessary for parsing the internal source in the zipped archive;</li>
 * <li>set new data set ID's parameter;</li>
 * <li>build the resultant object of this class.</li>
 * </ol>
 * The last step ensures that all necessary parameters were set and immutable object is constructed correctly, otherwise
 * an exception will be thrown.
 */
public class FillerSettings implements Serializable, AutoCloseable {

    private static final long serialVersionUID = 6319231281131294024L;

    /**
     * Remote wrapper around the in-memory copy of the archive, created last in build after the MD5
     * was taken from the same bytes.
     */
    private final RemoteInputStream zippedInputStream;
    private final String md5Sum;
    /**
     * Has a key for every SourceType. Sources no archive entry supplied are mapped to
     * ProviderType.DATASET.
     */
    private final Map<SourceType, ProviderType> sourceToProviderMappings;
    /**
     * Present only if some source maps to DATASET, because build clears it otherwise.
     */
    private final Optional<Long> internalDatasetId;
    /**
     * Never zero, since build rejects zero.
     */
    private final long newDatasetId;

    /**
     * Only build calls this, after validation, so every instance carries checked ids, an MD5 and a
     * remote stream.
     */
    private FillerSettings(Steps builder) {
        this.zippedInputStream = builder.remoteInputStream;
        this.internalDatasetId = builder.internalDatasetId;
        this.newDatasetId = builder.newDatasetId;
        this.sourceToProviderMappings = builder.sourceToProvider;
        this.md5Sum = builder.md5;
    }

    /**
     * Each call wraps the stored remote stream in a new RemoteInputStreamClient instead of
     * returning one shared client.
     */
    public InputStream getZippedInputStream() {
        return new RemoteInputStreamClient(zippedInputStream);
    }

    public Optional<Long> getInternalDatasetId() {
        return internalDatasetId;
    }

    public long getNewDatasetId() {
        return newDatasetId;
    }

    @Override
    public String toString() {
        return "CreateSettings{, md5Sum='" + md5Sum + '\'' +
                ", sourceToProviderMappings=" + sourceToProviderMappings +
                ", internalDatasetId=" + internalDatasetId +
                ", newDatasetId=" + newDatasetId +
                ", numberOfSupportedEntries='" + getNumberOfSupportedZipEntries() + '\'' +
                '}';
    }

    public String getMd5Sum() {
        return md5Sum;
    }

    /**
     * Counts distinct providers, because the inverted multimap's keySet holds each provider once.
     * Example: three sources mapped to PHONE_PLATINUM count as 1. Providers with an empty file
     * name, which getSupportedFileNames also leaves out, are not counted.
     */
    public int getNumberOfSupportedZipEntries() {
        return FluentIterable.from(getProviderToSourceMappings().keySet()).filter(new Predicate<ProviderType>() {
            @Override
            public boolean apply(ProviderType providerType) {
                return !providerType.getFileName().isEmpty();
            }
        }).size();
    }

    public Map<SourceType, ProviderType> getSourceToProviderMappings() {
        return sourceToProviderMappings;
    }

    /**
     * Inverts the map again on every call. For example, an archive with the phone file gives
     * PHONE_PLATINUM -> {PHONE_REGION, PHONE_TZ, REGION_TZ}.
     */
    public Multimap<ProviderType, SourceType> getProviderToSourceMappings() {
        return invert(sourceToProviderMappings);
    }

    private static <T, U> Multimap<U, T> invert(final Map<T, U> map) {
        // forMap only views the map, but invertFrom copies the swapped entries into the new
        // HashMultimap, so changing the result leaves the source map untouched.
        return Multimaps.invertFrom(Multimaps.forMap(map), HashMultimap.<U, T>create());
    }

    /**
     * Because each step returns the next interface, the compiler forces the order archive,
     * internal id, new id, build.
     */
    public static ZipInputStreamStep builder() {
        return new Steps();
    }

    @Override
    public void close() {
    }

    public static interface ZipInputStreamStep {

        public InternalDatasetIdStep withZippedInputStream(InputStream zippedInputStream) throws KnownException;

    }

    /**
     * Extends ProviderInfoSupplier so the caller can inspect the parsed mappings, for example
     * whether any source falls back to DATASET, before deciding which internal id to pass.
     */
    public static interface InternalDatasetIdStep extends ProviderInfoSupplier {

        public NewDatasetIdStep withInternalDatasetId(Long internalDatasetId);

    }

    public static interface NewDatasetIdStep {

        public BuildStep withNewDatasetId(long newDatasetId);

    }

    public static interface BuildStep {

        public FillerSettings build() throws KnownException;

    }

    public static interface ProviderInfoSupplier {

        public Map<SourceType, ProviderType> getSourceToProviderMappings();

        public Multimap<ProviderType, SourceType> getProviderToSourceMappings();

    }

    /**
     * One mutable object plays every step and returns itself, so the fields below fill up as the
     * chain goes on.
     */
    public static final class Steps implements ZipInputStreamStep, InternalDatasetIdStep, NewDatasetIdStep, BuildStep {

        /**
         * Block size in bytes handed to RemoteInputStreamImpl (32768 = 32 KiB).
         */
        private static final int REMOTE_STREAM_BLOCK_SIZE = 32768;

        /**
         * Starts absent, and a null argument also leaves it absent.
         */
        private Optional<Long> internalDatasetId = Optional.absent();
        /**
         * Stays 0 until set, and build rejects 0.
         */
        private long newDatasetId;
        private Map<SourceType, ProviderType> sourceToProvider;

        private RemoteInputStream remoteInputStream;
        private String md5;
        /**
         * Buffered copy of the archive that each StreamAction reads from the start.
         */
        private ResettableStream resettableStream;

        private Steps() {
        }

        @Override
        public Steps withZippedInputStream(final InputStream zippedInputStream) throws KnownException {
            // Copies the whole input into memory and closes the caller's stream. Memory use
            // therefore grows with the archive size, but the bytes can be read again later.
            resettableStream = ResettableStream.fromStream(zippedInputStream);
            // Parsing runs here, so an unzipped input, a directory entry or an unknown file fails
            // at the first step rather than at build.
            sourceToProvider = resettableStream.getResultOf(new StreamAction<Map<SourceType, ProviderType>>() {
                @Override
                public Map<SourceType, ProviderType> invoke(InputStream inputStream) throws IOException, KnownException {
                    return extractSourceToProviderMappings(inputStream);
                }
            });
            return this;
        }

        @Override
        public Steps withInternalDatasetId(Long internalDatasetId) {
            this.internalDatasetId = Optional.fromNullable(internalDatasetId);
            return this;
        }

        @Override
        public Steps withNewDatasetId(long newDatasetId) {
            this.newDatasetId = newDatasetId;
            return this;
        }

        @Override
        public FillerSettings build() throws KnownException {
            // Throws IllegalArgumentException when withNewDatasetId was given 0.
            Preconditions.checkArgument(newDatasetId != 0);

            // An internal data set is needed exactly when some source was not supplied by the
            // archive. Example: an archive with only the USCA_PREMIUM file leaves the phone
            // sources on DATASET, so an internal id must be present and must differ from the new
            // id.
            boolean isInternalDatasetRequired = getProviderToSourceMappings().containsKey(ProviderType.DATASET);
            if (isInternalDatasetRequired) {
                if (!internalDatasetId.isPresent()) {
                    throw ImportException.createFmt(MessageConstants.emptyParameter("internal dataset"));
                }

                if (internalDatasetId.get() == newDatasetId) {
                    throw new ImportException("Internal Dataset id equals to the new one");
                }
            } else {
                // Drops any supplied id that no source uses, so the built object reports it as
                // absent.
                internalDatasetId = Optional.absent();
            }

            // Hashing comes after validation, so invalid settings never cost a pass over the
            // bytes. The getResultOf rewind after parsing makes the hash cover the whole archive.
            md5 = resettableStream.getResultOf(new StreamAction<String>() {
                @Override
                public String invoke(InputStream inputStream) throws HashGenerationException {
                    return HashGeneratorUtils.generateMD5(inputStream);
                }
            });

            // RemoteInputStreamImpl receives the buffer itself. The rewind in getResultOf puts it
            // back at byte 0 before the remote side reads it.
            remoteInputStream = resettableStream.getResultOf(new StreamAction<RemoteInputStream>() {
                @Override
                public RemoteInputStream invoke(InputStream inputStream) throws Exception {
                    return new RemoteInputStreamImpl(inputStream, REMOTE_STREAM_BLOCK_SIZE);
                }
            });

            return new FillerSettings(this);
        }

        @Override
        public Map<SourceType, ProviderType> getSourceToProviderMappings() {
            return sourceToProvider;
        }

        @Override
        public Multimap<ProviderType, SourceType> getProviderToSourceMappings() {
            return invert(sourceToProvider);
        }

        /**
         * Relies on ByteArrayInputStream.reset returning to the mark, which is the start because
         * mark is never called.
         */
        private static class ResettableStream {

            private final InputStream resettableStream;

            private ResettableStream(InputStream resettableStream) {
                this.resettableStream = resettableStream;
            }

            private static ResettableStream fromStream(InputStream inputStream) throws KnownException {
                // A null input throws NullPointerException before anything is read.
                Preconditions.checkNotNull(inputStream);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    IOUtils.copy(inputStream, baos);
                } catch (IOException e) {
                    // The finally block still closes the caller's stream when this exception is
                    // thrown.
                    throw OperationIOException.create(e);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }

                return new ResettableStream(new ByteArrayInputStream(baos.toByteArray()));
            }

            /**
             * Runs the action and then rewinds, so the next action sees the archive from byte 0.
             * If the action throws, no rewind happens. IOException goes to
             * OperationIOException.create, and any other exception goes to
             * GenericException.create.
             */
            private <T> T getResultOf(StreamAction<T> action) throws KnownException {
                try {
                    T result = action.invoke(resettableStream);
                    resettableStream.reset();
                    return result;
                } catch (IOException e) {
                    throw OperationIOException.create(e);
                } catch (Exception e) {
                    throw GenericException.create(e);
                }
            }

        }

        private static interface StreamAction<T> {

            T invoke(InputStream inputStream) throws Exception;

        }

        /**
         * Closing the ZipInputStream also closes the ByteArrayInputStream under it. That has no
         * effect on a ByteArrayInputStream, so later reset and reads still work.
         */
        private static Map<SourceType, ProviderType> extractSourceToProviderMappings(InputStream inputStream)
                throws IOException, KnownException {
            Map<SourceType, ProviderType> sourceToProvider = Maps.newHashMap();

            try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();

                // A null first entry means the bytes are not a ZIP or the archive has no entries.
                // Both cases are rejected.
                boolean isZipped = (zipEntry != null);
                if (!isZipped) {
                    throw new KnownException("Input stream is not zipped");
                }

                // Every entry must be a recognized file, otherwise extractProviderInfo throws. A
                // repeated file name just puts the same pairs again.
                while (zipEntry != null) {
                    extractProviderInfo(zipEntry, sourceToProvider);
                    zipEntry = zipInputStream.getNextEntry();
                }

                // Every SourceType left unset falls back to DATASET. Example: with only the phone
                // file present, POSTCODE_REGION and POSTCODE_TZ (and any other unset values) map
                // to DATASET.
                Sets.SetView<SourceType> missingSources = Sets.difference(Sets.newHashSet(SourceType.values()), sourceToProvider.keySet());
                for (SourceType missingSource : missingSources) {
                    sourceToProvider.put(missingSource, ProviderType.DATASET);
                }
            }

            return ImmutableMap.copyOf(sourceToProvider);
        }

        private static void extractProviderInfo(ZipEntry zipEntry, Map<SourceType, ProviderType> sourceToProvider)
                throws KnownException {
            // Only the last path component is matched, so a file nested under a folder path still
            // counts when its own name fits.
            final String fileName = Paths.get(zipEntry.getName()).getFileName().toString();
            if (zipEntry.isDirectory()) {
                throw KnownException.createFmt(
                        "Third party ZIP contains directory \"%1$s\"; The following files are supported: \"%2$s\"",
                        fileName, Joiner.on(',').join(getSupportedFileNames())
                );
            }

            // The phone file supplies three sources and the postcode file supplies two. Any other
            // name fails with the list of accepted names.
            if (ProviderType.PHONE_PLATINUM.getFileName().equals(fileName)) {
                sourceToProvider.put(SourceType.PHONE_REGION, ProviderType.PHONE_PLATINUM);
                sourceToProvider.put(SourceType.PHONE_TZ, ProviderType.PHONE_PLATINUM);
                sourceToProvider.put(SourceType.REGION_TZ, ProviderType.PHONE_PLATINUM);
            } else if (ProviderType.USCA_PREMIUM.getFileName().equals(fileName)) {
                sourceToProvider.put(SourceType.POSTCODE_REGION, ProviderType.USCA_PREMIUM);
                sourceToProvider.put(SourceType.POSTCODE_TZ, ProviderType.USCA_PREMIUM);
            } else {
                throw KnownException.createFmt(
                        "Third party ZIP contains unsupported file \"%1$s\"; The following files are" +
                                " supported: \"%2$s\"", fileName, Joiner.on(',').join(getSupportedFileNames()));
            }
        }

        /**
         * Lists the non-empty provider file names in enum declaration order. These are joined with
         * commas in the error messages.
         */
        private static Iterable<String> getSupportedFileNames() {
            Collection<String> result = Lists.newLinkedList();
            for (ProviderType providerType : ProviderType.values()) {
                if (!providerType.getFileName().isEmpty()) {
                    result.add(providerType.getFileName());
                }
            }
            return result;
        }

    }

}
