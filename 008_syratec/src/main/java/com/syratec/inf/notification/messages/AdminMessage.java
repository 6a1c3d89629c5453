package com.syratec.inf.notification.messages;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.AdministratorTopic;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.TaskResult;
import com.syratec.inf.notification.NotificationException;
import com.syratec.inf.notification.NotificationMessage;
import com.syratec.nice.NiceLicense;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.zip.GZIPOutputStream;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

/**
 * Notification message for the administrator topic.
 */
public class AdminMessage extends NotificationMessage implements AdministratorTopic {
	// constants
	private static final Logger log = Logger.getLogger(AdminMessage.class);
	
	// attributes
	/*
		1	object created, id is valid
		2	object updated, id set for a single object; a large collection payload may be compressed
		3	object deleted, id set for a single object
		4	tenant features, payload is a set of TenantFeature
		5	task result, id is the task id
		6	notification text with its source, id is optional
		7	number of Nice licenses
		8	extents flags updated
		9	OBC prioritization ratio and priority flags
		10	server state
		11	boolean flag carried in state
		12, 13, 101	no additional properties
	*/
	ObjectType objectType = null;
	
	Object objectId = null;
	
	String objectName = null;

	Object payload = null;
	
	TaskResult taskResult = TaskResult.FAILED;
	
	String notificationText = null;
	
	NotificationSource notificationSource;
	
	int niceAgentCount;
	
	int niceScreenCount;

	int niceIEXCount;
	
	boolean priorityPrioritization;
	
	boolean ratioPrioritization;
	
	RoledId roledId = null;

	private long extentsFlags;

	private int state;

	public static AdminMessage createExtentsFlagsUpdated(long extentsFlags) {
		AdminMessage message = new AdminMessage(8);
		message.extentsFlags = extentsFlags;
		return message;
	}

    public static NotificationMessage tenantFeaturesUpdated(Collection<TenantFeature> tenantFeatures) {
    	AdminMessage message = new AdminMessage(4);
    	if (tenantFeatures != null && !tenantFeatures.isEmpty()) {
    		// EnumSet.copyOf throws on an empty collection, so empty or null input gets an empty
    		// EnumSet instead; the payload is therefore never null and type 4 is always sent as an
    		// ObjectMessage.
    		message.payload = EnumSet.copyOf(tenantFeatures);
    	} else {
    		message.payload = EnumSet.noneOf(TenantFeature.class);
    	}
    	return message;
    }

	public AdminMessage(int messageType) {
		super(messageType, "administrator");
	}

	/**
	 * Message When progress with create/update/delete operations
	 * @param messageType
	 * @param type
	 * @param objectId
	 */
	public AdminMessage(int messageType, ObjectType type, Long objectId) {
		this(messageType, type, objectId, null, null);
	}

	public AdminMessage(int messageType, ObjectType type, Long objectId, RoledId roledId) {
		this(messageType, type, objectId, roledId, null);
	}

	public AdminMessage(int messageType, ObjectType type, Long objectId, Serializable obj) {
		this(messageType, type, objectId, null, obj);
	}

	/**
	 * Message carrying a collection of objects
	 * @param messageType
	 * @param type
	 * @param objects
	 */
	public AdminMessage(int messageType, ObjectType type, Collection<? extends Serializable> objects) {
		this(messageType, type, null, null, objects);
	}

	public AdminMessage(int messageType, ObjectType type, Collection<? extends Serializable> objects, RoledId roledId) {
		this(messageType, type, null, roledId, objects);
	}

	public AdminMessage(int messageType, ObjectType type, Object objectId, RoledId roledId, Serializable obj) {
		// The cast to Object sends this call to the private constructor and keeps it from calling
		// itself.
		this(messageType, type, objectId, roledId, (Object)obj);
	}

	private AdminMessage(int messageType, ObjectType type, Object objectId, RoledId roledId, Object obj) {
		super(messageType, "administrator");
		this.objectType = type;
		this.objectId = objectId;
		this.roledId = roledId;
		this.payload = obj;
	}

	/**
	 * Message about task completed
	 * @param messageType
	 * @param taskResult
	 * @param taskId
	 */
	public AdminMessage(int messageType, TaskResult taskResult, Long taskId) {
		this(messageType, taskResult, taskId, null);
	}
	
	public AdminMessage(int messageType, TaskResult taskResult, Long taskId, Serializable obj) {
		super(messageType, "administrator");
		this.taskResult = taskResult;
		this.objectId = taskId;
		this.payload = obj;
	}
	
	/**
	 * Message to Administrator
	 * @param messageType
	 * @param notificationText
	 * @param notificationSource
	 * @param objectId
	 */
	public AdminMessage(int messageType, String notificationText, NotificationSource notificationSource, Long objectId) {
		super(messageType, "administrator");
		this.notificationText = notificationText;
		this.notificationSource = notificationSource;
		this.objectId = objectId;
	}
	
	/**
	 * Message with number of licensed Nice agents
	 * @param niceAgentCount
	 * @param niceScreenCount
	 * @param niceIEXCount
	 */
	public AdminMessage(int niceAgentCount, int niceScreenCount, int niceIEXCount) {
		// Type 7 is fixed here because only this constructor fills the Nice counts.
		super(7, "administrator");
		this.niceAgentCount = niceAgentCount;
		this.niceScreenCount = niceScreenCount;
		this.niceIEXCount = niceIEXCount;
	}

