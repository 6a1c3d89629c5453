/*
 * Collects user attribute changes, groups them by domain and sends them as a message to each
 * domain's host and backup host; on the receiving side it replays such a message into a
 * UserUpdatedMessenger. A caller records changes through getChangesCollector(), whose set drops
 * duplicates, and then calls publish(), which looks up the destination hosts in a transaction
 * before sending. consume() checks the message type and dispatches each notification through the
 * UserAttribute enum, which maps the integer id carried in a Notification back to the matching
 * callback.
 */
package com.syratec.inf;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.util.Logger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

import org.apache.log4j.Level;

public class UserUpdatedNotification {

  /**
   * Each constant forwards to its own UserUpdatedMessenger method; the integer id is what travels
   * inside a Notification.
   */
  enum UserAttribute {
    NAME_UPDATED(1) {
      @Override
      void consumeMessage(UserUpdatedMessenger handler, long userId, long domainId) {
        handler.nameUpdated(userId, domainId);
      }
    },
    PASSWORD_UPDATED(2) {
      @Override
      void consumeMessage(UserUpdatedMessenger handler, long userId, long domainId) {
        handler.passwordUpdated(userId, domainId);
      }
    },
    EMAIL_UPDATED(3) {
      @Override
      void consumeMessage(UserUpdatedMessenger handler, long userId, long domainId) {
        handler.emailUpdated(userId, domainId);
      }
    },
    PHOENIX_MIGRATION_STATE_UPDATED(4) {
      @Override
      void consumeMessage(UserUpdatedMessenger handler, long userId, long domainId) {
        handler.phoenixMigrationStateUpdated(userId, domainId);
      }
    };

    private final int id;

    abstract void consumeMessage(UserUpdatedMessenger handler, long userId, long domainId);

    public int getId() {
      return id;
    }

    private UserAttribute(int id) {
      this.id = id;
      // Registers the id as each constant is built, so a duplicate id fails class initialization
      // with this exception.
      if (Holder.map.put(id, this) != null) {
        throw new IllegalArgumentException("EACH AccountAttribute MUST HAVE UNIQUE ID. DUPLICATED ID DETECTED: "
            + id);
      }
    }

    /**
     * A nested holder makes the map exist before the enum constants run their constructors,
     * because an enum's own static fields are initialized only after its constants.
     */
    private static final class Holder {
      static final Map<Integer, UserAttribute> map = new HashMap<Integer, UserAttribute>();
    }

    /**
     * Returns null for an id that no constant registered.
     */
    public static UserAttribute getById(int id) {
      return Holder.map.get(id);
    }
  }

  static class ChangesCollector implements UserUpdatedMessenger {

    /**
     * Set semantics collapse repeated reports of the same user, domain and attribute into one
     * notification.
     */
    private Set<Notification> notifications;

    public ChangesCollector() {
      notifications = new HashSet<>();
    }

    public Set<Notification> getNotifications() {
      return notifications;
    }

    public void nameUpdated(long userId, long domainId) {
      notifications.add(new Notification(userId, domainId, UserAttribute.NAME_UPDATED));
    }

    public void passwordUpdated(long userId, long domainId) {
      notifications.add(new Notification(userId, domainId, UserAttribute.PASSWORD_UPDATED));
    }

    public void emailUpdated(long userId, long domainId) {
      notifications.add(new Notification(userId, domainId, UserAttribute.EMAIL_UPDATED));
    }

    @Override
    public void phoenixMigrationStateUpdated(long userId, long domainId) {
      notifications.add(new Notification(userId, domainId, UserAttribute.PHOENIX_MIGRATION_STATE_UPDATED));
    }
  }

  private static final Logger LOG = new Logger(UserUpdatedNotification.class);
  private final ChangesCollector changesCollector = new ChangesCollector();

  public UserUpdatedMessenger getChangesCollector() {
    return changesCollector;
  }

  /**
   * Returns false without calling the handler when the object is not a UserUpdatedMsg, and true
   * after every notification in it has been dispatched.
   */
  public static boolean consume(Serializable notification, UserUpdatedMessenger handler) {
    if (!(notification instanceof UserUpdatedMsg)) {
      return false;
    }
    UserUpdatedMsg msg = (UserUpdatedMsg) notification;
    LOG.info("consume(): " + msg);
    // Each notification is dispatched with the message's domain id, which matches its own because
    // publish groups notifications by domain.
    long domainId = msg.getDomainId();
    for (Notification notif : msg.getNotifications()) {
      notif.getUserAttribute().consumeMessage(handler, notif.getUserId(), domainId);
    }
    return true;
  }

