/*
 * Holds the audio settings shared by implementing classes: a property key, directory and file
 * names, File locations built from them, and negative numeric prompt ids. The File constants hang
 * off an audio root read once from a system property when the interface is initialized, so
 * changing the property later does not move them. Prompt files and ids come in matching groups:
 * digits, service prompts, estimated-wait prompts and callback prompts.
 */
package com.syratec.inf.interfaces;

import com.google.common.collect.ImmutableList;

import java.io.File;

public interface AudioConstants {

    static final int SAMPLING_RATE = 11025;
    
    /**
     * This is the key of a system property, not a directory; its value becomes AUDIO_ROOT_PATH
     * below.
     */
    static final String AUDIO_ROOT = "five9.audio.root";
    
    //dirs related constants
    static final String SYS = "sys";
    static final String USER = "user";
    static final String CAMPAIGN = "campaign";
    static final String RECORDING = "recording";
    static final String GREETING = "greeting";
    static final String PROMPTS = "prompts";
    static final String REPORTS = "reports";

    //wavs related constants
    static final String ZERO = "0.wav";
    static final String ONE = "1.wav";
    static final String TWO = "2.wav";
    static final String THREE = "3.wav";
    static final String FOUR = "4.wav";
    static final String FIVE = "5.wav";
    static final String SIX = "6.wav";
    static final String SEVEN = "7.wav";
    static final String EIGHT = "8.wav";
    static final String NINE = "9.wav";
    static final String EXTENSION = "extension.wav";
	static final String HOLD_FOR_TRANSFER = "pleaseHoldWhileITransferYourCall.wav";
	static final String IS_NOT_AVAILABLE = "isNotAvailable.wav";
	static final String LEAVE_MESSAGE = "pleaseLeaveAMessageAfterTheTone.wav";
    static final String OR = "or.wav";
    static final String AND = "and.wav";
    static final String ENTER_EXTENSION = "pleaseEnterTheExtensionOfThePartyYoudLikeToReach.wav";
    static final String NEXT_AVAILABLE = "holdForTheNextAvailableAgent.wav";
    static final String IMPORTANT_MESSAGE = "pleaseHoldForAnImportantMessage.wav";
    static final String SIT_TONE = "sitTone.wav";
    static final String EWT_LESS_THEN_2_MIN = "ewtLessThen2min.wav";
    static final String EWT_MORE_THEN_2_MIN = "ewtMoreThen2min.wav";
    static final String EWT_MORE_THEN_3_MIN = "ewtMoreThen3min.wav";
    static final String EWT_MORE_THEN_5_MIN = "ewtMoreThen5min.wav";
    static final String EWT_MORE_THEN_10_MIN = "ewtMoreThen10min.wav";
    static final String ECHO_CALL_INTRO = "echoCallIntro.wav";
    static final String ECHO_CALL_ENDING = "echoCallEnding.wav";
    static final String ECHO_CALL = "echo_call";
    
    
    //true when the audio root system property is not defined
    static final boolean AUDIO_ROOT_PROPERTY_SET = System.getProperty(AUDIO_ROOT) == null;
    // Audio root dir
    static final String AUDIO_ROOT_PATH = System.getProperty(AUDIO_ROOT, "");
    /**
     * When the property is missing, the path is empty. The File(File, String) constructor then
     * resolves each child against a system-dependent default directory instead of a real root.
     */
    static final File AUDIO_ROOT_DIR = new File(AUDIO_ROOT_PATH);
    
