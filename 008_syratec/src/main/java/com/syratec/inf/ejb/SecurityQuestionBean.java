/*
 * Entity bean for a security question identified by an id, with its text held in name. It lists
 * the built-in question texts as constants and creates a question with an id drawn from IdFactory.
 * A home method turns every question the select method returns into a value object for callers.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SecurityQuestionLocal;
import com.syratec.inf.interfaces.SecurityQuestionValue;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

abstract public class SecurityQuestionBean implements EntityBean {

    private static final String RCSID = "$Id: $";

    public static final String SECURITY_QUESTION_PET_NAME =
        "What is your pet's name?";
    public static final String SECURITY_QUESTION_MOTHER_MAIDEN_NAME =
        "What is your mother's maiden name?";
    public static final String SECURITY_QUESTION_BIRTH_PLACE =
        "What city were you born in?";
    public static final String SECURITY_QUESTION_FIRST_JOB =
        "In what city was your first job?";
    public static final String SECURITY_QUESTION_FRIEND_NAME =
        "What is the name of your favorite childhood friend?";
    public static final String SECURITY_QUESTION_MEMORABLE_PLACE =
        "In what city did you meet your spouse/significant other?";
    private static final String SECURITY_QUESTION_NICKNAME =
        "What was your childhood nickname?";

    /**
     * Holds all seven question texts in declaration order. This includes the nickname question,
     * whose own constant is private, so callers reach that text only through this array.
     */
    public static final String STANDARD_QUESTIONS[] = {
        SECURITY_QUESTION_PET_NAME,
        SECURITY_QUESTION_MOTHER_MAIDEN_NAME,
        SECURITY_QUESTION_BIRTH_PLACE,
        SECURITY_QUESTION_FIRST_JOB,
        SECURITY_QUESTION_FRIEND_NAME,
        SECURITY_QUESTION_MEMORABLE_PLACE,
        SECURITY_QUESTION_NICKNAME,
    };


    public SecurityQuestionBean() {}


    // Abstract 

    abstract public Long getId();
    abstract public void setId(Long id);

    abstract public String getName();
    abstract public void setName(String name);

    abstract public SecurityQuestionValue getSecurityQuestionValue();

    abstract public Collection<SecurityQuestionLocal> ejbSelectAllSecurityQuestions()
        throws FinderException;

    /**
     * Gets list of all security questions.
     */
    public Collection<SecurityQuestionValue> ejbHomeGetAllSecurityQuestionValues()
        throws FinderException {
        // Each local is converted with its own getSecurityQuestionValue, so the result holds one
        // value per selected entity, and an empty selection gives an empty list.
        Collection<SecurityQuestionLocal> locals = ejbSelectAllSecurityQuestions();
        Collection<SecurityQuestionValue> values = new ArrayList<SecurityQuestionValue>();
        for (SecurityQuestionLocal local : locals) {
            values.add(local.getSecurityQuestionValue());
        }
        return values;
    }

    /**
     * Create a security question.
     */
    public Long ejbCreate(String name) throws CreateException {
        // The id key is the literal SecurityQuestion string, and the returned id serves as the
        // primary key; the name is stored exactly as passed.
        setId(IdFactory.getIdFor("SecurityQuestion"));
        setName(name);
        return getId();
    }
}
