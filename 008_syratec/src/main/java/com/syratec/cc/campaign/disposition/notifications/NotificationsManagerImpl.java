/*
 * Sends disposition outcome notifications by e-mail and instant message for one partition.
 * sendNotifications queues a SendNotificationsTask on a single-thread executor. That task builds
 * plain-text and HTML formatter maps from the disposition and call data, sends the IM text
 * rendered with the full default template, and then sends each configured e-mail. An e-mail body
 * comes either from a default template chosen by the e-mail's flags or from an uploaded template,
 * which is parsed once and kept in a static cache shared by every instance in the JVM. Template
 * and attachment files are read block by block from NAS storage while the upload record is locked.
 * Configuration updates rebuild the formatter lists and evict cached templates, and shutdown stops
 * the executor and clears the running flag so that long loops stop early.
 */
package com.syratec.cc.campaign.disposition.notifications;

import com.syratec.cc.cav.CAVFieldKeeper;
import com.syratec.cc.cav.CAVValue;
import com.syratec.cc.cav.CAVValueUtils;
import com.syratec.cc.conf.interfaces.ConfigurationObjectTypes;
import com.syratec.cc.conf.interfaces.ObjectChangesListener;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.NotificationsManager;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileUtil;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.constants.client.SystemConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMStructureExt;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.MailUtil;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.media.interfaces.RemoteFileException;
import com.syratec.util.FileUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.NASFile;
import com.syratec.util.NetUtils;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.syratec.util.interfaces.NASFileUtil;
import com.sun.mail.smtp.SMTPMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileTypeMap;
import javax.ejb.FinderException;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.naming.NamingException;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Acts as the partition's notification manager and also listens for changes to uploaded e-mail
 * files, so edited or removed templates are dropped from the cache.
 */