    //directories
    static final File SYS_ROOT = new File(AUDIO_ROOT_DIR, SYS);
    /**
     * CAMPAIGN_DIR and RECORDING_DIR are built under this deprecated root, so they depend on it as
     * well.
     */
    @Deprecated
    static final File USER_ROOT = new File(AUDIO_ROOT_DIR, USER);
    static final File CAMPAIGN_DIR = new File(USER_ROOT, CAMPAIGN);
    /**
     * These *_PATH strings are relative, joined with the platform separator; with a slash
     * separator GREETING_PATH reads "user/greeting". They carry no root, unlike the File
     * constants.
     */
    static final String SYS_PATH = SYS;
    static final String USER_PATH = USER;
    static final String GREETING_PATH = USER + File.separator + GREETING;
    static final String PROMPTS_PATH = USER + File.separator + PROMPTS;
    static final String REPORTS_PATH = USER + File.separator + REPORTS;
    
    
    //default files
    static final File DEFAULT_CAMPAIGN_GREETING = new File(SYS_ROOT, "campaign_greeting.wav");
    @Deprecated
    static final File RECORDING_DIR = new File(USER_ROOT, RECORDING);
    static final String RECORDING_PATH = USER + File.separator + RECORDING;
    static final File DEFAULT_GREETING = new File(SYS_ROOT, "greeting.wav");
    
    //services prompts references
    static final File EXTENSION_WAV = new File(SYS_ROOT, EXTENSION);
	/**
	 * Each service prompt is the matching file-name constant placed directly under SYS_ROOT.
	 */
	static final File HOLD_FOR_TRANSFER_WAV = new File(SYS_ROOT, HOLD_FOR_TRANSFER);
	static final File IS_NOT_AVAILABLE_WAV = new File(SYS_ROOT, IS_NOT_AVAILABLE);
	static final File PLEASE_LEAVE_MESSAGE_AFTER_THE_TONE_WAV = new File(SYS_ROOT, LEAVE_MESSAGE);
    static final File OR_WAV = new File(SYS_ROOT, OR);
    static final File AND_WAV = new File(SYS_ROOT, AND);
    static final File ENTER_EXTENSION_WAV = new File(SYS_ROOT, ENTER_EXTENSION);
    static final File NEXT_AVAILABLE_WAV = new File(SYS_ROOT, NEXT_AVAILABLE);
    static final File IMPORTANT_MESSAGE_WAV = new File(SYS_ROOT, IMPORTANT_MESSAGE);
    static final File SIT_TONE_WAV = new File(SYS_ROOT, SIT_TONE);
    
    // digits prompts
    static final File ZERO_WAV = new File(SYS_ROOT, ZERO);
    /**
     * Digit prompt files follow the pattern "<digit>.wav" under SYS_ROOT.
     */
    static final File ONE_WAV = new File(SYS_ROOT, ONE);
    static final File TWO_WAV = new File(SYS_ROOT, TWO);
    static final File THREE_WAV = new File(SYS_ROOT, THREE);
    static final File FOUR_WAV = new File(SYS_ROOT, FOUR);
    static final File FIVE_WAV = new File(SYS_ROOT, FIVE);
    static final File SIX_WAV = new File(SYS_ROOT, SIX);
    static final File SEVEN_WAV = new File(SYS_ROOT, SEVEN);
    static final File EIGHT_WAV = new File(SYS_ROOT, EIGHT);
    static final File NINE_WAV = new File(SYS_ROOT, NINE);
    
	//EWT prompts
    static final File EWT_LESS_THEN_2_MIN_WAV = new File(SYS_ROOT, EWT_LESS_THEN_2_MIN);
    /**
     * Each EWT file pairs with an EWT_*_PROMPT_ID below, numbered -31 to -35 in the same order.
     */
    static final File EWT_MORE_THEN_2_MIN_WAV = new File(SYS_ROOT, EWT_MORE_THEN_2_MIN);
    static final File EWT_MORE_THEN_3_MIN_WAV = new File(SYS_ROOT, EWT_MORE_THEN_3_MIN);
    static final File EWT_MORE_THEN_5_MIN_WAV = new File(SYS_ROOT, EWT_MORE_THEN_5_MIN);
    static final File EWT_MORE_THEN_10_MIN_WAV = new File(SYS_ROOT, EWT_MORE_THEN_10_MIN);		
    
