/*
 * Registers with JAXB the factory methods for this package's message types, so a context built for
 * the package can create them. Each no-argument method returns a fresh, empty instance with no
 * links to other objects. The one-argument createImmMessage instead wraps an existing value in a
 * JAXBElement named ImmMessage, and this is how that type is marshalled as a top-level element.
 */
package com.syratec.nice.imm;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The qualified name of the top-level element, in the same namespace the package declares. It
     * is built once and reused for every wrapper.
     */
    private final static QName _ImmMessage_QNAME = new QName("http://nice.com/NICEPerform3/Integrations/V1/IMM", "ImmMessage");

    /**
     * Holds no state, so a single instance can serve any number of calls.
     */
    public ObjectFactory() {
    }

    public ImmMessage createImmMessage() {
        return new ImmMessage();
    }

    public ImmMessages createImmMessages() {
        return new ImmMessages();
    }

    public Started createStarted() {
        return new Started();
    }

    public Message createMessage() {
        return new Message();
    }

    public CallInfo createCallInfo() {
        return new CallInfo();
    }

    public PrivateData createPrivateData() {
        return new PrivateData();
    }

    public Initiated createInitiated() {
        return new Initiated();
    }

    public AgentStatus createAgentStatus() {
        return new AgentStatus();
    }

    public DevicePresenceMessage createDevicePresenceMessage() {
        return new DevicePresenceMessage();
    }

    public Redirection createRedirection() {
        return new Redirection();
    }

    public Retrieved createRetrieved() {
        return new Retrieved();
    }

    public Failure createFailure() {
        return new Failure();
    }

    public AgentStatusMessage createAgentStatusMessage() {
        return new AgentStatusMessage();
    }

    public DevicePresence createDevicePresence() {
        return new DevicePresence();
    }

    public Ended createEnded() {
        return new Ended();
    }

    public MessageData createMessageData() {
        return new MessageData();
    }

    public Device createDevice() {
        return new Device();
    }

    public CallStateMessage createCallStateMessage() {
        return new CallStateMessage();
    }

    public MediaInformation createMediaInformation() {
        return new MediaInformation();
    }

    public Provisional createProvisional() {
        return new Provisional();
    }

    public NetworkInformation createNetworkInformation() {
        return new NetworkInformation();
    }

    public SpecificData createSpecificData() {
        return new SpecificData();
    }

    public Participant createParticipant() {
        return new Participant();
    }

    public TrunkIdentifier createTrunkIdentifier() {
        return new TrunkIdentifier();
    }

    public Hold createHold() {
        return new Hold();
    }

    /**
     * The declaration ties this method to the element name, which lets the unmarshaller hand back
     * ImmMessage roots as JAXBElement values.
     */
    @XmlElementDecl(namespace = "http://nice.com/NICEPerform3/Integrations/V1/IMM", name = "ImmMessage")
    public JAXBElement<ImmMessage> createImmMessage(ImmMessage value) {
        // A null scope makes the element global rather than local to some containing type.
        return new JAXBElement<ImmMessage>(_ImmMessage_QNAME, ImmMessage.class, null, value);
    }

}
