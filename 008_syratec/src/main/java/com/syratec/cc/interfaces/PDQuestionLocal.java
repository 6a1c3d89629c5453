/*
 * Declares the local entity view of a question keyed by a Long id: name, index, description, an
 * options map and answer criteria, each settable, plus whole-record transfer through the question
 * value.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

import java.util.Collection;
import java.util.HashMap;

public interface PDQuestionLocal
	extends EntityLocal<Long> {

	Long getId();

	String getName();

	void setName(String name);

	int getIdx();

	void setIdx(int idx);

	String getDescription();

	void setDescription(String description);

	HashMap<String, Object> getOptions();

	void setOptions(HashMap<String, Object> options);

	Collection<AnswerCriteriaValue> getAnswerCriteria();

	void setAnswerCriteria(Collection<AnswerCriteriaValue> answerCriteria);

	PDQuestionValue getPDQuestionValue();

	void setPDQuestionValue(PDQuestionValue value);

}