    //Echo Call prompts
    static final File ECHO_CALL_INTRO_WAV = new File(SYS_ROOT, ECHO_CALL_INTRO);
    static final File ECHO_CALL_ENDING_WAV = new File(SYS_ROOT, ECHO_CALL_ENDING);
    
    //Callback prompts
    static final File CALLBACK_MENU_INTRO_WAV = new File(SYS_ROOT, "callbackMenuIntro.wav");
    /**
     * Unlike the groups above, the callback prompts give their file names as inline literals
     * rather than named constants.
     */
    static final File CALLBACK_MENU_CODA_WAV = new File(SYS_ROOT, "callbackMenuCoda.wav");
    static final File CALLBACK_INPUT_WAV = new File(SYS_ROOT, "callbackInput.wav");
    static final File CALLBACK_CONFIRMATION_WAV = new File(SYS_ROOT, "callbackConfirmation.wav");
    static final File CALLBACK_INPUT_E164_WAV= new File(SYS_ROOT, "callbackInputUK.wav");
    static final File CALLBACK_RECORDING_CALLER_NAME_WAV= new File(SYS_ROOT, "callbackVoicemail.wav");

    //prompts IDs
    static final long EXTENSION_PROMPT_ID = -11;
	/**
	 * Prompt ids are negative. For digits, digit d has id -(d+1), so ZERO is -1 and NINE is -10.
	 */
	static final long IS_NOT_AVAILABLE_PROMPT_ID = -13;
	static final long PLEASE_LEAVE_MESSAGE_AFTER_THE_TONE_PROMPT_ID = -14;
    static final long ZERO_PROMPT_ID = -1;
    static final long ONE_PROMPT_ID = -2;
    static final long TWO_PROMPT_ID = -3;
    static final long THREE_PROMPT_ID = -4;
    static final long FOUR_PROMPT_ID = -5;
    static final long FIVE_PROMPT_ID = -6;
    static final long SIX_PROMPT_ID = -7;
    static final long SEVEN_PROMPT_ID = -8;
    static final long EIGHT_PROMPT_ID = -9;
    static final long NINE_PROMPT_ID = -10;
    /**
     * Callback ids run from -26 to -30 in declaration order, and the recording-caller-name prompt
     * uses -36.
     */
    static final long CALLBACK_MENU_INTRO_PROMPT_ID = -26;
    static final long CALLBACK_MENU_CODA_PROMPT_ID = -27;
    static final long CALLBACK_INPUT_PROMPT_ID = -28;
    static final long CALLBACK_CONFIRMATION_PROMPT_ID = -29;
    static final long CALLBACK_INPUT_PROMPT_E164_ID = -30;
	static final long EWT_LESS_THEN_2_MIN_PROMPT_ID = -31;
    static final long EWT_MORE_THEN_2_MIN_PROMPT_ID = -32;
    static final long EWT_MORE_THEN_3_MIN_PROMPT_ID = -33;
    static final long EWT_MORE_THEN_5_MIN_PROMPT_ID = -34;
    static final long EWT_MORE_THEN_10_MIN_PROMPT_ID = -35;
    static final long CALLBACK_RECORDING_CALLER_NAME_PROMPT_ID = -36;
    
    
    /**
     * List position equals the spoken digit, so DIGIT_PROMPT_IDS.get(7) yields -8,
     * SEVEN_PROMPT_ID. The list is immutable, and the values are boxed to Long.
     */
    static final ImmutableList<Long> DIGIT_PROMPT_IDS = ImmutableList.of(
																	ZERO_PROMPT_ID, 
															        ONE_PROMPT_ID,
															        TWO_PROMPT_ID,
															        THREE_PROMPT_ID,
															        FOUR_PROMPT_ID,
															        FIVE_PROMPT_ID,
															        SIX_PROMPT_ID,
															        SEVEN_PROMPT_ID,
															        EIGHT_PROMPT_ID,
															        NINE_PROMPT_ID
															        );
}
