/*
 * Lists the errors the engine itself can raise in a module, each with a numeric code and a
 * description, and implements IvrModuleError so they travel alongside script-defined user errors.
 * A code is turned back into a constant by a linear search, and a constant is stored in call
 * records as a single byte taken from its declaration position.
 */
package com.syratec.ivr.common;

/**
 * Errors the engine raises in a module. SUCCESS is 0; the other codes lie above the range
 * that scripts use for their own errors (see {@link IvrModuleUserError}). The persistent value
 * is what call records store for the error.
 */
public enum IvrModuleSystemError implements IvrModuleError {
    /**
     * Code 0 also lies inside the user range (0 to 599), so success means the same whichever kind
     * of error carries it.
     */
    SUCCESS(0, "No error"),
    /**
     * From here on the codes run from 601 to 660, each one more than the line before, so for these
     * constants the ordinal equals the code minus 600.
     */
    SYSTEM_ERR(601, "System error"),
    VARIABLE_ERROR(602, "Variable error"),
    VARIABLE_NOT_FOUND(603, "Variable not found"),
    CANT_ASSIGN_ARGUMENTS(604, "Cannot assign arguments"),
    INVALID_VALUE_IN_CONDITION(605, "Invalid value in condition"),
    NOT_APPLICABLE_MODULE(606, "Module is not applicable"),
    ANSWERMACHINE_DETECTION_IN_PROGRESS(607, "Answering machine detection is in progress"),
    ANSMACH_UNDEFINED(608, "Answering machine is not detected"),
    FAX_DETECTED(609, "Fax detected"),
    NO_USER_INPUT(610, "No user input"),
    INVALID_USER_INPUT(611, "Invalid user input"),
    ATTEMPTS_MAX_NUMBER_REACHED(612, "Maximum number of attempts reached"),
    NO_CHOICES_TO_CHOOSE(613, "No choices to choose"),
    GRAMMAR_INVALID(614, "Grammar is invalid"),
    URI_INVALID(615, "URI is invalid"),
    PROMPT_DOESNOT_EXIST(616, "Prompt does not exist"),
    LANGUAGE_NOT_EXIST(617, "Language does not exist"),
    TTS_ERROR(618, "Text-to-speech error"),
    TTS_OUT_OF_LICENSE(619, "Text-to-speech is out of license"),
    INVALID_NUMBER(620, "Invalid number"),
    INVALID_AGENT_OR_EXTENSION(621, "Invalid agent or extension"),
    INVALID_SKILL(622, "Invalid skill"),
    INVALID_CAMPAIGN_NAME_OR_EXTENSION(623, "Invalid campaign name or extension"),
    TRANSFER_TO_CAMPAIGN_FAILEd(624, "Transfer to campaign failed"),
    RINGING_TIMEOUT(625, "Ringing timeout"),
    NO_CHANNEL_AVAILABLE(626, "No channel available"),
    MAX_SIMULTANEOUS_RECORDINGS_REACHED(627, "Maximum number of simultaneous recordings reached"),
    CRM_IS_NOT_SELECTED(628, "CRM record is not selected"),
    CRM_RECORD_NOT_FOUND(629, "CRM record not found"),
    CRM_NOT_UNIQUE(630, "CRM record is not unique"),
    CRM_RECORD_ALREADY_EXISTS(631, "CRM record already exists"),
    CRM_IS_OBSOLETE(632, "CRM record is obsolete"),
    CRM_FIELD_VALUE_INCORRECT(633, "CRM field value is incorrect"),
    CRM_ADVANCED_CRITERIA_TOO_WIDE(634, "CRM lookup criteria are too wide"),
    DATA_RESTRICTION_VIOLATION(635, "Data restriction violation"),
    DB_REQUEST_TIMEDOUT(636, "Database request timed out"),
    NO_RECORDS(637, "No records"),
    SYSTEM_INFO_NOT_UNIQ(638, "System information is not unique"),
    INCORRECT_DATA_TO_UPDATE(639, "Incorrect data to update"),
    ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST(640, "Array is empty or does not exist"),
    ITERATOR_INDEX_OUT_OF_RANGE(641, "Iterator index is out of range"),
    MALFORMED_URL(642, "Malformed URL"),
    FAILED_TO_CONNECT(643, "Failed to connect"),
    INVALID_RESPONSE(644, "Invalid response"),
    REQUEST_TOO_BIG(645, "Request is too big"),
    AUTH_PROFILE_NOT_FOUND(646, "Authentication profile not found"),
    SECURE_VARS_IN_HTTP_REQUEST(647, "Secure variables in HTTP request"),
    SECURE_VARS_IN_URL_ENCODED_PARAMS(648, "Secure variables in URL encoded parameters"),
    WEB_ANALYTICS_NOT_ALLOWED(649, "Web analytics is not allowed"),
    JS_EXECUTION_TIMEOUT(650, "JavaScript execution timeout"),
    THIRD_PARTY_DESCENDANT_NOT_DEFINED(651, "Third party descendant is not defined"),
    TIMEOUT_3RD_PARTY_CALL(652, "Third party call timeout"),
    FAILED_MAKE_3RD_PARTY_CALL(653, "Failed to make third party call"),
    FAILED_TO_GET_DATA_TO_SEND_TO_3RD_PARTY(654, "Failed to get data to send to third party"),
    FAILED_TRANSMIT_DATA_TO_3RD_PARTY(655, "Failed to transmit data to third party"),
    FAILED_RECEIVE_DATA_FROM_3RD_PARTY(656, "Failed to receive data from third party"),
    IVA_DESCENDANT_NOT_DEFINED(657, "IVA descendant is not defined"),
    TIMEOUT_IVA_CALL(658, "IVA call timeout"),
    FAILED_MAKE_IVA_CALL(659, "Failed to make IVA call"),
    FAILED_TO_GET_DATA_TO_SEND_TO_IVA(660, "Failed to get data to send to IVA");

    /**
     * The code reported for the error and matched by getIvrModuleSystemError.
     */
    private final int errorCode;
    private final String description;

    private IvrModuleSystemError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @return the value stored for the error in call records
     */
    public byte getPersistentValue() {
        // The ordinal depends on declaration order, so inserting or reordering constants changes
        // the meaning of bytes already stored. Today the values run from 0 (SUCCESS) to 60; the
        // byte cast keeps them positive only while there are fewer than 128 constants.
        return (byte) ordinal();
    }

    public static boolean isSuccess(long errorCode) {
        // The long argument is compared with the int code widened, so only exactly 0 counts; 601
        // or -1 does not.
        return errorCode == SUCCESS.errorCode;
    }

    /**
     * @return the error of the code, or null when no system error has it
     */
    public static IvrModuleSystemError getIvrModuleSystemError(int errorCode) {
        // Scans all 61 constants; for example, 625 returns RINGING_TIMEOUT, while 600 or a user
        // code such as 42 matches nothing.
        for (IvrModuleSystemError error : values()) {
            if (error.errorCode == errorCode) {
                return error;
            }
        }
        return null;
    }
}
