/*
 * Lombok-generated serializable holder pairing a description and a prompt light value with a set
 * of language strings. @Builder.Default keeps languages an empty HashSet when the builder leaves
 * it unset, matching the no-argument constructor.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LanguagePromptLightValue implements Serializable {
    private static final long  serialVersionUID            = 6548650901457752867L;

    private String     description;
    private PromptLightValue promptLightValue;

    @Builder.Default
    private Set<String> languages           = new HashSet<>();
}
