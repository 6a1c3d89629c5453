package com.syratec.inf.interfaces;

/**
 * Handles each media type in its own way.
 *
 * @param <T> type of the result
 */
public interface MediaTypeVisitor<T> {

    /**
     * One method per MediaType constant; each is called only from that constant's accept.
     */
    T visitVoice();

    T visitVideo();

    T visitChat();

    T visitSocial();

    T visitEmail();

    T visitCase();
}
