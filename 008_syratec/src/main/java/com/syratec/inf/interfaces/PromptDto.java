/*
 * Immutable prompt value paired with a domain locale. Lombok generates the accessors, equals,
 * hashCode and builder. @NonFinal leaves the class open to subclassing.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.PromptValue;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder(toBuilder = true)
public class PromptDto implements NamedIdObject<Long> {

    private static final long serialVersionUID = -6865079146907925910L;

    PromptValue promptValue;

    String domainLocale;

    /**
     * The name comes from the wrapped prompt value, and is null when no prompt value is set.
     */
    @Override
    public String getName() {
        return promptValue != null ? promptValue.getName() : null;
    }

    /**
     * The id follows the same rule as the name: it is null without a prompt value.
     */
    @Override
    public Long getId() {
        return promptValue != null ? promptValue.getId() : null;
    }
}
