/*
 * Names template files (.vt) under the report templates resources, each constant pairing a file
 * name with the folder that holds it. Every constant here uses the same listRecordState folder,
 * and each folder value ends with a slash, so joining folder and file gives a resource path such
 * as /resources/db/templates/reports/listRecordState/isDncRecord.vt.
 */
package com.syratec.inf.report.interfaces;

public enum RepVelocityTemplates {
    RECORD_STATE("getRecordState.vt", "/resources/db/templates/reports/listRecordState/"),
    FINAL_RECORD("isFinalRecord.vt", "/resources/db/templates/reports/listRecordState/"),
    NEW_RECORD("isNewRecord.vt",  "/resources/db/templates/reports/listRecordState/"),
    IN_PROGRESS_RECORD("isInProgress.vt",  "/resources/db/templates/reports/listRecordState/"),
    DNC_RECORD("isDncRecord.vt",  "/resources/db/templates/reports/listRecordState/"),
    DND_RECORD("isDndRecord.vt",  "/resources/db/templates/reports/listRecordState/"),
    UNR_MAX_ATTEMPTS_RECORD("isUnrMaxAttempts.vt",  "/resources/db/templates/reports/listRecordState/"),
    UNR_PROFILE_RECORD("isUnrProfile.vt",  "/resources/db/templates/reports/listRecordState/"),
    UNREACHABLE_RECORD("isUnreachable.vt",  "/resources/db/templates/reports/listRecordState/"),
    CONSIDERATION_TIME("getConsiderationTime.vt",  "/resources/db/templates/reports/listRecordState/"),
    //for all sub considerations
    CONSIDERATION_TIME_N1("getConsiderationTimeN1.vt",  "/resources/db/templates/reports/listRecordState/"),
    CONSIDERATION_TIME_N2("getConsiderationTimeN2.vt",  "/resources/db/templates/reports/listRecordState/"),
    CONSIDERATION_TIME_N3("getConsiderationTimeN3.vt",  "/resources/db/templates/reports/listRecordState/");

    private static final String TEMPLATES_RESOURCE_FOLDER = "/resources/db/templates/reports/";
    private static final String LIST_RECORD_STATE_FOLDER = "/resources/db/templates/reports/listRecordState/";
    /**
     * File name only, without any folder part; combine it with templateFolder to locate the
     * template.
     */
    public final String templateFile;
    /**
     * Folder of the template, ending in a slash so it can be joined directly with templateFile.
     */
    public final String templateFolder;

    /**
     * Stores the pair as given; nothing checks that the file exists in the folder.
     */
    RepVelocityTemplates(String fileName,  String folder) {
        this.templateFile = fileName;
        this.templateFolder = folder;
    }

}
