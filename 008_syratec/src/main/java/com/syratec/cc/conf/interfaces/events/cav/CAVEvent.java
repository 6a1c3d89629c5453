/*
 * Base event holding one CAV value; Lombok @Data supplies the constructor, getter, equals,
 * hashCode and toString.
 */
package com.syratec.cc.conf.interfaces.events.cav;

import com.syratec.cc.interfaces.CAVFullValue;

import lombok.Data;

@Data
public class CAVEvent {

    private final CAVFullValue cavValue;
}
