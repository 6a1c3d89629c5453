/*
 * Bundles the settings for playing announcements: a set of Option flags, an ordered list of
 * Announcement entries, a map from Integer to Long values, and up to three optional dialed digits.
 * The constructor copies its inputs into its own fields and uses empty collections in place of
 * null ones. It then builds the digits string from the three digit fields, so that string always
 * matches them. Each Announcement points to a LocalizedPromptReference, or to no reference when
 * the entry stands for an estimated wait time. Lombok's @Value keeps the fields private and final
 * and adds equality and toString to the outer class and to Announcement.
 */
package com.syratec.cc.acd.impl;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Value
public class AnnConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Configuration options on announcements
	 */
	public static enum Option {
		PLAY_MUSIC_ON_HOLD, CLEAR_DIGIT_BUFFER
	}

	private final EnumSet<Option> options;
	private final List<Announcement> announcements;
	/**
	 * This field is initialized here instead of being assigned from the argument, so it is never
	 * null. The constructor fills it by copying entries, and a null argument leaves it empty.
	 */
	private final Map<Integer, Long> ewtPrompts = new HashMap<Integer, Long>();

	private final Character terminationDigit;
	private final Character callbackDigit;
	private final Character voicemailDigit;
	private final String    digits;

	public AnnConfig(@NotNull final Set<Option> options, @Nullable final Collection<Announcement> announcements,
			@Nullable final Map<Integer, Long> ewtPrompts, @Nullable final Character terminationDigit,
			@Nullable final Character callbackDigit, @Nullable final Character voicemailDigit) {
		// EnumSet.copyOf on a plain Collection throws IllegalArgumentException when it is empty
		// and not an EnumSet, so an empty set is built with EnumSet.noneOf instead.
		this.options = options.isEmpty() ? EnumSet.noneOf(Option.class) : EnumSet.copyOf(options);
		// Null and empty collections both become the shared immutable empty list. Anything else
		// gets a new ArrayList copy, so later changes to the caller's collection do not reach this
		// object.
		if ((null != announcements) && !announcements.isEmpty()) {
			this.announcements = Lists.newArrayList(announcements);
		} else {
			this.announcements = Collections.<Announcement>emptyList();
		}
		if (null != ewtPrompts)
			this.ewtPrompts.putAll(ewtPrompts);
		this.terminationDigit = terminationDigit;
		this.callbackDigit = callbackDigit;
		this.voicemailDigit = voicemailDigit;
		// This call must come after the three digit fields are set, because extractDigits reads
		// them. Called earlier, it would see null in each field and return an empty string.
		this.digits = extractDigits();
	}

	public boolean isPlayMusicOnHold() {
		return options.contains(Option.PLAY_MUSIC_ON_HOLD);
	}

	public boolean isClearDigitBuffer() {
		return options.contains(Option.CLEAR_DIGIT_BUFFER);
	}

	/**
	 * @return a digit to capture for terminating the announcement
	 */
	public Character getTerminationDigit() {
		return terminationDigit;
	}

	/**
	 * @return a digit to capture for callback scheduling
	 */
	public Character getCallbackDigit() {
		return callbackDigit;
	}

	/**
	 * @return a digit to capture for transfer to voicemail
	 */
	public Character getVoicemailDigit() {
		return voicemailDigit;
	}

	/**
	 * @return the digits to stop playing
	 */
	public String getDigits() {
		return digits;
	}

	/**
	 * Returns the stored EnumSet itself, the same instance that isPlayMusicOnHold and
	 * isClearDigitBuffer read.
	 */
	public Set<Option> getOptions() {
		return options;
	}

	@NotNull
	public List<Announcement> getAnnouncements() {
		return announcements;
	}

	@NotNull
	public Map<Integer, Long> getEwtPrompts() {
		return ewtPrompts;
	}

	/**
	 * Extracts all prompt selection digits and return a string.
	 */
	@NotNull
	private String extractDigits() {
		// n counts the non-null digits, from 0 to 3. When none is set, the method returns the
		// empty string rather than null.
		final int n = (null == terminationDigit ? 0 : 1) + (null == callbackDigit ? 0 : 1)
				+ (null == voicemailDigit ? 0 : 1);
		if (0 == n) {
			return "";
		}
		final StringBuilder digits = new StringBuilder(n + 1);
		// The order is fixed as termination, callback, voicemail. For example, termination '#', no
		// callback and voicemail '9' give "#9".
		if (null != terminationDigit) {
			digits.append(terminationDigit);
		}
		if (null != callbackDigit) {
			digits.append(callbackDigit);
		}
		if (null != voicemailDigit) {
			digits.append(voicemailDigit);
		}
		return digits.toString();
	}

	@Value
	public static final class Announcement implements Serializable {

		private static final long serialVersionUID = 1L;
		private final LocalizedPromptReference promptReference;
		private final boolean                  recurring;
		private final int                      pause;

		/**
		 * A null prompt is allowed and marks the entry as an estimated wait time announcement,
		 * which isEstimatedWaitTimePrompt reports. For example, a pause of 5 is kept as 5000.
		 */
		public Announcement(final boolean recurring, final int pause, @Nullable final LocalizedPromptReference prompt) {
			this.recurring = recurring;
			// pause is given in seconds and stored in milliseconds
			this.pause = pause * 1000;
			this.promptReference = prompt;
		}

		/**
		 * Should the reference be treated as a prompt ID or should this be a reference to the estimated wait time.
		 */
		public boolean isEstimatedWaitTimePrompt() {
			return null == promptReference;
		}
	}

	/**
	 * Identifies a prompt by id, name and language. equals and hashCode are written out by hand,
	 * cover all three fields and compare each one null-safely.
	 */
	public static final class LocalizedPromptReference implements Serializable {
		private final Long   promptId;
		private final String promptName;
		private final String language;

		public LocalizedPromptReference(final Long promptId, final String promptName, final String language) {
			this.promptId = promptId;
			this.promptName = promptName;
			this.language = language;
		}

		public Long getPromptId() {
			return promptId;
		}

		public String getPromptName() {
			return promptName;
		}

		public String getLanguage() {
			return language;
		}

		@Override
		public String toString() {
			return "AnnConfig.LocalizedPromptReference(promptId=" + this.promptId + ", promptName=" + this.promptName
					+ ", language=" + this.language + ")";
		}

		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof LocalizedPromptReference))
				return false;
			final LocalizedPromptReference other = (LocalizedPromptReference) o;
			final Object this$promptId = getPromptId();
			final Object other$promptId = other.getPromptId();
			// Two null ids count as equal. A null on only one side, or two unequal values, returns
			// false before names and languages are checked.
			if (this$promptId == null ? other$promptId != null : !this$promptId.equals(other$promptId)) return false;
			final Object this$promptName = getPromptName();
			final Object other$promptName = other.getPromptName();
			if (this$promptName == null ? other$promptName != null : !this$promptName.equals(other$promptName))
				return false;
			final Object this$language = getLanguage();
			final Object other$language = other.getLanguage();
			if (this$language == null ? other$language != null : !this$language.equals(other$language)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			// Each null field adds 43, so a reference with all three fields null hashes to
			// ((1*59+43)*59+43)*59+43 = 357642. Equal objects get equal hashes because the same
			// fields feed both methods.
			final int PRIME = 59;
			int result = 1;
			final Object $promptId = getPromptId();
			result = result * PRIME + ($promptId == null ? 43 : $promptId.hashCode());
			final Object $promptName = getPromptName();
			result = result * PRIME + ($promptName == null ? 43 : $promptName.hashCode());
			final Object $language = getLanguage();
			result = result * PRIME + ($language == null ? 43 : $language.hashCode());
			return result;
		}
	}
}
