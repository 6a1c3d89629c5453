/*
 * Stores one user's answer to a security question as a password-style hash of the upper-cased
 * answer, together with its first character. The table allows one answer per user and question,
 * and the named query lists a user's answers. An answer being checked is upper-cased the same way,
 * so answers that differ only in letter case match.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.auth.AuthUtils;
import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.ForeignKey;

@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name= "security_answer",
	uniqueConstraints={
		@UniqueConstraint(columnNames={"user_fk", "question_fk"})
	}			
)
@NamedQueries(
	{
		@NamedQuery(		
				name=SecurityAnswer.FIND_BY_USER_ID,
				query="SELECT o FROM SecurityAnswer o WHERE o.user.id = :userId"
		)
	}
)
public class SecurityAnswer extends IdEntity {

	public static final String IDENTITY_NAME = "SecurityAnswer";
	public static final String FIND_BY_USER_ID = "SecurityAnswer.FIND_BY_USER_ID";

	private long questionId;
	private String answerHash;
	private char firstCharacter;
	private User user;

	public SecurityAnswer() {
	}
	
	// The answer is hashed at once, so it must be non-null and non-empty.
	public SecurityAnswer(User user, long securityQuestionId, String answer) {
		this.user = user;
		this.questionId = securityQuestionId;
		setAnswer(answer);
	}
	
	@Transient
	public boolean isValidAnswer(String answer) {
		return isValidAnswer(answerHash, answer);
	}
	
	// The static form lets a caller check an answer against a stored hash without an entity. A
	// null answer is passed on as null.
	public static boolean isValidAnswer(String answerHash, String answer) {
		return AuthUtils.verifyPassword(answerHash, answer == null ? null : answer.toUpperCase());
	}
	
	@Transient
    @Override
	public String getIdentityName() {
		return IDENTITY_NAME;
	}

	@ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="user_fk", nullable=false)
    @ForeignKey(name = "fk_security_answer_user_fk")
    public User getUser() {
        return this.user;
    }

    // Package-private, like the hash and first-character setters, so outside this package these
    // fields are set only through the constructor or setAnswer.
    void setUser(User user) {
        this.user = user;
    }

	@Column(name="question_fk", nullable=false)
	public long getQuestionId() {
		return this.questionId;
	}

	public void setQuestionId(long securityQuestionId) {
		this.questionId = securityQuestionId;
	}

	@Transient
	public void setAnswer(String answer) {
		// Upper-casing before hashing must match isValidAnswer; changing only one of them would
		// make every stored answer fail to match.
		setAnswerHash(AuthUtils.createPasswordHash(answer.toUpperCase()));
		// Keeps the first character as typed, not upper-cased. An empty answer throws
		// StringIndexOutOfBoundsException here, after the hash has already been set.
		setFirstCharacter(answer.charAt(0));
	}
	
	@Column(name="answer", nullable=false)
	public String getAnswerHash() {
		return this.answerHash;
	}

	void setAnswerHash(String answerHash) {
		this.answerHash = answerHash;
	}

	@Column(name="first_char", nullable=false)
	public char getFirstCharacter() {
		return this.firstCharacter;
	}

	void setFirstCharacter(char firstCharacter) {
		this.firstCharacter = firstCharacter;
	}
}
