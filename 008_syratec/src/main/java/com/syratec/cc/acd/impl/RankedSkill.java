/*
 * Pairs a skill id with a level, both required by the constructor; equals and hashCode use only
 * skillId, so two levels of one skill are equal.
 */
package com.syratec.cc.acd.impl;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.jetbrains.annotations.NotNull;

/**
 * Skill and rank
 */

@RequiredArgsConstructor
@EqualsAndHashCode(of = {"skillId"})
@ToString
final class RankedSkill {

    @NonNull
    @NotNull
    @Getter
    private final Long skillId;

    @Getter
    @NonNull
    @NotNull
    private final Long level;

}
