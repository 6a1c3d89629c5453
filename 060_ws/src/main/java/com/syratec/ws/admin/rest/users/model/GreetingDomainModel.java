package com.syratec.ws.admin.rest.users.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The voice-mail greeting of a user as the server keeps it: the audio file's bytes.
 */
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class GreetingDomainModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Lombok's equals and hashCode compare the array's content, and toString prints every byte.
     */
    private final byte[] file;
}