	/**
	 * Message with prioritization flags
	 * @param priorityPrioritization
	 * @param ratioPrioritization
	 * @param notificationSource
	 */
	public AdminMessage(boolean priorityPrioritization, boolean ratioPrioritization, NotificationSource notificationSource) {
		// Type 9 is fixed; build reads notificationSource for it, so it must not be null.
		super(9, "administrator");
		this.priorityPrioritization = priorityPrioritization;
        this.ratioPrioritization = ratioPrioritization;
        this.notificationSource = notificationSource;
	}
	
	/**
	 * Ctr with message type and ServerState
	 * @param messageType
	 * @param state
	 */
	public AdminMessage(int messageType, int state) {
		super(messageType, "administrator");
		this.state = state;
	}

    /**
     * Ctr with message type and payload
     *
     * @param messageType
     * @param obj
     */
    public AdminMessage(int messageType, Serializable obj) {
        super(messageType, "administrator");
        this.payload = obj;
    }

	/**
	 * Builds an ObjectMessage when a payload is set and a plain Message otherwise, adds user
	 * properties, lets the base class add its own, then adds properties by type. An unknown type
	 * throws NotificationException after the message has been created.
	 */
	@Override
	public Message build(TopicSession topicSession) throws JMSException {
		Message msg = null;
		if (payload != null) {
			ObjectMessage oMsg = topicSession.createObjectMessage();
			// message compression for list updates at the Administrator Topic
			if (    this.messageType == 2 &&
					this.objectId == null &&
					compressLargeMessages &&
					this.payload instanceof Collection &&
					((Collection<?>)this.payload).size() > 16)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					log.trace("compressing OBJECT_UPDATE message payload for Administrator Topic");
					// The body becomes a byte[] of the GZIP-compressed serialized collection, so
					// receivers must gunzip and deserialize it instead of reading the collection
					// directly.
					ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(baos));
                	oos.writeObject(payload);
                    // close() finishes the GZIP trailer before the bytes are read; reading baos
                    // before this would give a truncated stream.
                    oos.close();
                    oMsg.setObject(baos.toByteArray());
				} catch (IOException e) {
					// On failure only a warning is logged and oMsg keeps no body, so the message
					// is still sent with an empty object.
					log.warn("compressing OBJECT_UPDATE message payload failed", e);
				}
			} else {
				oMsg.setObject((Serializable) payload);
				// An uncompressed list update is marked with compressedPayload=false; the
				// compressed branch sets no such flag.
				if (this.messageType == 2 && this.objectId == null)
					oMsg.setBooleanProperty("compressedPayload", false);
			}
			msg = oMsg;
		} else {
			msg = topicSession.createMessage();
		}
		// userSet is always written, so receivers can filter on it whether or not a user is
		// attached.
		if(roledId != null) {
			msg.setLongProperty("userId", roledId.getUserId());
			msg.setStringProperty("userRole", roledId.getRole());
			msg.setBooleanProperty("userSet", true);
		} else {
			msg.setBooleanProperty("userSet", false);
		}
		super.build(msg);
		switch (messageType) {
		case 1:
			// Type 1 needs objectType and objectId to be non-null or it throws
			// NullPointerException; the id goes out as a String here, but as a long for types 2,
			// 3, 5 and 6.
			msg.setStringProperty("objectType",objectType.toString());
			msg.setStringProperty("id", objectId.toString());
			break;
		case 2:
		case 3:
			msg.setStringProperty("objectType", objectType.toString());
			if (objectId != null)
				msg.setLongProperty("id", (Long)objectId);
			break;
		case 4:
		case 12:
		case 13:
		case 101:
			break;
		case 5:
			msg.setStringProperty("taskResult",taskResult.toString());
			// Type 5 unboxes objectId, so a null task id throws NullPointerException.
			msg.setLongProperty("id", (Long) objectId);
			break;
		case 6:
			msg.setStringProperty("notificationText",notificationText);
			// notificationSource must be set for types 6 and 9, or name() throws.
			msg.setStringProperty("notificationSource",notificationSource.name());
			if (objectId != null)
				msg.setLongProperty("id", (Long) objectId);
			break;
		case 7:
            msg.setIntProperty(NiceLicense.USER.toString(), niceAgentCount);
            msg.setIntProperty(NiceLicense.SCREEN_RECORDED_AGENT.toString(), niceScreenCount);
            msg.setIntProperty(NiceLicense.IEX_SCHEDULED_AGENT.toString(), niceIEXCount);
			break;
		case 8:
			msg.setLongProperty("EXTENTS_CONFIG", extentsFlags);
			break;
		case 9:
            msg.setStringProperty("notificationSource",notificationSource.name());
            msg.setBooleanProperty("obcPrioritizationRatio", ratioPrioritization);
            msg.setBooleanProperty("obcPrioritizationPriority", priorityPrioritization);
			break;
			
		case 10:
            msg.setIntProperty("state", state);
			break;
		case 11:
            // Any nonzero state is sent as true.
            msg.setBooleanProperty("state", state == 0 ? Boolean.FALSE : Boolean.TRUE);
			break;
		default:
			throw new NotificationException("AdminMessage.build: incorrect message type " + messageType);
		}
		return msg;
	}

	@Override
	public Logger getLog() {
		return log;
	}
}
