package com.syratec.inf.interfaces;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Primary key of a call progress tone: the country and the tone type together.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CallProgressTonePK implements Serializable {

    public String country;

    public int toneType;

    public CallProgressTonePK() { }

    public CallProgressTonePK(String country, int toneType) {
        this.country = country;
        this.toneType = toneType;
    }
}