  public void publish(String source) {
    LOG.entering(Level.INFO, "publish", new Object[] {source,
        changesCollector.getNotifications().toString()});
    // The collected set is not cleared, so calling publish again sends the same notifications
    // again.
    Set<Notification> notifications = changesCollector.getNotifications();
    if (notifications.isEmpty()) {
      LOG.debug("nothing to publish");
      return;
    }
    // send all deltas related to particular domain to PDC and BDC of this
    // domain
    Map<Long, Set<Notification>> notificationsMap = new HashMap<>();
    // Groups by domain id; for example, changes for users in domains 5 and 7 yield two map entries
    // and two rounds of sending.
    for (Notification notification : notifications) {
      Set<Notification> domainNotifications = notificationsMap.get(notification.getDomainId());
      if (domainNotifications == null) {
        domainNotifications = new HashSet<>();
        notificationsMap.put(notification.getDomainId(), domainNotifications);
      }
      domainNotifications.add(notification);
    }
    for (Map.Entry<Long, Set<Notification>> entry : notificationsMap.entrySet()) {
      Long domainId = entry.getKey();
      Set<Notification> domainNotifications = entry.getValue();
      Destination pdcDestination, bdcDestination;
      // Only the host lookups run inside the transaction, which is committed before any message is
      // sent.
      try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
        DomainLocal domain = LocalHomes.getDomainHome(true).findById(domainId);
        pdcDestination = getDestination(domain.getDomainHost());
        bdcDestination = getDestination(domain.getBackupDCDomainHost());
        tx.commit();
      } catch (FinderException e) {
        throw new EJBException(e);
      }
      // The same notification set goes to both hosts; a missing host gives a null destination,
      // which sendNotification skips.
      sendNotification(source, domainId, pdcDestination, domainNotifications);
      sendNotification(source, domainId, bdcDestination, domainNotifications);
    }
  }

  private static void sendNotification(String source, long domainId, Destination destination, Set<Notification> notifications) {
    LOG.entering(Level.INFO, "sendNotification", new Object[] {destination, notifications});
    if (destination == null || notifications.isEmpty()) {
      return;
    }
    DCComProvider dcComProvider = ServiceUtil.getDCComProvider();
    UserUpdatedMsg message = new UserUpdatedMsg(source, domainId, notifications);
    LOG.info("going to send DCCom notification: " + message);
    // A send failure becomes an unchecked exception that stops publish from reaching later hosts
    // and domains.
    try {
      dcComProvider.sendMessage(destination.getDataCenterName(), destination.getHostName(), message);
    } catch (DCComException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Built from the host's data center name and host name; null when the domain has no such host.
   */
  private static Destination getDestination(DomainHostLocal domainHost) {
    return domainHost == null ? null : new Destination(domainHost.getHost().getProvider()
        .getDataCenter().getName(), domainHost.getHost().getName());
  }

  /**
   * Holds the data center and host names that the DCCom provider is addressed with.
   */
  private static final class Destination {

    private final String dataCenterName;
    private final String hostName;

    public Destination(String dataCenterName, String hostName) {
      this.dataCenterName = dataCenterName;
      this.hostName = hostName;
    }

    public String getDataCenterName() {
      return dataCenterName;
    }

    public String getHostName() {
      return hostName;
    }

    @Override
    public String toString() {
      return "Destination [dataCenterName=" + dataCenterName + ", hostName=" + hostName + "]";
    }
  }

  private static final class UserUpdatedMsg extends ConfigUpdateMessage {

    private static final long serialVersionUID = 1L;

    private final long domainId;
    /**
     * Kept as an array rather than the caller's set, and filled element by element in the
     * constructor.
     */
    private final Notification[] notifications;

    public UserUpdatedMsg(Object source, long domainId, Set<Notification> notifications) {
      super(source);
      this.domainId = domainId;
      if (notifications == null) {
        this.notifications = null;
      } else {
        this.notifications = new Notification[notifications.size()];
        int i = 0;
        for (Notification notification : notifications) {
          this.notifications[i++] = notification;
        }
      }
    }

    /**
     * Builds a new set on each call, so changes to the returned set do not reach the message.
     */
    public Set<Notification> getNotifications() {
      return new HashSet<>(Arrays.asList(notifications));
    }

    public long getDomainId() {
      return domainId;
    }

    @Override
    public String toString() {
      return super.toString() + "[domainId=" + domainId + ", notifications="
          + Arrays.toString(notifications) + "]";
    }
  }

  static class Notification implements Serializable {

    private final long userId;
    private final long domainId;
    /**
     * Stores the attribute's integer id rather than the enum; getUserAttribute maps it back
     * through UserAttribute.getById.
     */
    private final int modifiedAttribute;

    public Notification(long userId, long domainId, UserAttribute attribute) {
      this.userId = userId;
      this.domainId = domainId;
      this.modifiedAttribute = attribute.getId();
    }

    public long getUserId() {
      return userId;
    }

    public long getDomainId() {
      return domainId;
    }

    public UserAttribute getUserAttribute() {
      return UserAttribute.getById(modifiedAttribute);
    }

    /**
     * Folds each long into an int by XORing its upper and lower 32 bits, then mixes the three
     * fields with prime 31, matching the fields that equals compares.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (int) (domainId ^ (domainId >>> 32));
      result = prime * result + modifiedAttribute;
      result = prime * result + (int) (userId ^ (userId >>> 32));
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      Notification other = (Notification) obj;
      if (domainId != other.domainId) {
        return false;
      }
      if (modifiedAttribute != other.modifiedAttribute) {
        return false;
      }
      if (userId != other.userId) {
        return false;
      }
      return true;
    }

    @Override
    public String toString() {
      // domainId is left out of the text.
      return "Notification[userId=" + userId + ", modifiedAttribute=" + modifiedAttribute + "}";
    }
  }
}
