package com.syratec.cc.utils;

import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.interfaces.AnswerCriteriaValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.FieldViewType;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class WorksheetConverter {
    /**
     * Tracing goes through com.syratec.util.Logger, not SLF4J, so the prefix adapters do not apply
     * here.
     */
    private static final Logger LOG = new Logger(WorksheetConverter.class);

    private WorksheetConverter() {
        // prevent instantiation
    }

    // Old answer criteria dates look like "Mon Jul 30 00:00:00 EDT 2006"
    private static final DateFormat OLD_ANSWER_CRITERIA_DATE_FORMAT = new SimpleDateFormat("E MMM dd hh:mm:ss Z yyyy", Locale.ENGLISH);
    

    /**
     * Converts the entire worksheet to the latest version if the worksheet object model changes.
     * Look at {@link #convertQuestionToLatestVersion} for changes on each version.
     *                
     * @param wSheet the worksheet questions
     * @return true if the worksheet was modified, false otherwise
     */
    public static boolean convertWorksheetToLatestVersion(List<PDQuestionValue> wSheet) {
        boolean bQuestionUpdated = false;
        for (PDQuestionValue q : wSheet) {
            // The non-short-circuit |= makes every question convert even after one has already
            // reported a change.
            bQuestionUpdated |= convertQuestionToLatestVersion(q);
        }
        return bQuestionUpdated;
    }

    /**
     * Converts a question to the latest version if the worksheet object model changes.
     * 
     * Changes:
     * version = 1:
     *     Changed from checkbox to combobox with "Yes"/"No" values in comboBoxValues.
     *     
     * version = 2:
     *     Replaced type by the dataType and viewType instance fields.
     *     Also added field restrictions for some data types.
     *                
     * @param q the question
     * @return true if the question was modified, false otherwise
     */
    public static boolean convertQuestionToLatestVersion(PDQuestionValue q) {
        LOG.entering("convertQuestionToLatestVersion", new Object[] {q});

        // An absent options map or an absent "version" key both count as version 0, so every step
        // from 1 upward runs.
        Integer oldVersion = q.getOptions() != null ? (Integer) q.getOptions().get("version") : null;
        int podOldVersion = oldVersion != null ? oldVersion : 0;
        boolean bUpdated = false;
        // Steps run in order from the stored version to 2; a question already at 2 runs none and
        // reports no change.
        for (int version = podOldVersion + 1; version <= 2; version++) {
            bUpdated |= updateQuestion(q, version);
        }
        LOG.exiting("convertQuestionToLatestVersion", q);
        return bUpdated;
    }

    /**
     * @param q the question
     * @param version the version to convert to
     * @return true if the question was modified, false otherwise
     */
    private static boolean updateQuestion(PDQuestionValue q, int version) {

        boolean bUpdated = false;
        switch (version) {
            case 0: {
                // Do nothing if there is no version
                break;
            } // case 0
            case 1: {
                // Version 1 only touches check boxes (type 2); other types pass through unchanged
                // and get no "version" entry at this step.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("converting " + q.getName() + " to version " + version);
                }
                // Older versions did not have "version": 1 in options.
                int type = q.getType();
                // Check box becomes combobox here, so the version 2 step that follows takes the
                // combobox branch for this question.
                if (type == 2) {
                    q.setType(3); // Change type to combobox

                    final String YES_ANSWER = "Yes";
                    final String NO_ANSWER = "No";

                    // Add combobox values replacing the old check box values
                    String answers[] = new String[] { YES_ANSWER, NO_ANSWER };
                    HashMap<String, Object> options = q.getOptions();
                    if (options == null) {
                        options = new HashMap<String, Object>();
                        q.setOptions(options);
                    }
                    options.put("comboBoxValues", Arrays.asList(answers));

                    // Replace old answerCriteria with the correct values
                    // Old true/false values map to "Yes"/"No"
                    Collection<AnswerCriteriaValue> criteria = q.getAnswerCriteria();
                    if (criteria != null) {
                        Collection<AnswerCriteriaValue> newCriteria = new ArrayList<AnswerCriteriaValue>();
                        for (AnswerCriteriaValue acv : criteria) {
                            // Criteria holding a value other than a Boolean are logged and
                            // dropped, because only the newly built list is kept.
                            if (Boolean.FALSE.equals(acv.valueToCheck)) {
                                // The criterion is built with the old type 2, not the new combobox
                                // type 3.
                                newCriteria.add(new AnswerCriteriaValue(type, NO_ANSWER, acv.questionToJumpTo));
                            } else if (Boolean.TRUE.equals(acv.valueToCheck)) {
                                newCriteria.add(new AnswerCriteriaValue(type, YES_ANSWER, acv.questionToJumpTo));
                            } else {
                                LOG.warn("Unknown AnswerCriteriaValue.valueToCheck in old version of worksheet question "
                                        + q.getName()
                                        + ": " + acv.valueToCheck);
                            }
                        }
                        q.setAnswerCriteria(newCriteria);
                    }
                    // The version is written only when a conversion happened; otherwise version 2
                    // records it in the same run.
                    options.put("version", version);
                    bUpdated = true;
                }

                break;
            } // case 1
            case 2: {
                Byte dataType = null;
                Byte viewType = null;

                int type = q.getType();
                // An options map is always present afterwards, since version 2 writes the version
                // key into it at the end.
                HashMap<String, Object> options = q.getOptions();
                if (options == null) {
                    options = new HashMap<String, Object>();
                    q.setOptions(options);
                }

                Collection<AnswerCriteriaValue> answerCriteria = q.getAnswerCriteria();
                // Restrictions are collected first and only added to the question after the type
                // switch finishes.
                Collection<CRMFieldRestrictionValue> restrictions = new ArrayList<CRMFieldRestrictionValue>();

                switch (type) {
                    case 0: { // Single-Line Plain Text Variable
                        dataType = CRMFieldDataType.STRING.getId();
                        viewType = FieldViewType.SINGLE_LINE.getDbId();

                        // In the old version, the max length was integer value of an option in
                        // options
                        // So need to generate this restriction if the option is set
                        Integer textFieldLen = (Integer) options.get("textFieldLength");
                        // Only set when the old option exists; otherwise no MAX restriction is
                        // added and the length is left open.
                        if (textFieldLen != null) {
                            CRMFieldRestrictionValue r = CRMFieldRestrictionValue.unsafeCreate(null,
                                    CRMFieldRestrictionType.MAX, textFieldLen.toString());
                            restrictions.add(r);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("generated restriction: " + r);
                            }
                        }
                        break;
                    }
                    case 1: { // Multi-Line Plain Text Variable
                        dataType = CRMFieldDataType.STRING.getId();
                        viewType = FieldViewType.MULTI_LINE.getDbId();
                        break;
                    }
                    case 2: { // Check Box
                        List<String> checkBoxNames = (List<String>) options.get("checkBoxNames");
                        // With no names, dataType stays null, so the type fields and criteria are
                        // left alone but the version is still bumped.
                        if (checkBoxNames != null && !checkBoxNames.isEmpty()) {
                            dataType = CRMFieldDataType.STRING.getId();
                            viewType = FieldViewType.BUTTONS.getDbId();

                            // Generate the field restrictions from checkboxes
                            
                            int i = 0;
                            // Each restriction value is "index\label", so for labels "A","B" you
                            // get "0\A" and "1\B"; the index follows list order.
                            for (String checkBoxName : checkBoxNames) {
								// Check box names are truncated to 245 characters.
								if (checkBoxName.length() > 245)
									checkBoxName = checkBoxName.substring(0, 245);

								// A backslash separates index from label in the restriction value,
								// so one inside a label is replaced with a slash.
								if (checkBoxName.contains("\\"))
								{
									LOG.warn("Check box name for question id="
											+ q.getId()
											+ " contains backslash which is illegal in 8.0: "
											+ checkBoxName);
									LOG.warn("All backslashes will be replaced with slashes.");
									checkBoxName = checkBoxName.replace('\\', '/');
								}
								
                                CRMFieldRestrictionValue r = CRMFieldRestrictionValue.unsafeCreate(null,
                                        CRMFieldRestrictionType.MULTISET,
                                        String.valueOf(i) + '\\' + checkBoxName);
                                restrictions.add(r);
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("generated restriction: " + r);
                                }
                                i++;
                            }

                            // Change the answer criteria to match the new restriction indices
                            // Old cams had the answer criteria match on checkbox label, new on the index

                            if (answerCriteria != null) {
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("Answer criteria for question id=" + q.getId() + ": "
                                            + answerCriteria);
                                }

                                for (AnswerCriteriaValue acv : answerCriteria) {
                                    // The match uses the original, untruncated and unaltered
                                    // label, so the index is found even when the stored label was
                                    // shortened.
                                    int index = checkBoxNames.indexOf(acv.valueToCheck);
                                    // An unmatched criterion keeps its label value and is only
                                    // logged, not removed.
                                    if (index != -1) {
                                        acv.valueToCheck = String.valueOf(index);
                                    } else {
                                        LOG.warn("Could not convert AnswerCriteriaValue to new version: " + acv);
                                    }
                                }

                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("Updated answer criteria for question id=" + q.getId() + ": "
                                            + answerCriteria);
                                }
                            }
                        }

                        break;
                    } // case check box
                    case 3: { // Combobox
                        List<String> comboBoxValues = (List<String>) options.get("comboBoxValues");
                        if (comboBoxValues != null && !comboBoxValues.isEmpty()) {
                            dataType = CRMFieldDataType.STRING.getId();
                            viewType = FieldViewType.COMBOBOX.getDbId();
                            
                            // Generate the field restrictions from combobox values
                            
                            int i = 0;
                            // Combobox values are encoded the same way as check box names but as a
                            // SET restriction, allowing one choice.
                            for (String comboBoxValue : comboBoxValues) {
								// Combo box item labels are truncated to 245 characters.
								if (comboBoxValue.length() > 245)
									comboBoxValue = comboBoxValue.substring(0, 245);

								if (comboBoxValue.contains("\\"))
								{
									LOG.warn("Combo box item for question id="
											+ q.getId()
											+ " contains backslash which is illegal in 8.0: "
											+ comboBoxValue);
									LOG.warn("All backslashes will be replaced with slashes.");
									comboBoxValue = comboBoxValue.replace('\\', '/');
								}

                                CRMFieldRestrictionValue r = CRMFieldRestrictionValue.unsafeCreate(null,
                                        CRMFieldRestrictionType.SET, String.valueOf(i) + '\\' + comboBoxValue);
                                restrictions.add(r);
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("generated restriction: " + r);
                                }
                                i++;
                            }

                            // Change the answer criteria to match the new restriction indices
                            // Old cams had the answer criteria match on combobox label, new on the index

                            if (answerCriteria != null) {
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("Answer criteria for question id=" + q.getId() + ": "
                                            + answerCriteria);
                                }

                                for (AnswerCriteriaValue acv : answerCriteria) {
                                    // Matching against the original values, so a label changed
                                    // above still maps to its index.
                                    int index = comboBoxValues.indexOf(acv.valueToCheck);
                                    if (index != -1) {
                                        acv.valueToCheck = String.valueOf(index);
                                    } else {
                                        LOG.warn("Could not convert AnswerCriteriaValue to new version: " + acv);
                                    }
                                }

                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("Updated answer criteria for question id=" + q.getId() + ": "
                                            + answerCriteria);
                                }
                            }
                        }
                        break;
                    }
                    case 4: { // Date
                        dataType = CRMFieldDataType.DATE_TIME.getId();
                        viewType = FieldViewType.MULTI_LINE.getDbId();

                        // Convert the answer criteria to a standard format
                        if (answerCriteria != null) {
                            for (AnswerCriteriaValue acv : answerCriteria) {
                                // Either a Date or the old text form is reformatted into the
                                // default date-time format.
                                if (acv.valueToCheck instanceof Date) {
                                    Date date = (Date) acv.valueToCheck;
                                    acv.valueToCheck = FormatterFactory.getDefaultDateTimeFormat().format(date);
                                } else if (acv.valueToCheck instanceof String) {
                                    try {
                                        // Parses text like "Mon Jul 30 00:00:00 EDT 2006"; a value
                                        // in any other form throws and the criterion's value is
                                        // set to null.
                                        Date date = OLD_ANSWER_CRITERIA_DATE_FORMAT.parse(acv.valueToCheck.toString());
                                        acv.valueToCheck = FormatterFactory.getDefaultDateTimeFormat().format(date);
                                    } catch (ParseException e) {
                                        // log a warning and use null as the compare date
                                        LOG.warn("question id=" + q.getId() + ": " + e.getMessage());
                                        LOG.debug("", e);
                                        acv.valueToCheck = null;
                                    }
                                } else {
                                    // unknown value type: warn and set it to null
                                    LOG.warn("Unknown object type in answer_criteria for worksheet question id="
                                            + q.getId() + " of type date: "
                                            + (acv.valueToCheck == null ? null : acv.valueToCheck.getClass().getName())
                                            + ", " + acv.valueToCheck);
                                    // A null valueToCheck also reaches this branch; the warning
                                    // above then reports its type as null.
                                    acv.valueToCheck = null;
                                }
                            }
                        } // If there were answerCriteria for the question

                        break;
                    } // case date
                    default: {
                        break;
                    }
                }

                // Only types that matched a case change data and view type; unknown types keep
                // their old fields but are still stamped version 2.
                if (dataType != null) {
                    q.setDataType(CRMFieldDataType.getCRMFieldDataTypeFromId(dataType));
                    q.setViewType(FieldViewType.getFieldViewType(viewType));
                    q.setAnswerCriteria(answerCriteria); // In case it was updated
                }
                for (CRMFieldRestrictionValue r : restrictions) {
                    // Restrictions are appended to the existing ones, so the list returned by
                    // getFieldRestrictions must be present and modifiable.
                    q.getFieldRestrictions().add(r);
                }

                options.put("version", version);
                // Version 2 always reports a change, even when the type matched no case.
                bUpdated = true;
                break;
            } // case 2
            default: {
                // Only reached if the loop bound in convertQuestionToLatestVersion is raised above
                // 2 without adding a case here.
                LOG.error("Tried to convert worksheet question to unknown version: " + version);
            } // default
        } // switch
        return bUpdated;
    }
}
