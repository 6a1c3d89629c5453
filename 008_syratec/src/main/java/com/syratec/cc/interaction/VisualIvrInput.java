/*
 * Holds a user's response to an IVR module: the chosen branch, an optional choice index, chat,
 * email and back flags, and an error code. Each constructor sets every final field. Fields it does
 * not take default to false, null, or the SUCCESS code.
 */
package com.syratec.cc.interaction;

import com.syratec.ivr.common.IvrModuleSystemError;

import java.util.Collections;
import java.util.Map;

import lombok.Data;
import lombok.Getter;

/**
 * Without callSuper, Lombok's generated equals and hashCode compare only the fields declared in
 * this class, not those held by VisualIvrModule.
 */
@Data
public class VisualIvrInput extends VisualIvrModule {

	private final String  branchId;

	/**
	 * The Lombok getter is turned off and getChoiceIndex below returns the field directly. It can
	 * be null: the chat/email, deprecated and error-code constructors all set it to null.
	 */
	@Getter( lombok.AccessLevel.NONE )
	private final Integer choiceIndex;

	private final boolean isChat;

	private final boolean isEmail;

	private final boolean isBack;

	/**
	 * isSuccess compares this field with the SUCCESS code. Only the error-code constructor can
	 * store any other value.
	 */
	private final int userErrorCode;

	public VisualIvrInput(final ModuleId moduleId, final String branchId,
			final Map<VariableId, String> clickedVariableMap,
			final int theUserIdx,
			final Integer theChoiceIndex)
	{
		super(moduleId, clickedVariableMap, theUserIdx);
		this.branchId = branchId;
		isChat = false;
		isEmail = false;
		choiceIndex = theChoiceIndex;
		isBack = false;
		userErrorCode = IvrModuleSystemError.SUCCESS.getErrorCode();
	}

	/**
	 * Chat and email inputs carry no clicked variables; an immutable empty map is passed up.
	 */
	public VisualIvrInput(final ModuleId moduleId, final String branchId,
						  final int theUserIdx,
						  final boolean isChat, final boolean isEmail) {
		super(moduleId, Collections.emptyMap(), theUserIdx);

		this.branchId = branchId;
		this.isChat = isChat;
		this.isEmail = isEmail;
		choiceIndex = null;
		isBack = false;
		userErrorCode = IvrModuleSystemError.SUCCESS.getErrorCode();
	}

	@Deprecated
	public VisualIvrInput(final String moduleId, final String branchId,
						  final Map<VariableId, String> clickedVariableMap)
	{
		super(moduleId, clickedVariableMap);
		this.branchId = branchId;
		isChat = false;
		isEmail = false;
		choiceIndex = null;
		isBack = false;
		userErrorCode = IvrModuleSystemError.SUCCESS.getErrorCode();
	}

	/**
	 * The only constructor that can set isBack to true.
	 */
	public VisualIvrInput(final ModuleId moduleId, final String branchId,
			final Map<VariableId, String> clickedVariableMap, final int theUserIdx,
			final Integer theChoiceIndex, final boolean backAction) {
		super(moduleId, clickedVariableMap, theUserIdx);
		this.branchId = branchId;
		isChat = false;
		isEmail = false;
		choiceIndex = theChoiceIndex;
		isBack = backAction;
		userErrorCode = IvrModuleSystemError.SUCCESS.getErrorCode();
	}

	/**
	 * Error form: it has no branch or choice, and isSuccess is false unless theUserErrCode equals
	 * the SUCCESS code.
	 */
	public VisualIvrInput(final ModuleId moduleId,
			final Map<VariableId, String> clickedVariableMap,
			final int theUserIdx, final int theUserErrCode) {
		super(moduleId, clickedVariableMap, theUserIdx);
		branchId = null;
		isChat = false;
		isEmail = false;
		choiceIndex = null;
		isBack = false;
		userErrorCode = theUserErrCode;
	}

	public Integer getChoiceIndex() {
		return choiceIndex;
	}

	public boolean isSuccess() {
		return userErrorCode == IvrModuleSystemError.SUCCESS.getErrorCode();
	}

	@Override
	public String toString() {
		final StringBuffer result = new StringBuffer(super.toString());
		// The ternary checks chat first. isChat true gives ", chat" even if isEmail is also true;
		// only isEmail true gives ", email"; neither gives nothing.
		result.append("\nbranchId=").append(branchId).append(isChat ? ", chat" : isEmail ? ", email" : "");
		return result.toString();
	}

}
