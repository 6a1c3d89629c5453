/*
 * Forwards every call, instance or static, to one lazily created IChannelRegistrar shared by the
 * whole JVM. The first call of any method creates a ChannelRegistrarImpl; later calls reuse it.
 * ChannelRegistrar objects hold no state of their own, so getInstance() and new ChannelRegistrar()
 * behave the same.
 */
package com.syratec.telecom;

import com.syratec.telecom.interfaces.ConferenceService;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.Map;

/**
 * The static front of the channel registrar: every ChannelRegistrar, and every static call, goes
 * to the one registrar of this JVM (ChannelRegistrarImpl), made on first use.
 */
public class ChannelRegistrar {

    /**
     * volatile so a thread that sees a non-null value also sees the registrar fully built.
     */
    private static volatile IChannelRegistrar registrar;

    /**
     * A shared front for callers that want an object; other instances may still be made with the
     * public constructor.
     */
    private static final ChannelRegistrar instance = new ChannelRegistrar();

    public ChannelRegistrar() {
    }

    public static ChannelRegistrar getInstance() {
        return instance;
    }

    /**
     * Double-checked creation: the unlocked read serves the common case, and the second read under
     * the class lock keeps racing threads from creating two registrars.
     */
    private static IChannelRegistrar registrar() {
        IChannelRegistrar r = registrar;
        if (r == null) {
            synchronized (ChannelRegistrar.class) {
                r = registrar;
                if (r == null) {
                    r = new ChannelRegistrarImpl();
                    registrar = r;
                }
            }
        }
        return r;
    }

    public void init(Map<String, String> groupToHost, String thisHost) throws TelecomException {
        registrar().init(groupToHost, thisHost);
    }

    public void allowRegistration(String regGrp) {
        registrar().allowRegistration(regGrp);
    }

    public void dropRegistration(String regGrp) {
        registrar().dropRegistration(regGrp);
    }

    public static void stopServerForChannel(Channel chan) {
        registrar().stopServerForChannel(chan);
    }

    public static void registerPstnChannel(PstnChannel channel, String registerGroup) throws TelecomException {
        registrar().registerPstnChannel(channel, registerGroup);
    }

    public static boolean unregisterPstnChannel(PstnChannel channel) throws TelecomException {
        return registrar().unregisterPstnChannel(channel);
    }

    public static void releasePstnChannel(PstnChannel pstnChan) throws TelecomException {
        registrar().releasePstnChannel(pstnChan);
    }

    public static PstnChannel getPstnChannel(String registerGroup, String billingGroup) {
        return registrar().getPstnChannel(registerGroup, billingGroup);
    }

    public static void addConferenceService(ConferenceService srv, String regGroup, ConferenceChannel channel)
            throws TelecomException {
        registrar().addConferenceService(srv, regGroup, channel);
    }

    public static void removeConferenceService(ConferenceService srv, String group, ConferenceChannel channel)
            throws TelecomException {
        registrar().removeConferenceService(srv, group, channel);
    }

    public static void releaseMediaChannel(Channel channel) throws TelecomException {
        registrar().releaseMediaChannel(channel);
    }

    public static void registerMediaChannel(MediaChannel channel, String regGroup, int caps) {
        registrar().registerMediaChannel(channel, regGroup, caps);
    }

    public static boolean unregisterMediaChannel(MediaChannel channel) {
        return registrar().unregisterMediaChannel(channel);
    }

    public static String getDefaultCSHostname() {
        return registrar().getDefaultCSHostname();
    }

    /**
     * Even toString creates the registrar if no call has done so yet.
     */
    @Override
    public String toString() {
        return registrar().toString();
    }
}
