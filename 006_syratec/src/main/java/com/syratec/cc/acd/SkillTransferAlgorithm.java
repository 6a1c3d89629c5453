/*
 * Immutable pairing of a skill-transfer algorithm type with the time window its statistics use;
 * constructors given fewer arguments fall back to LongestReadyTime and a 15-minute window, the
 * same values DEFAULT holds.
 */
package com.syratec.cc.acd;

import lombok.Value;
import org.jetbrains.annotations.NotNull;

@Value
public class SkillTransferAlgorithm {
	@NotNull
	public static final SkillTransferAlgorithm DEFAULT = new SkillTransferAlgorithm(
			SkillTransferAlgorithmType.LongestReadyTime,
			SkillTransferAlgorithmTimeWindow.E15minutes
	);

	@NotNull
	public final SkillTransferAlgorithmType algorithmType;
	@NotNull
	public final SkillTransferAlgorithmTimeWindow statAlgorithmTimeWindow;

	public SkillTransferAlgorithm(@NotNull SkillTransferAlgorithmType algorithmType,
			@NotNull SkillTransferAlgorithmTimeWindow statAlgorithmTimeWindow) {
		this.algorithmType = algorithmType;
		this.statAlgorithmTimeWindow = statAlgorithmTimeWindow;
	}

	public SkillTransferAlgorithm() {
		this(SkillTransferAlgorithmType.LongestReadyTime, SkillTransferAlgorithmTimeWindow.E15minutes);
	}

	public SkillTransferAlgorithm(SkillTransferAlgorithmType algorithmType) {
		this(algorithmType, SkillTransferAlgorithmTimeWindow.E15minutes);
	}
}
