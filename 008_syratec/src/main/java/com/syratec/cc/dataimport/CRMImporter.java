/*
 * Imports CSV rows into CRMRecordValue objects and reports each one to a Listener as processed or
 * failed. A Callback supplies the source reader, the column-to-CRM-field mapping, the field
 * definitions and the parse options. ImportTask builds the column setters and an ItemProcessor,
 * then runs the CSV import on either a background thread or the caller's thread. For each row, the
 * setters fill a record, and ItemProcessor formats each field from UI to DB form, runs the
 * validators in a fixed order and applies the per-field recovery mode. It then normalises phone
 * numbers and the call time before handing the record on. The listener finally gets completed,
 * cancelled or failed.
 */
package com.syratec.cc.dataimport;

import com.syratec.cc.datatype.common.formatter.DateFormatter;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.formatter.FormatterUtils;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidNumberException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberMinException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.csv.CSVException;
import com.syratec.csv.CSVImporter;
import com.syratec.csv.CSVInterruptedImportException;
import com.syratec.csv.SimpleCSVImportHandler;
import com.syratec.csv.interfaces.FieldValueSetter;
import com.syratec.csv.interfaces.ImportedItemProcessor;
import com.syratec.csv.interfaces.ItemCreator;
import com.syratec.db.CSVParser;
import com.syratec.helper.Validator;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class CRMImporter {

    private static final Logger LOG = new Logger(CRMImporter.class);

    /**
     * mysql VARCHAR(x) type allows to use maximum of x characters
     */
    private static final int MYSQL_MAX_FIELD_LENGTH = 255;

    /**
     * maximum total length of all fields of a record
     */
    private static final int MYSQL_MAX_ROW_LENGTH = 31250;

    /**
     * Names of the phone number fields; setters use it to pick the separator for joining values,
     * and the processor uses it to check that a phone number is present.
     */
    private static final Collection<String> NUMBER_FIELDS = Arrays.asList(CRMRecordValue.NUMBER_FIELDS);

    /**
     * Passed as the strictness flag to every CSVImporter.doImport call below.
     */
    private static final boolean IS_STRICT_CSV = false;

    private final Callback callback;
    private final Listener listener;
    private final ImportTask importTask;
    private final Thread thread;
    /**
     * Mapped CRM names that are not real CRM fields; createValidators and createFormatters treat
     * them specially, and they are null when the short constructor is used.
     */
    private final String dispositionAttrName;
    private final Set<String> dispositions;
    private final String callNowAttrName;
    private final String callTimeAttrName;
    private final TimeZone domainDefaultTimeZone;
    /**
     * Number format shared by phone digit filtering, data type validators and formatters.
     */
    private final PhoneUtils.NumberFormat nmf;

    public CRMImporter(String dispositionAttrName,
                       Set<String> dispositions,
                       Callback callback,
                       Listener listener,
                       TimeZone tz,
                       PhoneUtils.NumberFormat nf) {
        // With null call-now and call-time names, equals(null) never matches, so mappings to those
        // names fall through to normal CRM field handling.
        this(dispositionAttrName, dispositions, null, null, callback, listener, tz, nf);
    }


    public CRMImporter(String dispositionAttrName,
                       Set<String> dispositions,
                       String callNowAttrName,
                       String callTimeAttrName,
                       Callback callback,
                       Listener listener,
                       TimeZone tz,
                       PhoneUtils.NumberFormat nmf) {
        LOG.entering("<init>", dispositionAttrName, dispositions, callNowAttrName, callTimeAttrName, callback, listener);
        this.dispositionAttrName = dispositionAttrName;
        this.dispositions = dispositions;
        this.callNowAttrName = callNowAttrName;
        this.callTimeAttrName = callTimeAttrName;
        this.callback = callback;
        this.listener = listener;
        this.domainDefaultTimeZone = tz;
        this.nmf = nmf;

        // The task is built once and shared by start, which runs it on the low-priority thread,
        // and startAndWait, which runs it directly.
        importTask = new ImportTask();
        thread = new Thread(importTask);
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    public void start() {
        LOG.entering("start");
        thread.start();
    }

    /**
     * Runs the import on the calling thread and returns only after a listener outcome has been
     * reported.
     */
    public void startAndWait() {
        LOG.entering("startAndWait");
        importTask.run();
    }

    /**
     * Sets the interrupt flag of the worker thread; ItemProcessor checks that flag before each
     * record and turns it into CSVInterruptedImportException, which ImportTask reports as
     * cancelled.
     */
    public void cancel() {
        LOG.entering("cancel");
        thread.interrupt();
    }

    /**
     * return array of custom setters that depends on importing CSV types
     */
    private static CRMRecordFieldSetter[] createSetters(Collection<? extends MappingItem> mapping) {
        LOG.entering("createSetters", mapping);
        Collection<CRMRecordFieldSetter> settersCollection = new ArrayList<CRMRecordFieldSetter>();
        for (MappingItem mappingItem : mapping) {
            // Mapping items with no source column produce no setter, so their CRM fields are never
            // filled from the CSV.
            if (mappingItem.getSourceField() == SourceField.NULL_SOURCE_FIELD) {
                continue;
            }
            settersCollection.add(new CRMRecordFieldSetter(mappingItem.getSourceField().getName(), mappingItem.getCrmFieldName()));
        }
        return settersCollection.toArray(new CRMRecordFieldSetter[settersCollection.size()]);
    }

    /**
     * return list of cols that depends on importing CSV types
     */
    private static List<String> createCSVCols(Collection<? extends MappingItem> mapping) {
        LOG.entering("createCSVCols", mapping);
        List<SourceField> sourceFields = new ArrayList<SourceField>();
        for (MappingItem mappingItem : mapping) {
            // Only mapped columns count; unmapped positions stay null in the result and are
            // ignored by the import.
            if (mappingItem.getSourceField() != SourceField.NULL_SOURCE_FIELD) {
                sourceFields.add(mappingItem.getSourceField());
            }
        }
        if (sourceFields.size() == 0) {
            return Collections.emptyList();
        }
        // Sorting ascending by index puts the largest index last, so that entry gives the array
        // size.
        Collections.sort(sourceFields, new Comparator<SourceField>() {
            @Override
            public int compare(SourceField o1, SourceField o2) {
                int index1 = o1.getIndex();
                int index2 = o2.getIndex();
                return index1 - index2;
            }
        });
        int maxIndex = sourceFields.get(sourceFields.size() - 1).getIndex();

        LOG.trace("going to create array String[" + maxIndex + "]");
        // Indexes are 1-based: columns at indexes 1 and 3 give an array of size 3 holding [name1,
        // null, name3].
        String[] result = new String[maxIndex];
        for (SourceField sourceField : sourceFields) {
            result[sourceField.getIndex() - 1] = sourceField.getName();
        }
        LOG.exiting("createCSVCols", Arrays.toString(result));
        return Arrays.asList(result);
    }

    /**
     * Runs one full import and ends by reporting the outcome to the listener; the reader is closed
     * in every case.
     */
    private final class ImportTask implements Runnable {

        public void run() {
            LOG.entering("start ImportTask");

            BufferedReader in = null;
            try {
                in = new BufferedReader(callback.getSourceReader());
                // Setters, item creator and processor are built fresh on each run, so every run
                // starts with a processed-item count of zero.
                CRMRecordFieldSetter[] setters = createSetters(callback.getMapping());
                ItemCreator<CRMRecordValue> itemCreator = new CRMRecordValueCreator();
                ImportedItemProcessor<CRMRecordValue> itemProcessor = new ItemProcessor(callback.areEmptyNumbersAllowed());
                SimpleCSVImportHandler<CRMRecordValue> importHandler = new SimpleCSVImportHandler<CRMRecordValue>(in,
                        setters, itemCreator, itemProcessor);
                CSVParser parser = new CSVParser(callback.getLineMode());
                parser.setDelim(callback.getDelimiter());
                LOG.debug("going to start importing");
                // With lines to skip, column names come from the mapping's indexes. Otherwise, a
                // header row supplies them, or the mapping supplies them when there is no header.
                if (callback.linesToSkip() > 0) {
                    CSVImporter.doImport(importHandler, parser, createCSVCols(callback.getMapping()), callback.linesToSkip(), IS_STRICT_CSV);
                } else {
                    if (callback.hasHeader()) {
                        CSVImporter.doImport(importHandler, parser, IS_STRICT_CSV);
                    } else {
                        CSVImporter.doImport(importHandler, parser, createCSVCols(callback.getMapping()), IS_STRICT_CSV);
                    }
                }
                LOG.debug("importing has been completed");
                listener.completed();
            } catch (FileNotFoundException e) {
                LOG.error("file access failure", e);
                listener.failed(e);
            } catch (CSVInterruptedImportException e) {
                LOG.debug("import is interrupted", e);
                listener.cancelled();
            } catch (Throwable e) {
                LOG.error("error while importing numberss", e);
                listener.failed(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LOG.error("failure while closing buffer reader", e);
                    }
                }
            }
        }
    }

    private static final class CRMRecordValueCreator implements ItemCreator<CRMRecordValue> {
        public CRMRecordValue createItem() {
            return new CRMRecordValue();
        }
    }

    /**
     * The purpose of this class is to prepare objects of CRMRecordValue filling per CSV parsing iteration
     */
    private static final class CRMRecordFieldSetter implements FieldValueSetter<CRMRecordValue> {
        private final String sourceFieldName;
        private final String crmFieldName;
        private final String concatenationSeparator;

        CRMRecordFieldSetter(String sourceFieldName, String crmFieldName) {
            this.sourceFieldName = sourceFieldName;
            this.crmFieldName = crmFieldName;
            // When several CSV columns map to one CRM field, number parts are joined directly and
            // other fields with a space. For example, "555" and "1234" give "5551234", while
            // "John" and "Smith" give "John Smith".
            this.concatenationSeparator = NUMBER_FIELDS.contains(crmFieldName) ? "" : " ";
        }

        /**
         * returns the name of the source CSV field
         */
        public String getCSVCaption() {
            return sourceFieldName;
        }

        public void setFieldValue(CRMRecordValue item, String value) {
            // After trimming, empty values are dropped, so a blank column never overwrites or
            // extends a value set by another column.
            value = StrUtils.trimNBSP(value);
            if (!StrUtils.isEmpty(value)) {
                String curValue = item.getField(crmFieldName);
                item.setField(crmFieldName, StrUtils.isEmpty(curValue) ? value : curValue + concatenationSeparator + value);
            }
        }
    }

    /**
     * The purpose of this class is to prepare records of CRMRecordValue before save
     */
    @VisibleForTesting
    final class ItemProcessor implements ImportedItemProcessor<CRMRecordValue> {
        /**
         * Built once per import from the mapping; creation order is kept because
         * processImportedItem runs them in sequence.
         */
        private final Collection<CrmValidator> validators;
        private final Map<String, Formatter<?>> formatters;
        /**
         * One-based position of the current record among processed items; it is reported as the
         * line number in every listener call and exception.
         */
        private int processedItemsCount = 0;

        ItemProcessor(boolean allowEmptyNumbers) {
            this.formatters = createFormatters();
            this.validators = createValidators(allowEmptyNumbers);
        }

        public void processImportedItem(CRMRecordValue record) throws CSVException {
            processedItemsCount++;
            // The unmodified copy is what recordFailed receives, so failures report the values as
            // read rather than half-formatted ones.
            CRMRecordValue rawRecord = (CRMRecordValue) record.clone();
            if (thread.isInterrupted()) {
                throw new CSVInterruptedImportException();
            }
            List<CRMRecordValidateException> recoveredFailures = new ArrayList<CRMRecordValidateException>();
            // Converts each formatted field from UI to DB form. HashMap order means fields are
            // visited in no fixed order, and a REPORT_AS_ERROR failure stops at the first failing
            // field met.
            formatting:
            for (Map.Entry<String, Formatter<?>> entry : formatters.entrySet()) {
                String fieldName = entry.getKey();
                Formatter<?> formatter = entry.getValue();
                String uiFormattedValue = null;
                try {
                    uiFormattedValue = record.getField(fieldName);
                    // Absent fields are skipped, so optional columns never cause format errors.
                    if (uiFormattedValue == null) {
                        continue formatting;
                    }
                    String dbFormattedValue = FormatterUtils.convertFromUIToDB(formatter, uiFormattedValue);
                    // A conversion that yields null or an empty string removes the field instead
                    // of storing an empty value.
                    if (dbFormattedValue == null || dbFormattedValue.length() == 0) {
                        record.getAttributes().remove(fieldName);
                        continue formatting;
                    }
                    record.setField(fieldName, dbFormattedValue);
                } catch (ValidateException ve) {
                    LOG.debug("Couldn't format value (" + uiFormattedValue + ") failure: " + ve);
                    DataTypeException e = new DataTypeException(processedItemsCount, fieldName, ve);
                    DataTypeErrorProcessing recoverMode = callback.getDataTypeErrorProcessing(fieldName);
                    // The recovery mode is chosen per field. REPORT_AS_ERROR rejects the whole
                    // record, while TREAT_AS_BLANK drops only this field and keeps going.
                    switch (recoverMode) {
                        case REPORT_AS_ERROR:
                            LOG.debug("unrecoverable formatting failure: " + ve);
                            listener.recordFailed(rawRecord, processedItemsCount, e);
                            return;
                        case TREAT_AS_BLANK:
                            LOG.debug("recoverable formatting failure: " + ve);
                            record.getAttributes().remove(fieldName);
                            recoveredFailures.add(e);
                            break;
                        default:
                            throw new IllegalArgumentException("unexpected recoverMode: " + recoverMode);
                    }
                }
            }
            // Validators run in the order createValidators adds them. Data type failures follow
            // the field's recovery mode, and all other validation failures reject the record at
            // once.
            validation:
            for (CrmValidator validator : validators) {
                try {
                    validator.validate(processedItemsCount, record);
                } catch (DataTypeException e) {
                    DataTypeErrorProcessing recoverMode = callback.getDataTypeErrorProcessing(e.getFieldName());
                    switch (recoverMode) {
                        case REPORT_AS_ERROR:
                            LOG.debug("validation failure: " + e);
                            listener.recordFailed(rawRecord, processedItemsCount, e);
                            return;
                        case TREAT_AS_BLANK:
                            LOG.debug("recoverable validation failure: " + e);
                            record.getAttributes().remove(e.getFieldName());
                            recoveredFailures.add(e);
                            break;
                        default:
                            throw new IllegalArgumentException("unexpected recoverMode: " + recoverMode);
                    }
                } catch (CRMRecordValidateException e) {
                    LOG.debug("validation failure: " + e);
                    listener.recordFailed(rawRecord, processedItemsCount, e);
                    return;
                }
            }
            try {
                // This runs only when some field was dropped, because dropping may have emptied
                // the record or removed its only phone number after the earlier validators had
                // already passed it.
                if (!recoveredFailures.isEmpty()) {
                    if (record.getFields().isEmpty()) {
                        // Reports the first recovered failure as the cause, since it belongs to a
                        // field that was removed.
                        throw new NoValidFieldsException(processedItemsCount, recoveredFailures.iterator().next());
                    }
                    if (!callback.areEmptyNumbersAllowed()) {
                        boolean recordHasPhoneNumber = false;
                        for (String numberField : CRMRecordValue.NUMBER_FIELDS) {
                            if (record.getField(numberField) != null) {
                                recordHasPhoneNumber = true;
                                break;
                            }
                        }
                        if (!recordHasPhoneNumber) {
                            throw new NoValidPhoneNumberException(processedItemsCount);
                        }
                    }
                }
            } catch (CRMRecordValidateException e) {
                listener.recordFailed(rawRecord, processedItemsCount, e);
                return;
            }
            // Normalisation happens after validation, so the validators see the values as
            // formatted rather than as filtered.
            correctPhoneNumbers(record);
            correctCallTime(record);
            listener.recordProcessed(record, processedItemsCount);
            LOG.trace("line " + processedItemsCount + "; imported value: " + record);
        }

        private void correctPhoneNumbers(CRMRecordValue record) {
            for (String numberField : CRMRecordValue.NUMBER_FIELDS) {
                String number = record.getField(numberField);
                if (number != null) {
                    // keep only the digits of the imported number according to the number format
                    record.setField(numberField, PhoneUtils.Dnis.filterDigits(number, nmf));
                }
            }
        }

        private void correctCallTime(CRMRecordValue record) {
            if (callTimeAttrName != null) {
                String callTime = record.getField(callTimeAttrName);
                // A blank call time becomes "-1". Because this runs after CallTimeValidator, the
                // negative marker is not rejected by that validator's non-negative rule.
                if (callTime != null && StrUtils.isBlank(callTime)) {
                    record.setField(callTimeAttrName, "-1");
                }
            }
        }

        private Collection<CrmValidator> createValidators(boolean allowEmptyNumbers) {
            // Note: order is important: validation is performed sequentially. Any ambiguities will be resolved in current order.
            Collection<CrmValidator> validators = new ArrayList<CrmValidator>();
            // Record-level checks come first: emptiness, then a required phone number, then total
            // length, then per-field length, before any per-field validators.
            validators.add(new CRMRecordIsEmptyValidator());
            if (!allowEmptyNumbers) {
                validators.add(new MissedPhoneNumberValidator());
            }
            validators.add(new CRMDataLengthValidator());
            validators.add(new CRMFieldLengthValidator());
            // Adds one validator per mapped item, so two mappings to the same CRM field add its
            // validator twice.
            for (MappingItem mappingItem : callback.getMapping()) {
                if (mappingItem.getSourceField() == SourceField.NULL_SOURCE_FIELD) {
                    continue;
                }
                if (mappingItem.getCrmFieldName().equals(dispositionAttrName)) {
                    // crm field 'disposition' does not exist, it needs specific validation
                    validators.add(new InvalidDispositionValidator(dispositionAttrName, dispositions));
                } else if (mappingItem.getCrmFieldName().equals(callNowAttrName)) {
                    // crm field 'callNow' does not exist, it is not validated
                } else if (mappingItem.getCrmFieldName().equals(callTimeAttrName)) {
                    // crm field 'callTime' does not exist, it needs specific validation
                    validators.add(new CallTimeValidator(callTimeAttrName));
                } else {
                    // Only real CRM fields reach this branch; a mapping to an unknown field is
                    // logged and left unvalidated instead of failing the import.
                    CRMFieldInfoLight crmField = callback.getCrmField(mappingItem.getCrmFieldName());
                    if (crmField == null) {
                        LOG.warn("can't create a validator for CRM field - field doesn't exist: [" + mappingItem.getCrmFieldName() + "]");
                        continue;
                    }
                    LOG.debug("adding validator for crm field: " + crmField);
                    CRMFieldDataType dataType = crmField.getDataType();
                    validators.add(new DataTypeValidator(crmField.getName(),
                            ValidatorFactory.create(dataType, crmField.getRestrictions(), nmf)));
                }
            }
            return validators;
        }

        /**
         * Builds one formatter per real mapped CRM field, keyed by field name. The disposition,
         * call-now and call-time names are left unformatted, and a later mapping to the same field
         * replaces the earlier entry.
         */
        private Map<String, Formatter<?>> createFormatters() {
            Map<String, Formatter<?>> formatters = new HashMap<String, Formatter<?>>();
            for (MappingItem mappingItem : callback.getMapping()) {
                if (mappingItem.getSourceField() == SourceField.NULL_SOURCE_FIELD) {
                    continue;
                }
                if (mappingItem.getCrmFieldName().equals(dispositionAttrName)) {
                    // crm field 'disposition' does not exist
                } else if (mappingItem.getCrmFieldName().equals(callNowAttrName)) {
                    // crm field 'callNow' does not exist
                } else if (mappingItem.getCrmFieldName().equals(callTimeAttrName)) {
                    // crm field 'callTime' does not exist
                } else {
                    CRMFieldInfoLight crmField = callback.getCrmField(mappingItem.getCrmFieldName());
                    if (crmField == null) {
                        LOG.warn("can't create a formatter for CRM field - field doesn't exist: [" + mappingItem.getCrmFieldName() + "]");
                        continue;
                    }
                    LOG.debug("create formatter for crm field: " + crmField);
                    CRMFieldDataType dataType = crmField.getDataType();
                    // TIME fields use a date format built from the field's restrictions and set to
                    // the domain time zone, so parsed times are read in that zone and not in the
                    // JVM default.
                    if (dataType == CRMFieldDataType.TIME) {
                        String format = FormatterFactory.getTimeFormat(crmField.getRestrictions());
                        DateFormat ft = new SimpleDateFormat(format);
                        ft.setTimeZone(domainDefaultTimeZone);
                        formatters.put(crmField.getName(), DateFormatter.getTimeFormatterCSV(ft,
                                domainDefaultTimeZone));
                    } else {
                        formatters.put(crmField.getName(), FormatterFactory.create(dataType, crmField.getRestrictions(),
                                domainDefaultTimeZone, null, nmf));
                    }
                }

            }
            return formatters;
        }

    }

    /**
     * Supplies the import source, mapping and options; ImportTask and ItemProcessor query it for
     * each run.
     */
    public interface Callback {

        /**
         * Opened once per run; ImportTask wraps it in a buffered reader and closes that in its
         * finally block.
         */
        Reader getSourceReader() throws IOException;

        Collection<? extends MappingItem> getMapping();

        CRMFieldInfoLight getCrmField(String crmFieldName);

        String getDelimiter();

        boolean hasHeader();

        /**
         * A value above zero makes the mapping define the columns and overrides hasHeader.
         */
        int linesToSkip();

        boolean areEmptyNumbersAllowed();

        /**
         * Must return REPORT_AS_ERROR or TREAT_AS_BLANK; any other value makes processImportedItem
         * throw IllegalArgumentException.
         */
        DataTypeErrorProcessing getDataTypeErrorProcessing(String fieldName);

        CSVParser.LineMode getLineMode();
    }

    /**
     * Receives per-record results, then one final outcome from ImportTask.
     */
    public interface Listener {

        /**
         * Called with the formatted, validated and normalised record; lineNumber is the one-based
         * processed-item count.
         */
        void recordProcessed(CRMRecordValue record, int lineNumber) throws CSVException;

        /**
         * Gets the record as it was before formatting, plus the reason it was rejected.
         */
        void recordFailed(CRMRecordValue rawRecord, int lineNumber, CRMRecordValidateException e) throws CSVException;

        void completed();

        void cancelled();

        void failed(Throwable e);
    }

    private interface CrmValidator {
        void validate(int lineNumber, CRMRecordValue record) throws CRMRecordValidateException;
    }

    /**
     * A row whose values were all blank has no fields, because the setters skip empty values.
     */
    private static final class CRMRecordIsEmptyValidator implements CrmValidator {
        public void validate(int lineNumber, CRMRecordValue record) throws EmptyRecordException {
            if (record.getFields().isEmpty()) {
                throw new EmptyRecordException(lineNumber);
            }
        }
    }

    /**
     * Passes as soon as any phone number field is present, so one number per record is enough.
     */
    private static final class MissedPhoneNumberValidator implements CrmValidator {
        public void validate(int lineNumber, CRMRecordValue record) throws MissedPhoneNumberException {
            for (String numberField : CRMRecordValue.NUMBER_FIELDS) {
                if (record.getField(numberField) != null) {
                    return;
                }
            }
            throw new MissedPhoneNumberException(lineNumber);
        }
    }

    private static final class InvalidDispositionValidator implements CrmValidator {
        private final String dispositionAttrName;
        private final Set<String> dispositions;

        InvalidDispositionValidator(String dispositionAttrName, Set<String> dispositions) {
            this.dispositionAttrName = dispositionAttrName;
            this.dispositions = dispositions;
        }

        public void validate(int lineNumber, CRMRecordValue record) throws InvalidDispositionException {
            String disposition = record.getField(dispositionAttrName);
            // A record with no disposition passes; a value that is present must be in the
            // configured set.
            if (disposition != null && !dispositions.contains(disposition)) {
                throw new InvalidDispositionException(lineNumber, disposition);
            }
        }

    }

    private static final class CRMDataLengthValidator implements CrmValidator {
        public void validate(int lineNumber, CRMRecordValue record) throws CRMDataLengthException {
            // The total of all field lengths is checked against the row limit. For example, 31251
            // characters in total fails even if every field is short.
            long crmDataLength = record.getFieldsTotalLength();
            if (crmDataLength > MYSQL_MAX_ROW_LENGTH) {
                throw new CRMDataLengthException(lineNumber, crmDataLength, MYSQL_MAX_ROW_LENGTH);
            }
        }
    }

    private static final class CRMFieldLengthValidator implements CrmValidator {
        public void validate(int lineNumber, CRMRecordValue record) throws CRMDataLengthException {
            // Values are cast to String. A 256-character value exceeds the 255 limit, and the
            // first such field reported is the one that rejects the record.
            for (Object field : record.getAttributes().values()) {
                if (field != null && ((String) field).length() > MYSQL_MAX_FIELD_LENGTH) {
                    throw new CRMDataLengthException(lineNumber, ((String) field).length(), MYSQL_MAX_FIELD_LENGTH);
                }
            }
        }
    }

    /**
     * Wraps a ValidateException with the field name, which lets the processor look up that field's
     * recovery mode.
     */
    private static final class DataTypeValidator implements CrmValidator {
        private final String fieldName;
        private final Validator<String, ValidateException> validator;

        DataTypeValidator(String fieldName, Validator<String, ValidateException> validator) {
            this.fieldName = fieldName;
            this.validator = validator;
        }

        public void validate(int lineNumber, CRMRecordValue record) throws DataTypeException {
            try {
                validator.validate(record.getField(fieldName));
            } catch (ValidateException e) {
                throw new DataTypeException(lineNumber, fieldName, e);
            }
        }
    }

    private static final class CallTimeValidator implements CrmValidator {
        private final String fieldName;

        public CallTimeValidator(String fieldName) {
            this.fieldName = fieldName;
        }

        /**
         * An absent call time passes, and "30" passes. "-5" fails with NumberMinException, and
         * "abc" fails with InvalidNumberException; both are wrapped for the field's recovery mode.
         */
        public void validate(int lineNumber, CRMRecordValue record) throws DataTypeException {
            String callTimeStr = record.getField(fieldName);
            if (callTimeStr == null) {
                return;
            }

            try {
                Long callTimeValue = Long.parseLong(callTimeStr);
                if (callTimeValue < 0L) {
                    // This exception is not a NumberFormatException, so the catch below does not
                    // intercept it and it reaches the caller unchanged.
                    throw new DataTypeException(lineNumber, fieldName, new NumberMinException(0d, callTimeValue));
                }
            } catch (NumberFormatException ex) {
                throw new DataTypeException(lineNumber, fieldName, new InvalidNumberException(callTimeStr));
            }
        }
    }

}