public class NotificationsManagerImpl implements NotificationsManager,
        ObjectChangesListener<ConfigurationObjectTypes, PDEmailUploadedFileFullValue> {

    /**
     * Upper bound checked by isValidEmailAddress; any address longer than 254 characters is
     * discarded.
     */
    public static final int MAX_EMAIL_LENGTH = 254;
    private static final String EMAIL_ADDRESSES_DELIMITERS = ",|; \t";
    private static final String MIME_TYPE_PLAIN_TEXT = "text/plain";
    private static final String MIME_TYPE_HTML = "text/html";
    /**
     * The HTML formatter variants use this line break wherever the plain-text variants use "\n".
     */
    private static final String HTML_LINE_SEPARATOR = "<br>";

    /**
     * Enum singleton holding one UserFormat shared by all instances; it formats call and session
     * durations in prepareNotification.
     */
    private enum UserFormatHolder {
        INSTANCE;
        private final UserFormat uf = new UserFormat();
    }

    /**
     * Selects one of the two formatter maps built by prepareNotification. Default templates are
     * rendered with the plain-text map, and uploaded templates with the HTML map.
     */
    private enum Formatters {
        PLAIN_TEXT_FORMATTER,
        HTML_FORMATTER
    }

    /**
     * Holds a message body or an attachment as raw bytes plus a MIME type. The name is set only
     * for attachments, where it becomes the file name in the message.
     */
    private static class Content {
        private final byte[] data;
        private final String mimeType;
        private final String name;

        public Content(byte[] data, String mimeType) {
            this.data = data;
            this.mimeType = mimeType;
            name = null;
        }

        public Content(String name, byte[] data, String mimeType) {
            this.data = data;
            this.mimeType = mimeType;
            this.name = name;
        }

        public String getMimeType() {
            return mimeType;
        }

        public byte[] getData() {
            return data;
        }

        public String getName() {
            return name;
        }
        
    }

    /**
     * Cache entry that pairs a parsed uploaded template with its owning partition and its last
     * access time; the access time drives least-recently-used eviction.
     */
    private static class TemplateInfo {
        private final Long partitionId;
        private long lastUsageTime;
        private final TemplateFormatter template;
        private final String uniqueId;

        public TemplateInfo(Long partitionId, PDEmailUploadedFileValue templateValue, TemplateFormatter template) {
            this.partitionId = partitionId;
            this.template = template;
            this.lastUsageTime = System.currentTimeMillis();
            uniqueId = buildUniqueId(partitionId, templateValue);
        }

        /**
         * Used both for new entries and by buildTemplateId for lookups and evictions, so all of
         * them share one key format. For example, partition 7 and template id 42 give "7_42", so
         * equal template ids in different partitions do not collide in the shared cache.
         */
        static String buildUniqueId(Long partitionId, IdObject<Long> templateValue) {
            return partitionId + "_" + templateValue.getId();
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public long getLastUsageTime() {
            return lastUsageTime;
        }

        /**
         * Each read of the template refreshes lastUsageTime, so every cache hit moves the entry
         * away from eviction. getLastUsageTime only reads the time and does not refresh it.
         */
        public TemplateFormatter getTemplate() {
            this.lastUsageTime = System.currentTimeMillis();
            return template;
        }

        public Long getPartitionId() {
            return partitionId;
        }

    }

    /**
     * Static, so it is shared by every instance and partition in the JVM. Keys have the form
     * partitionId_templateId. All access synchronizes on the map itself, and it holds at most
     * MAX_CACHE_SIZE entries in total.
     */
    private final static Map<String, TemplateInfo> TEMPLATE_FORMATTER_CACHE = new HashMap<String, TemplateInfo>();
    /**
     * When the cache already holds 16 entries, the least recently used one is removed before a new
     * entry is put.
     */
    private final static int MAX_CACHE_SIZE = 16;
    private final static String DEFAULT_FROM_DISPLAY_NAME = "Acme VCC Notification";
    /**
     * %1$s is the quoted display name and %2$s is a prefix placed directly before the fixed local
     * part. An empty prefix produces the default sender, and a prefix such as "sales." is inserted
     * ahead of the suffix.
     */
    private final static String FROM_ADDRESS_TEMPLATE = "\"%1$s\" <%2$snotification@acme.example>";
    /**
     * makeFromAddress appends this suffix to the prefix only to validate the address it will
     * build. It must stay equal to the tail of FROM_ADDRESS_TEMPLATE, or the validated address and
     * the sent address would differ.
     */
    private final static String FROM_ADDRESS_SUFFIX = "notification@acme.example";

    /** Formatter that processes a template with default formatters. */
    private TemplateFormatter fullDefaultTemplateFormatter;

    /**
     * Placeholder names a template may use: every CRM field name followed by every
     * DefaultFormatters.Type name. updateFormatters replaces the whole list and never mutates it
     * in place.
     */
    private Collection<String> allowedFormatters;
    /**
     * CRM field names in the structure's sorted order. prepareNotification copies and formats
     * exactly these fields into the customer details.
     */
    private List<String> allowedCRMFormatters;

    /**
     * Volatile, so a shutdown on one thread is seen by the executor thread that checks isRunning
     * inside the download and send loops.
     */
    private volatile boolean isRunning;

    private final CallCenterService ccs;

    /**
     * Captured at construction. It is part of every cache key and limits cache clearing to this
     * partition's entries.
     */
    private final Long partitionId;

    private final Logger log;

    /**
     * Converts a raw stored call-variable value to display text, using the type and restrictions
     * of that call variable and the domain's default time zone and number format.
     */
    private static final class CavValueFormatter implements CAVFieldKeeper.CAVFieldFormatter {

        private final CallCenterService ccs;
        private final Logger log;

        public CavValueFormatter(CallCenterService ccs, Logger log) {
            this.ccs = ccs;
            this.log = log;
        }

        @Override
        public String format(String dbValue, CAVValue cav) {
            TimeZone tz = ccs.getConfigManager().getDefaultTimeZone();
            String formattedValue = dbValue;
            try {
                com.syratec.cc.datatype.common.formatter.Formatter formatter = FormatterFactory.create(cav.getType(),
                        cav.getFieldRestrictions(), tz, ccs.getConfigManager().getNumberFormat());
                formattedValue = formatter.formatToUI(formatter.convertFromDB(dbValue));
                // The zone name is appended only to non-empty TIME, DATE_TIME and DATE values, so
                // an empty value stays empty instead of becoming a lone zone label.
                if (StringUtils.isNotEmpty(formattedValue) &&
                        (cav.getType() == CRMFieldDataType.TIME
                                || cav.getType() == CRMFieldDataType.DATE_TIME
                                || cav.getType() == CRMFieldDataType.DATE)) {

                    // With daylight set to false, TimeZone.getDisplayName returns the short
                    // standard-time name in the JVM default locale, even during daylight time.
                    formattedValue += " " + tz.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
                }
            } catch (ValidateException e) {
                // On failure formattedValue still holds the raw dbValue, because the assignment
                // above runs only after both conversion calls succeed. The raw value is therefore
                // returned.
                log.error("Can't format field " + CAVValueUtils.getFullName(cav), e);
            }
            return formattedValue;
        }
        
    }

    /**
     * Leaves call variable values unformatted; used for test notifications.
     */
    private final static class TestCavValueFormatter implements CAVFieldKeeper.CAVFieldFormatter {

        @Override
        public String format(String dbValue, CAVValue cav) {
            return dbValue;
        }

    }

    /**
     * Looks up a call variable by its full name through a select over the partition's cached
     * call-variable storage.
     */
    private static class CavFinderBasedOnObjectStorage implements CavValueGetter.CavFinder {

        private final ObjectStorage<CAVFullValue> cavStorage;

        private static class CAVFullValuePredicate implements Predicate<CAVFullValue> {

            private final String fullName;

            private CAVFullValuePredicate(String fullName) {
                this.fullName = fullName;
            }

            @Override
            public boolean evaluate(CAVFullValue cavFullValue) {
                return fullName.equals(cavFullValue.getFullName());
            }

        }

        public CavFinderBasedOnObjectStorage(ObjectStorage<CAVFullValue> cavStorage) {
            this.cavStorage = cavStorage;
        }

        @Override
        public CAVFullValue find(String fullName) {
            List<CAVFullValue> cavs = cavStorage.select(new CAVFullValuePredicate(fullName));
            // A null result and an empty result both give null. When several entries share the
            // full name, only the first one returned by select is used.
            if (cavs == null || cavs.size() == 0) {
                return null;
            } else {
                return cavs.get(0);
            }
        }

    }

    /**
     * Fields are set in this order because init reads ccs, partitionId and log. The executor field
     * initializer has already run when this body starts, so update and sendNotifications can queue
     * work as soon as construction ends.
     */
    public NotificationsManagerImpl(CallCenterService ccs) {

        this.ccs = ccs;
        this.partitionId = ccs.getPartitionId();
        this.log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        this.isRunning = true;

        cavValueFormatter = new CavValueFormatter(ccs, log);
        testCavValueFormatter = new TestCavValueFormatter();

        ObjectStorage<CAVFullValue> storage = ccs.getObjectsManager().getCache().getCavs();
        cavFinder = new CavFinderBasedOnObjectStorage(storage);

        // The default sender uses an empty prefix. If the address cannot be built, the error is
        // logged and defaultFromAddress is left null.
        try {
            defaultFromAddress = new InternetAddress(String.format(FROM_ADDRESS_TEMPLATE,
                    DEFAULT_FROM_DISPLAY_NAME, ""));
        } catch (AddressException e) {
            log.error("Can't create default 'from' address", e);
        }

        // init runs last because updateFormatters needs ccs, and registering the listener starts
        // delivery of notify calls to this object.
        init();
    }

    /**
     * Queued on the same single-thread executor as the sends, so a rebuild runs between
     * notification tasks and never during one.
     */
    @Override
    public void update() {
        executorService.execute(new UpdateFormatters());
    }

    private TimeZone getDomainDefaultTimeZone() {
        return ccs.getConfigManager().getDefaultTimeZone();
    }

    /**
     * Reloads the CRM structure, rebuilds both allowed-name lists and the full default formatter,
     * then drops this partition's cached templates. New lists are built in locals and assigned
     * whole, so other code sees either the old list or the new one.
     */
    private void updateFormatters() {
        final ArrayList<String> newAllowedCRMFormatters = new ArrayList<String>();

        contactFieldsInfo = ccs.getCRMManager().getCRMTable().getCRMStructureExt();
        for (final CRMFieldInfo item : contactFieldsInfo.getSortedFieldsList()) {
            newAllowedCRMFormatters.add(item.getName());
        }
        // Must be assigned before the next statement, which copies allowedCRMFormatters as the
        // start of allowedFormatters.
        this.allowedCRMFormatters = newAllowedCRMFormatters;

        final ArrayList<String> newAllowedFormatters = new ArrayList<String>(allowedCRMFormatters);
        for (final DefaultFormatters.Type item : DefaultFormatters.Type.values()) {
            newAllowedFormatters.add(item.toString());
        }
        this.allowedFormatters = newAllowedFormatters;

        // Built from getDefaultTemplate(null) and reused for every IM notification by
        // sendIMNotifications.
        fullDefaultTemplateFormatter = new TemplateFormatterImpl(DefaultTemplates.getDefaultTemplate(null),
                allowedFormatters);

        // Cached templates were parsed against the previous allowedFormatters. Clearing them makes
        // the next use reload and reparse the file with the current list.
        clearTemplateFormatterCache();
    }

    /**
     * Any failure is logged, not thrown, so the constructor still completes when the CRM structure
     * or the file manager is unavailable.
     */
    private synchronized void init() {
        try {
            updateFormatters();

            // After this call, notify receives add, change and removal events for uploaded e-mail
            // files.
            ccs.getConfigManager().getEmailUploadedFileManager().addListener(this);
        } catch (Exception e) {
            log.error("Can't initialize NotificationsManager for partition " + partitionId, e);
        }
    }

    /**
     * shutdownNow interrupts the running task and discards queued ones, and clearing the flag
     * makes the loops stop at their next check. A second call does nothing. Any later execute on
     * the stopped executor is rejected, and the callers catch and log that rejection.
     */
    @Override
    public synchronized void shutdown() {
        try {
            if (isRunning()) {
                executorService.shutdownNow();
                isRunning = false;
            }
        } catch (Exception e) {
            log.error("Can't shutdown NotificationsManager for partition " + partitionId, e);
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * EJB local-home lookup scoped to this partition. It throws FinderException when the id is
     * unknown, and loadUploadedFile converts that failure.
     */
    private PDEmailUploadedFileLocal findEmailUploadedFile(Long id) throws FinderException, NamingException {
        return PDEmailUploadedFileUtil.getLocalHome(partitionId).findById(partitionId, id);
    }

    /**
     * Removes only entries whose partition is this one, leaving other partitions' entries in the
     * shared map. Removal goes through the iterator, which avoids ConcurrentModificationException
     * while iterating. Locks are taken in the same order as in the other cache methods: this
     * object first, then the map.
     */
    private synchronized void clearTemplateFormatterCache() {
        synchronized (NotificationsManagerImpl.TEMPLATE_FORMATTER_CACHE) {
            final Iterator<TemplateInfo> values = TEMPLATE_FORMATTER_CACHE.values().iterator();
            while (values.hasNext()) {
                if(values.next().getPartitionId().equals(partitionId)) {
                    values.remove();
                }
           }
        }
    }

    /**
     * Returns the upload's display name and its full contents. Every failure, including the size
     * limit and a shutdown during the read, is logged and rethrown as FileNotFoundException, which
     * callers treat as missing data.
     */
    private Pair<String, byte[]> loadUploadedFile(Long id) throws FileNotFoundException {
        String filename = null;
        String name = null;
        RemoteBlockFile remoteBlockFile = null;
        // The lock is taken before the try, so if lockUploadedFile itself throws, the finally
        // block does not call unlock for a lock that was never taken.
        ccs.getConfigManager().getEmailUploadedFileManager().lockUploadedFile(id, false);

        try {
            PDEmailUploadedFileLocal uploadedfileLocal = findEmailUploadedFile(id);
            name = uploadedfileLocal.getName();
            filename = uploadedfileLocal.getFilename();
            
            NASFileUtil nasFileUtil = FileUtils.getNasFileUtil();
            File _file = new File(filename);

            // The stored absolute filename is converted to a path relative to the NAS root and
            // resolved on the NAS id supplied by the prompt manager.
            NASFile nasFile = new NASFile(ccs.getPromptManager().getNasId(), nasFileUtil.getRelativePath(_file));
            remoteBlockFile = ccs.getMediaFileService().getFile(nasFile, (byte) 0, -1, SystemConstants.JVM_PLAIN);
            
            long offset = 0;  
            long size = remoteBlockFile.getFileSize();
            /* Only files with size up to 5 MB */
            if (size > 5*1024*1024) {
                log.info("File size is too big. Size = " + size);
                throw new FileNotFoundException("File size is too big. Size = " + size);
            }
    
            byte[] fileData = new byte[(int) size];
    
            // Each block is copied at the current offset, and the offset then advances by the
            // block's length. For example, blocks of 4096 and 1000 bytes fill a 5096-byte array.
            // If a block runs past the expected size, arraycopy throws, and the catch below
            // converts that.
            while(offset < size) {
                byte[] block = remoteBlockFile.getBlock(offset);
                System.arraycopy(block, 0, fileData, (int) offset, block.length);
                offset += block.length;
                // Checked after every block, so a shutdown stops a long download at the next block
                // boundary.
                if(!isRunning()) {
                    log.info("Stop download file + " + filename);
                    throw new FileNotFoundException("Stop download file + " + filename);
                }
            }
            
            return Pair.make(name, fileData);
        } catch (Exception e) {
            log.error("Can not load file " + filename, e);
            throw new FileNotFoundException("Can not load file " + filename);
        } finally {
            // The finally block closes the remote file and releases the lock on every path,
            // including success, the size limit and a stop.
            close(remoteBlockFile);
            ccs.getConfigManager().getEmailUploadedFileManager().unlockUploadedFile(id, false);
        }
    }
    
    private void close(RemoteBlockFile remoteBlockFile) {
        if(remoteBlockFile != null) {
            try {
                remoteBlockFile.close();
            } catch (RemoteException e) {
                log.error("Can not close file", e);
            } catch (RemoteFileException e) {
                log.error("Can not close file", e);
            }
        }
    }

    private String buildTemplateId(IdObject<Long> templateValue) {
        return TemplateInfo.buildUniqueId(partitionId, templateValue);
    }
    
    /**
     * The method-level lock serializes template loads for this instance. The map lock is held only
     * for the lookup and the insert, so a slow download does not block other instances that are
     * using the cache.
     */
    private synchronized TemplateFormatter getTemplateFormatterFromCache(PDEmailUploadedFileValue templateValue)
                throws FileNotFoundException {
        String uniqueTemplateId = buildTemplateId(templateValue);
        TemplateInfo ti;
        TemplateFormatter templateFormatter;
        synchronized (TEMPLATE_FORMATTER_CACHE) {
            ti = TEMPLATE_FORMATTER_CACHE.get(uniqueTemplateId);
        }
        if (ti != null) {
            templateFormatter = ti.getTemplate();
        } else {
            // new String(byte[]) decodes the template with the JVM's default charset.
            String template = new String(loadUploadedFile(templateValue.getId()).second);
            templateFormatter = new TemplateFormatterImpl(template, allowedFormatters);

            synchronized (TEMPLATE_FORMATTER_CACHE) {
                // Scans every entry for the smallest lastUsageTime. For example, entries last used
                // at 100, 50 and 300 ms lose the one at 50. Because the map is shared, the evicted
                // entry may belong to another partition.
                if (TEMPLATE_FORMATTER_CACHE.size() >= MAX_CACHE_SIZE) {

                    String oldestTemplateID = null;
                    long oldestUsageTime = Long.MAX_VALUE;
                    for (TemplateInfo item : TEMPLATE_FORMATTER_CACHE.values()) {
                        if (item.getLastUsageTime() < oldestUsageTime) {
                            oldestTemplateID = item.getUniqueId();
                            oldestUsageTime = item.getLastUsageTime();
                        }
                    }

                    TEMPLATE_FORMATTER_CACHE.remove(oldestTemplateID);
                }

                TEMPLATE_FORMATTER_CACHE.put(uniqueTemplateId, 
                        new TemplateInfo(partitionId, templateValue, templateFormatter));
            }
        }
        return templateFormatter;
    }

    /**
     * Builds a new, uncached formatter on every call. Each flag that is set removes one section:
     * flag 1 customer details, flag 2 call details, flag 3 comments and flag 4 worksheet. With
     * only flag 2 set, the template keeps disposition name, customer details, comments and
     * worksheet.
     */
    private synchronized TemplateFormatter getDefaultTemplateFormatter(Long emailFlags) {
        Collection<DefaultFormatters.Type> names = new ArrayList<DefaultFormatters.Type>();

        // make disposition name's formatter always enable
        names.add(DefaultFormatters.Type.DISPOSITION_NAME);
        if (FlagsUtil.isNotSet(emailFlags, 1)) {
            names.add(DefaultFormatters.Type.CUSTOMER_DETAILS);
        }
        if (FlagsUtil.isNotSet(emailFlags, 2)) {
            names.add(DefaultFormatters.Type.CALL_DETAILS);
        }
        if (FlagsUtil.isNotSet(emailFlags, 3)) {
            names.add(DefaultFormatters.Type.COMMENTS);
        }
        if (FlagsUtil.isNotSet(emailFlags, 4)) {
            names.add(DefaultFormatters.Type.WORKSHEET);
        }

        return new TemplateFormatterImpl(DefaultTemplates.getDefaultTemplate(names), allowedFormatters);
    }

    /**
     * Converts a stored CRM value to display text using the field's data type and restrictions
     * from the structure loaded by the last updateFormatters. On ValidateException the raw value
     * is returned.
     */
    private String formatContactField(final String fieldName, final String fieldValue) {
        String formattedFieldValue = fieldValue;
        final CRMFieldInfo fieldInfo = contactFieldsInfo.getFieldInfo(fieldName);
        try {
            final TimeZone defaultTZ = getDomainDefaultTimeZone();
            com.syratec.cc.datatype.common.formatter.Formatter formatter = FormatterFactory.create(fieldInfo.getDataType(),
                    fieldInfo.getRestrictions(), defaultTZ, ccs.getConfigManager().getNumberFormat());
            formattedFieldValue = formatter.formatToUI(formatter.convertFromDB(fieldValue));
        } catch (ValidateException e) {
            log.error("Can't format contact record field", e);
        }
        return formattedFieldValue;
    }

    /**
     * Builds two maps keyed by formatter name, one using "\n" and one using "<br>". Formatters
     * that take no separator, such as disposition name and comments, are the same object in both
     * maps. The returned map always contains both keys.
     */
    private Map<Formatters, Map<String, Formatter>> prepareNotification(final PDDispositionFullValue disp,
            final NotificationsManager.TaskInfo taskInfo) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to prepareNotification for dispositionID " + disp.dumpId());
        }

        final Map<Formatters, Map<String, Formatter>> formatters = new HashMap<Formatters, Map<String, Formatter>>();
        final Map<String, Formatter> htmlFormatters = new HashMap<String, Formatter>();
        final Map<String, Formatter> plainTextFormatters = new HashMap<String, Formatter>();
        Formatter formatter = null;

        // Disposition
        formatter = DefaultFormatters.getDispositionNameFormatter(disp.getName());
        htmlFormatters.put(formatter.getName(), formatter);
        plainTextFormatters.put(formatter.getName(), formatter);

        // Customer details
        Map<String, String> crmRecord = null;
        // Without a CRM record, crmRecord stays null and the customer-details formatters are built
        // from null.
        if (taskInfo.getCrmRecord() != null) {
            crmRecord = new HashMap<String, String>();
            for (final String crmFieldName : allowedCRMFormatters) {
                final String contactFieldValue = taskInfo.getCrmRecord().getField(crmFieldName);
                // Every allowed field gets a map entry, formatted through formatContactField, even
                // when the record has no value for it.
                crmRecord.put(crmFieldName, formatContactField(crmFieldName, contactFieldValue));
            }
        }
        htmlFormatters.putAll(DefaultFormatters.getCustomerDetailsFormatter(crmRecord, allowedCRMFormatters, HTML_LINE_SEPARATOR));
        plainTextFormatters.putAll(DefaultFormatters.getCustomerDetailsFormatter(crmRecord, allowedCRMFormatters, "\n"));

        // Call data
        final Map<String, String> callData = new HashMap<String, String>();
        callData.put(CallDetailsFormatter.Fields.NUMBER.toString(), taskInfo.getNumber());
        // "Unknown" stands in for the record summary when the call has no CRM record.
        callData.put(CallDetailsFormatter.Fields.CRM_INFO.toString(),
                (taskInfo.getCrmRecord() != null ? CRMRecordValue.displayForRecord(taskInfo.getCrmRecord()) : "Unknown"));
        callData.put(CallDetailsFormatter.Fields.SESSION_ID.toString(), taskInfo.getSessionId());
        // Both durations go through the shared UserFormat with the CALL_LENGTH_STRING format.
        callData.put(CallDetailsFormatter.Fields.CALL_DURATION.toString(),
                UserFormatHolder.INSTANCE.uf.fmt(taskInfo.getCallDuration(), UserFormatConstants.CALL_LENGTH_STRING));
        callData.put(CallDetailsFormatter.Fields.SESSION_DURATION.toString(), UserFormatHolder.INSTANCE.uf.fmt(
                taskInfo.getSessionDuration(), UserFormatConstants.CALL_LENGTH_STRING));
        callData.put(CallDetailsFormatter.Fields.CALL_TYPE.toString(), taskInfo.getCallType().getLabel());
        callData.put(CallDetailsFormatter.Fields.AGENT.toString(), taskInfo.getUserName());
        callData.put(CallDetailsFormatter.Fields.CAMPAIGN.toString(), taskInfo.getCampaignName());

        formatter = DefaultFormatters.getCallDetailsFormatter(callData, HTML_LINE_SEPARATOR);
        htmlFormatters.put(formatter.getName(), formatter);
        formatter = DefaultFormatters.getCallDetailsFormatter(callData, "\n");
        plainTextFormatters.put(formatter.getName(), formatter);

        // Comments
        formatter = DefaultFormatters.getCommentsFormatter(taskInfo.getComments());
        htmlFormatters.put(formatter.getName(), formatter);
        plainTextFormatters.put(formatter.getName(), formatter);

        // Worksheet
        formatter = DefaultFormatters.getWorksheetFormatter(taskInfo.getWorksheet(), HTML_LINE_SEPARATOR);
        htmlFormatters.put(formatter.getName(), formatter);
        formatter = DefaultFormatters.getWorksheetFormatter(taskInfo.getWorksheet(), "\n");
        plainTextFormatters.put(formatter.getName(), formatter);

        if (log.isDebugEnabled()) {
            log.debug("Prepare notification for dispositionID " + disp.dumpId() + " completed");
        }

        formatters.put(Formatters.PLAIN_TEXT_FORMATTER, plainTextFormatters);
        formatters.put(Formatters.HTML_FORMATTER, htmlFormatters);

        return formatters;
    }

    /**
     * Either flag is enough to queue the task; each sender then checks its own flag again and
     * returns early when it is clear.
     */
    private boolean isNotificationsAllowed(final PDDispositionFullValue disp) {
        return isEmailNotificationAllowed(disp) || isIMNotificationAllowed(disp);
    }

    private boolean isEmailNotificationAllowed(final PDDispositionFullValue disp) {
        // Disposition flag 16 enables e-mail notifications, and flag 17 enables IM notifications.
        return FlagsUtil.isSet(disp.getFlags(), 16);
    }

    private boolean isIMNotificationAllowed(final PDDispositionFullValue disp) {
        return FlagsUtil.isSet(disp.getFlags(), 17);
    }

    /**
     * Sends each configured e-mail in order. A missing template or attachment only skips that
     * e-mail and is recorded. Any other exception ends the loop, is logged, and leaves the
     * missing-data mark unchanged.
     */
    private void sendEmailNotifications(PDDispositionFullValue disp, Map<Formatters, Map<String, Formatter>> formatters,
            CRMRecordValue crmRecordValue, Map<Long, SecureValue> cavValues) {
        if (!isEmailNotificationAllowed(disp)) {
            if (log.isTraceEnabled()) {
                log.trace("No email notifications for disposition " + disp.dumpId());
            }
            return;
        }

        try {
            boolean someFileNotFound = false;
            for (final PDEmailValue email : disp.getPDEmails()) {
                if(!isRunning()) {
                    // The call-details formatter is included in the log so that the stopped call
                    // can be identified. Returning here skips markDispositionMissedData.
                    log.info("Stop sending email for disposition " + disp.dumpId() + " for call "
                            + formatters.get(Formatters.PLAIN_TEXT_FORMATTER).get(DefaultFormatters.Type.CALL_DETAILS.toString()));
                    return;
                }
                try {
                    sendEmailNotification(disp.getName(), email, formatters, crmRecordValue, cavValues, cavValueFormatter);
                } catch(FileNotFoundException e) {
                    log.error("Can't send e-mail notification for disposition " + disp + " email id = " + email.getId());
                    someFileNotFound = true;
                }
            }
            // Reached only when the loop finishes. It passes true when at least one e-mail failed
            // to load a file, and false otherwise.
            ccs.getConfigManager().markDispositionMissedData(disp.getId(), someFileNotFound);
        } catch (Exception e) {
            log.error("Can not send e-mail notifications for disposition " + disp.dumpId() + " for call "
                    + formatters.get(Formatters.PLAIN_TEXT_FORMATTER).get(DefaultFormatters.Type.CALL_DETAILS.toString()), e);
        }
    }

    /**
     * Sends one configured e-mail. It skips the e-mail, logging only, when there is no valid
     * recipient or the reply-to is missing or invalid. It returns quietly when a stop is seen. A
     * template or attachment load failure propagates as FileNotFoundException and aborts just this
     * e-mail.
     */
    private void sendEmailNotification(final String dispositionName, final PDEmailValue email, 
            final Map<Formatters, Map<String, Formatter>> formatters, final CRMRecordValue crmRecordValue, 
            final Map<Long, SecureValue> cavData, CAVFieldKeeper.CAVFieldFormatter cavFormatter) throws FileNotFoundException {
        final Collection<String> emailAddresses = getTo(email, crmRecordValue);
        if (emailAddresses.size() <= 0) {
            if (log.isDebugEnabled()) {
                log.debug("Email addresses is empty. Skip notification for emailID " + email.getId());
            }
        } else if (email.getReplyTo() != null && this.isValidEmailAddress(email.getReplyTo())) {
            if (log.isDebugEnabled()) {
                log.debug("Try to send e-mail notification for emailID " + email.getId());
            }

            Content contents = null;
            TemplateFormatter template = null;
            // Without an uploaded template, the body is a plain-text default template; with one,
            // the body is the cached uploaded template rendered as HTML.
            if (email.getTemplate() == null) {
                template = getDefaultTemplateFormatter(email.getFlags());
                String mimeType = MIME_TYPE_PLAIN_TEXT;
                contents = new Content(template.process(formatters.get(Formatters.PLAIN_TEXT_FORMATTER)).getBytes(), mimeType);
            } else {
                template = getTemplateFormatterFromCache(email.getTemplate());
                String mimeType = MIME_TYPE_HTML;
                contents = new Content(template.process(formatters.get(Formatters.HTML_FORMATTER)).getBytes(), mimeType);
            }
           
            if (log.isDebugEnabled()) {
                log.debug("Send notification for emailID " + email.getId());
            }

            Collection<Content> attachments = new ArrayList<Content>();
            for (final PDEmailUploadedFileValue attachment : email.getPDEmailAttachments()) {
                if(!isRunning()) {
                    return;
                }
                // Each attachment is loaded fully into memory, and its MIME type is guessed from
                // the stored display name by the default FileTypeMap.
                final Pair<String, byte[]> file = loadUploadedFile(attachment.getId());
                final byte[] attachmentData = file.second;
                final String mimeType = FileTypeMap.getDefaultFileTypeMap().getContentType(file.first);
                attachments.add(new Content(file.first, attachmentData, mimeType));
            }
            if(!isRunning()) {
                return;
            }
            // With flag 5 set, the configured subject is used; otherwise the disposition name is
            // the subject.
            final String subject = FlagsUtil.isSet(email.getFlags(), 5) ? email
                    .getSubject() : dispositionName;
            
            // Combines the call-variable finder, the call's values, the CRM record and the chosen
            // value formatter. It is used here only to fill placeholders in the sender prefix.
            CavValueGetter cavValueGetter = new CavValueGetter(cavFinder, cavData, crmRecordValue, cavFormatter);
            
            sendEmailNotification(subject, email.getReplyTo(), emailAddresses, makeFromAddress(email.getFromPrefix(), cavValueGetter),
                    contents, attachments);
            
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Email replyTo is empty or invalid. ReplyTo = " + email.getReplyTo()
                        + " Skip notification for emailID " + email.getId());
            }
        }
    }
    
    /**
     * Set once in the constructor and returned by makeFromAddress whenever a custom sender cannot
     * be built.
     */
    private InternetAddress defaultFromAddress;
    
    /**
     * The prefix, after placeholder substitution, becomes the display name and, followed by a dot,
     * the start of the local part. For example, "sales" gives display name "sales" and "sales."
     * before the suffix. A blank, over-long or invalid prefix, or an AddressException, falls back
     * to the default sender.
     */
    private final InternetAddress makeFromAddress(String fromPrefix, CavValueGetter cavValueGetter) {
        try {
            String prefix = "";
            if (!StrUtils.isBlank(fromPrefix)) {
                prefix = parseFromPrefix(fromPrefix, cavValueGetter);
            }

            String displayName;
            if (!StrUtils.isBlank(prefix)) {
                displayName = prefix;
                prefix += ".";
            } else {
                displayName = DEFAULT_FROM_DISPLAY_NAME;
            }

            // The limit applies to the prefix after the dot has been added, so the substituted
            // text itself may be at most 51 characters.
            int maxLenghtOfCustomText = 52;
            String fromEmailAddress = prefix + FROM_ADDRESS_SUFFIX;
            if (prefix.length() <= maxLenghtOfCustomText && NetUtils.isEMailValid(fromEmailAddress)) {
                return new InternetAddress(String.format(FROM_ADDRESS_TEMPLATE, displayName, prefix));
            } else {
                log.debug("\"From\" email address <" + fromEmailAddress + "> is not valid");
            }
        } catch (AddressException e) {
            log.debug(e);
        }
        return defaultFromAddress;
    }

    private String parseFromPrefix(String stringWithCav, CavValueGetter cavValueGetter) {
        String resultFromPrefix = stringWithCav;

        // Escapes every non-alphanumeric character so that the matched span can be used literally
        // as the regex given to replaceFirst. For example, "@a.b@" becomes "\@a\.b\@".
        Pattern escaper = Pattern.compile("([^a-zA-Z0-9])");

        /* Matching for @ and @ and escaping all special characters */
        Matcher m = Pattern.compile("@.*?@").matcher(stringWithCav);
        String callVariable = "";
        String replacementWithoutSpecialCharacters;

        while (m.find()) {
            callVariable = stringWithCav.substring(m.start(), m.end());
            replacementWithoutSpecialCharacters = formatCav(callVariable.substring(1, callVariable.length() - 1), cavValueGetter);

            // Doubles backslashes and escapes dollar signs because replaceFirst treats them as
            // escape and group-reference characters in the replacement text.
            replacementWithoutSpecialCharacters = replacementWithoutSpecialCharacters.replaceAll("\\\\", "\\\\\\\\")
                    .replaceAll("\\$", "\\\\\\$");
            resultFromPrefix = resultFromPrefix.replaceFirst(escaper.matcher(callVariable).replaceAll("\\\\$1"),
                    replacementWithoutSpecialCharacters);
        }
        return resultFromPrefix;
    }

    /**
     * Returns empty text for a blank name such as "@@" and for a null value, so the placeholder is
     * removed instead of becoming the text "null".
     */
    private String formatCav(String callVariable, CavValueGetter cavValueGetter) {
        if (StringUtils.isNotBlank(callVariable)) {
            String cavValue = cavValueGetter.getValue(callVariable);
            if (cavValue != null) {
                return cavValue;
            }
        }
        return "";
    }

    /**
     * Builds a multipart SMTP message with the body part first, followed by each attachment as a
     * base64 part. All recipients go in To. Any exception, including a bad address or a transport
     * failure, is logged as a warning and swallowed, so callers never learn whether the send
     * failed.
     */
    private void sendEmailNotification(final String subject, final String replyTo, final Collection<String> to,
            final InternetAddress from, final Content contents, final Collection<Content> attachments) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting sendEmailNotification - " + subject + ", replyTo=" + replyTo + ", emailAddresses="
                    + to);
        }
        try {
            final Session mailSession = MailUtil.getJavamailSession();
            final SMTPMessage msg = new SMTPMessage(mailSession);
            msg.setFrom(from);
            msg.setReplyTo(new Address[]{new InternetAddress(replyTo)});
            // The envelope sender is the SMTP return path, so delivery failures are reported to
            // the reply-to address and not to the display sender.
            msg.setEnvelopeFrom(replyTo);
            final Collection<InternetAddress> recipients = new ArrayList<InternetAddress>(to.size());
            for (final String adress : to) {
                recipients.add(new InternetAddress(adress));
            }
            msg.addRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[recipients.size()]));
            msg.setSubject(subject);
            msg.setHeader("X-Mailer", "Acme Virtual Contact Center");
            msg.setSentDate(new Date());
            final MimeMultipart parts = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setDataHandler(new DataHandler(new ByteArrayDataSource(contents.getData(), contents.getMimeType())));
            parts.addBodyPart(body);
            if (attachments.size() > 0) {
                for (final Content attachment : attachments) {
                    MimeBodyPart attachmentBody = new MimeBodyPart();
                    attachmentBody.setDisposition(Part.ATTACHMENT);
                    final ByteArrayDataSource source = new ByteArrayDataSource(attachment.getData(), attachment
                            .getMimeType());
                    source.setName(attachment.getName());
                    attachmentBody.setDataHandler(new DataHandler(source));
                    attachmentBody.setFileName(attachment.getName());
                    attachmentBody.addHeader("Content-Transfer-Encoding", "base64");

                    parts.addBodyPart(attachmentBody);
                }
            }
            msg.setContent(parts);

            Transport.send(msg);
        } catch (final Exception e) {
            log.warn("Error while sending email notification. Subject = " + subject, e);
        }
    }

    /**
     * A blank source yields an empty collection. The tokens are then validated, and invalid ones
     * are dropped with an info log.
     */
    private Collection<String> parseEmailAddresses(String source) {
        Collection<String> emailAddresses = new ArrayList<String>();
        if (!StrUtils.isBlank(source)) {
            Collections.addAll(emailAddresses, StringUtils.split(source, EMAIL_ADDRESSES_DELIMITERS));
        }
        return checkForValidEmailAddresses(emailAddresses);
    }

    /**
     * An address is accepted when it has at most 254 characters, is not blank and passes
     * NetUtils.isEMailValid.
     */
    private boolean isValidEmailAddress(final String emailAddress) {
        return (emailAddress.length() <= MAX_EMAIL_LENGTH && !StrUtils.isBlank(emailAddress) && NetUtils
                .isEMailValid(emailAddress));
    }

    private Collection<String> checkForValidEmailAddresses(Collection<String> source) {
        Collection<String> dest = new ArrayList<String>();

        for (final String emailAddress : source) {
            if (!isValidEmailAddress(emailAddress)) {
                log.info("Email adress " + emailAddress + " is invalid. Skip It.");
            } else {
                dest.add(emailAddress);
            }
        }
        return dest;
    }

    /**
     * Combines the manually entered list with addresses read from a CRM field of the current
     * record, keeping duplicates across both. The CRM part is skipped when the field id is null or
     * not positive, the field name is unknown, or there is no record.
     */
    private Collection<String> getTo(final PDEmailValue email, final CRMRecordValue crmRecordValue) {
        final Collection<String> to = new ArrayList<String>();
        if (email.getTo() != null) {
            if (log.isDebugEnabled()) {
                log.debug("Use manually entered list as TO");
            }
            final Collection<String> addresses = parseEmailAddresses(email.getTo());
            to.addAll(addresses);
        }
        if (email.getToCRMFieldId() != null && email.getToCRMFieldId() > 0) {
            if (log.isDebugEnabled()) {
                log.debug("Use data from CRM field " + email.getToCRMFieldId() + " as TO");
            }

            final String fieldName = ccs.getCRMManager().getCRMTable().getCRMStructureExt().getName(
                    email.getToCRMFieldId());
            if (fieldName != null) {
                if (crmRecordValue != null) {
                    final String crmFieldValue = crmRecordValue.getField(fieldName);
                    // The field value goes through display formatting before it is split, so the
                    // addresses are parsed from the same text a user would see.
                    final String formattedCrmFieldValue = formatContactField(fieldName, crmFieldValue);
                    final Collection<String> addresses = parseEmailAddresses(formattedCrmFieldValue);
                    to.addAll(addresses);
                }
            } else {
                log.info("CRM field with ID " + email.getToCRMFieldId() + " does not exist.");
            }
        }

        return to;
    }

    /**
     * The IM text is always rendered from the full default template with the plain-text
     * formatters, whatever e-mail templates are configured. It is sent to every user key on the
     * disposition.
     */
    private void sendIMNotifications(PDDispositionFullValue disp, Map<String, Formatter> formatters) {
        if (!isIMNotificationAllowed(disp)) {
            if (log.isTraceEnabled()) {
                log.trace("No IM notifications for disposition " + disp.getSystemResult());
            }
            return;
        }

        final UserKeyValue[] users = disp.getUserKeys();
        final String imNotification = fullDefaultTemplateFormatter.process(formatters);
        if (log.isDebugEnabled()) {
            log.debug("sendIMNotifications for " + disp.getSystemResult() + " to " + users.length + " user(s).");
        }
        ccs.sendIMNotification(disp.getName(), users, imNotification);
    }

    /**
     * Returns immediately after queuing; the work runs later on the executor thread. Nothing is
     * queued when neither notification flag is set, and a rejection after shutdown is caught and
     * logged.
     */
    @Override
    public void sendNotifications(final PDDispositionFullValue disp, final NotificationsManager.TaskInfo taskInfo) {
        try {
            if (!isNotificationsAllowed(disp)) {
                if (log.isTraceEnabled()) {
                    log.trace("No notifications for disposition " + disp.getSystemResult());
                }
                return;
            }

            executorService.execute(new SendNotificationsTask(disp, taskInfo));
        } catch (final Exception e) {
            log.error("Can't send notifications for partition " + partitionId, e);
        }
    }

    /**
     * Queued without checking the disposition flags, so a test e-mail is sent even when e-mail
     * notifications are disabled.
     */
    @Override
    public void sendTestEmailNotification(final String dispositionName, PDEmailValue email) {
        try {
            executorService.execute(new TestEmailNotificationTask(dispositionName, email));
        } catch (final Exception e) {
            log.error("Can't send Test Email Notification for partition " + partitionId, e);
        }
    }

    /**
     * A single worker thread runs notification tasks, formatter updates and test e-mails one at a
     * time in submission order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Snapshot of the CRM structure taken by the last updateFormatters; formatContactField reads
     * field types and restrictions from it.
     */
    private CRMStructureExt<CRMFieldInfo> contactFieldsInfo;
    
    /**
     * Builds the formatters once and shares them between IM and e-mail. IM goes first, and an
     * exception from either part is logged here.
     */
    private class SendNotificationsTask implements Runnable {

        private final PDDispositionFullValue disp;
        private final NotificationsManager.TaskInfo taskInfo;

        public SendNotificationsTask(final PDDispositionFullValue disp, final NotificationsManager.TaskInfo taskInfo) {
            this.disp = disp;
            this.taskInfo = taskInfo;
        }

        @Override
        public void run() {
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Send e-mail/IM notifications for cdrSession " + taskInfo.getSessionId());
                }
                final Map<Formatters, Map<String, Formatter>> formatters = prepareNotification(disp, taskInfo);
                sendIMNotifications(disp, formatters.get(Formatters.PLAIN_TEXT_FORMATTER));
                sendEmailNotifications(disp, formatters, taskInfo.getCrmRecord(), taskInfo.getCavValues());
            } catch (Exception e) {
                log.error("Can't send notifications for partition " + partitionId, e);
            }
        }

    }

    private class UpdateFormatters implements Runnable {

        @Override
        public void run() {
            updateFormatters();
        }

    }

    /**
     * On change or removal, evicts this partition's cache entry for the file so that the next use
     * reloads and reparses it. Add events are ignored. Locks are taken as this object, then the
     * map, the same order as in the other cache methods.
     */
    @Override
    public void notify(Action action, ConfigurationObjectTypes type, PDEmailUploadedFileFullValue newValue) {
        if (log.isDebugEnabled()) {
            log.debug("Notify EmailUploadedFile is changed. Action " + action + " Object type " + type + " new value "
                    + newValue);
        }

        if (action == Action.ON_CHANGED || action == Action.ON_REMOVED) {
            synchronized (this) {
                synchronized (TEMPLATE_FORMATTER_CACHE) {
                    final String uniqueId = buildTemplateId(newValue);
                    TEMPLATE_FORMATTER_CACHE.remove(uniqueId);
                }
            }
        }
    }

    /**
     * Sends one configured e-mail using a synthetic CRM record and test formatters. Every call
     * variable reads "_TEST_" and is left unformatted.
     */
    private class TestEmailNotificationTask implements Runnable {

        private final String dispositionName;
        private final PDEmailValue email;

        public TestEmailNotificationTask(final String dispositionName, final PDEmailValue email) {
            // This mutates the PDEmailValue passed in by the caller. It makes getTo use only the
            // manually entered list.
            email.setToCRMFieldId(null); // remove 'send to CRM' flag
            this.dispositionName = dispositionName;
            this.email = email;
        }

        @Override
        public void run() {
            try {
                final List<CRMFieldInfoLight> crmInfo = ccs.getCRMManager().getCRMTable()
                        .getCRMStructureExtLight();
                final CRMRecordValue crmRecordValue = Templates.getTestCRMRecordValue(crmInfo);

                Map<Formatters, Map<String, Formatter>> formatters = new HashMap<Formatters, Map<String, Formatter>>();
                formatters.put(Formatters.PLAIN_TEXT_FORMATTER,
                        Templates.getTestDefaultFormatters(dispositionName, crmInfo, crmRecordValue, "\n"));
                formatters.put(Formatters.HTML_FORMATTER,
                        Templates.getTestDefaultFormatters(dispositionName, crmInfo, crmRecordValue, HTML_LINE_SEPARATOR));

                // Passes the disposition name as given, so without flag 5 the test subject is that
                // name.
                sendEmailNotification(dispositionName, email, formatters, crmRecordValue, FakeCavValues.instance, testCavValueFormatter);
            } catch (Exception e) {
                log.error("Can not send test e-mail notifications for disposition " + dispositionName, e);
            }
        }

    }

    /**
     * Returns a new SecureValue holding "_TEST_" for any key, even though the map itself is empty,
     * so every call-variable lookup in a test e-mail succeeds.
     */
    private static class FakeCavValues extends HashMap<Long, SecureValue> {
        private static final FakeCavValues instance = new FakeCavValues();

        @Override
        public SecureValue get(Object key) {
            return SecureValue.create(false, "_TEST_");
        }
    }

    /**
     * These helpers are created in the constructor and reused for every send: the formatter for
     * real notifications, the pass-through formatter for tests, and the call-variable finder.
     */
    private final CavValueFormatter cavValueFormatter;
    private final TestCavValueFormatter testCavValueFormatter;
    private final CavFinderBasedOnObjectStorage cavFinder;

}
