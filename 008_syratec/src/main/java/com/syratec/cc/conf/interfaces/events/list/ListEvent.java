package com.syratec.cc.conf.interfaces.events.list;

import com.syratec.cc.interfaces.PDListValue;

import lombok.Data;

/**
 * Something happened to a dialing list.
 */
@Data
public class ListEvent {

    private final PDListValue list;
}
