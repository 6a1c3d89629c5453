/*
 * A currency amount carried in JSON under the type name CURRENCY; the inherited secure flag is
 * part of its builder, equality and text form along with the amount and currency.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule.value;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A currency parameter value: the amount as text, in its currency.
 */
@Schema(name = "CurrencyValue")
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class RCurrencyValue extends RParameterValue {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized as currencyType; stays null when the request leaves it out, since nothing here
     * checks it.
     */
    @JsonProperty("currencyType")
    private RCurrencyType currencyType;

    @JsonProperty("value")
    private String value;

    @Override
    public void accept(RParameterValueVisitor visitor) {
        // The overload picked at compile time is visit(RCurrencyValue), so the visitor needs no
        // type test.
        visitor.visit(this);
    }
}
