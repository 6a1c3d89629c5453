/*
 * Local view of one question entity. Each accessor passes straight to the entity from getEntity(),
 * covering name, index, description, an options map and answer criteria. Only the value-object
 * setter adds the current session to the call.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.AnswerCriteriaValue;
import com.syratec.cc.interfaces.PDQuestionLocal;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.datamodel.entities.customer.PDQuestion;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.Collection;
import java.util.HashMap;

public class PDQuestionLocalImpl extends EntityLocalObject<PDQuestion, PDQuestionLocal, Long> implements PDQuestionLocal {

	@Override
	public Long getId() {
		return getEntity().getId();
	}

	@Override
	public String getName() {
		return getEntity().getName();
	}

	@Override
	public void setName(String name) {
		getEntity().setName(name);
	}

	@Override
	public int getIdx() {
		return getEntity().getIdx();
	}

	@Override
	public void setIdx(int idx) {
		getEntity().setIdx(idx);
	}

	@Override
	public String getDescription() {
		return getEntity().getDescription();
	}

	@Override
	public void setDescription(String description) {
		getEntity().setDescription(description);
	}

	@Override
	@SuppressWarnings("unchecked")
	public HashMap<String,Object> getOptions() {
		return getEntity().getOptions();
	}

	/**
	 * The map passed in goes to the entity as is; this class makes no copy of it.
	 */
	@Override
	public void setOptions(HashMap<String, Object> options) {
		getEntity().setOptions(options);
	}

	@Override
	public Collection<AnswerCriteriaValue> getAnswerCriteria() {
		return getEntity().getAnswerCriteria();
	}

	@Override
	public void setAnswerCriteria(Collection<AnswerCriteriaValue> answerCriteria) {
		// The collection is handed to the entity unchanged, with no copying in this class.
		getEntity().setAnswerCriteria(answerCriteria);
	}

	@Override
	public PDQuestionValue getPDQuestionValue() {
		return getEntity().getPDQuestionValue();
	}

	@Override
	public void setPDQuestionValue(PDQuestionValue value) {
		getEntity().setPDQuestionValue(getCurrentSession(),value);
	}
	
}
