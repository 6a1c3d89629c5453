package com.syratec.dccom.impl.jgroups;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.util.LoggingRunnable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Data center communication facility router.
 */
class DCComRouter implements AbstractDCComMember {
  private static final Logger log = Logger.getLogger(DCComRouter.class);

  private final AbstractDCComFactory factory;
  private final F9ThreadFactory threadFactory;
  private volatile ExecutorService viewChangeExecutor = null;
  private final LinkedBlockingQueue<Runnable> tasksQueue = new LinkedBlockingQueue<Runnable>();

  /**
   * Creates new DCComRouter.
   * @param factory    the channels factory.
   * @param threadFactory the thread factory to be used by all threads in this facility.
   */
  public DCComRouter(AbstractDCComFactory factory, F9ThreadFactory threadFactory) {
    this.factory = factory;
    this.threadFactory = threadFactory;
  }

  /**
   * Returns whether this host is bridge for global network.
   * @return whether is coordinator of local group.
   */
  public boolean isGlobalBridge() {
    return null != local && local.isCoordinator();
  }

  /**
   * Returns list of hosts that are members of local group.
   * @return the set of hosts.
   */
  public Set<String> getLocalHosts() {
    if (null != local) {
      Set<String> members = local.getMembers();
      Set<String> result = new HashSet<String>(members.size());
      for (String member : members) {
        String host = factory.getHost(member);
        if (null != host) {
          result.add(host);
        }
      }
      return result;
    } else {
      return new HashSet<String>();
    }
  }

  /**
   * Returns the list of bridges through which hosts from various data centers are connected to others.
   * @return the map 'data center' -> list(bridge host).
   */
  public Map<String, Set<String>> getGlobalBridges() {
    if (isGlobalBridge()) {
      Map<String, Set<String>> result = new HashMap<String, Set<String>>();
      for (Map.Entry<String, DCComGroupMember> entry : this.globals.entrySet()) {
        DCComGroupMember global = entry.getValue();
        Set<String> members = global.getMembers();
        for (String member : members) {
          String host = factory.getHost(member);
          String group = factory.getLocalGroup(host);
          if (null != host && null != group) {
            // A data center reachable through several global members collects all of its bridge
            // hosts under one key.
            if (!result.containsKey(group)) {
              result.put(group, new HashSet<String>());
            }
            result.get(group).add(host);
          }
        }
      }
      return result;
    } else {
      // A host that is not a bridge reports the last topology that a bridge broadcast as a
      // DCComGlobalView, read-only and possibly stale.
      return Collections.unmodifiableMap(globalBridges);
    }
  }

  /**
   * Sends message to the set of addresses in local data center.
   * @param addresses the set of destination addresses.
   * @param dst the destination.
   * @param message the message to send.
   * @return whether the message was sent.
   */
  private boolean sendLocalMessage(Set<String> addresses, String dst, Serializable message) {
    assert (null != dst) : "dst should not be null";
    assert (null != message) : "message cannot be null";
    if (null != local) {
      return local.sendMessage(addresses, dst, message);
    } else {
      log.warn("Cannot send message - not connected.");
      return false;
    }
  }

  /**
   * Sends to the addresses of one host of the local group.
   */
  private boolean sendLocalMessageToHost(String host, String dst, Serializable message) {
    if (null == local) {
      log.warn("Cannot send message - not connected.");
      return false;
    }
    return sendLocalMessage(getAddressesByHost(host, local.getMembers()), dst, message);
  }

  /**
   * Filters addresses by host.
   * @param host the host.
   * @param addresses the set of addresses to filter.
   * @return the set of addresses from destination host.
   */
  private Set<String> getAddressesByHost(String host, Set<String> addresses) {
    assert (null != host) : "host cannot be null";
    assert (null != addresses) : "addresses cannot be null";
    Set<String> result = new HashSet<String>();
    for (String address : addresses) {
      String hostName = factory.getHost(address);
      if (null != hostName && host.equals(hostName)) {
        result.add(address);
      }
    }
    return result;
  }

  /**
   * Sends message to local hosts that are global bridges.
   * @param groups the list of data centers to which message should be sent.
   * @param dst the destination address.
   * @param message the message itself.
   * @param srcHost source host name.
   * @return true if all messages were sent successfully.
   */
  private boolean sendGlobalMessage(Set<String> groups, String dst, Serializable message, String srcHost) {
    assert (null != message) : "message cannot be null";
    assert (null != dst) : "dst cannot be null";
    if (isGlobalBridge()) {
      // A null group set means every connected data center; in that case iteration runs over the
      // live key set of the concurrent map.
      Set<String> groupsSafe = null != groups ? groups : this.globals.keySet();
      boolean pass = true;
      for (String group : groupsSafe) {
        DCComGroupMember gm = this.globals.get(group);
        if (null != gm) {
          Set<String> addresses = gm.getMembers();
          Set<String> removes = new HashSet<String>();
          for(String address : addresses) {
            // A bridge never forwards into its own data center or back to the host the message
            // came from, so a message relayed between bridges does not bounce back and forth.
            if (factory.getHost(address).equals(factory.getHost())) {
              removes.add(address); //не посылать самим себе в ЦОД
            }
            if (factory.getHost(address).equals(srcHost)) {
              removes.add(address); //не посылать обратно хосту-источнику
            }
          }
          // This removes entries from the set returned by getMembers; if that set is shared with
          // the group member, its membership view changes too.
          addresses.removeAll(removes);
          pass &= gm.sendMessage(addresses, dst, message);
        }
      }
      return pass;
    } else {
      // A host that is not a bridge hands the message to the local coordinator, which is the
      // bridge, and that host forwards it. The groups argument is ignored on this path.
      if (null == local) {
        log.warn("Cannot send message - not connected.");
        return false;
      }
      String coordinator = local.getCoordinator();
      String bridge = factory.getHost(coordinator);
      Set<String> points = getAddressesByHost(bridge, local.getMembers());
      return local.sendMessage(points, dst, message);
    }
  }

  /**
   * 
   * @param destination адрес назначения
   * @param message посылаемое сообщение
   * @return true, если сообщение отправлено успешно
   */
  public boolean sendMessage(String destination, Serializable message) {
    // While stopped, sends fail immediately and nothing is queued.
    if (!this.started) {
      log.error("Not Connected");
      return false;
    }
    assert (null != destination) : "dst cannot be null";
    assert (null != message) : "message cannot be null";
    String srcGroup = factory.getLocalGroup();
    String srcHost = factory.getHost();
    String dstGroup = factory.getGroup(destination);
    String dstHost = factory.getHost(destination);
    String dst;
    // This placeholder host resolves to the current local coordinator, so singleton services are
    // always addressed to whichever host is bridge now.
    if ("HOST_WITH_SINGLETON_SERVICES".equals(dstHost)) {
      if (null == local) {
        log.warn("Cannot send message - not connected.");
        return false;
      }
      dstGroup = factory.getLocalGroup();
      dstHost = factory.getHost(local.getCoordinator());
      dst = factory.createAddress(dstGroup, dstHost);
    } else {
      dst = destination;
    }
    boolean pass = true;
    // A null, empty or "*" group means the group is not specified: the message is either a
    // broadcast or addressed by host only.
    if (null != dstGroup && !dstGroup.equals("*") && !dstGroup.equals("")) { // point-to-group or point-to-point
      if (null != dstHost && !dstHost.equals("*") && !dstHost.equals("")) { // point-to-point
        if (dstGroup.equals(factory.getLocalGroup())) { // local point-to-point
          if (factory.getHost().equals(dstHost)) { // send to itself
            // A message sent to this host itself is delivered straight to the listener, with the
            // local group and host as source, and never reaches the network.
            if (null != listener) {
              listener.receive(srcGroup, srcHost, message);
            }
          } else { // send to other host in local group
            pass &= sendLocalMessageToHost(dstHost, dst, message);
          }
        } else { // global point-to-point
          if (isGlobalBridge()) { // if I'm bridge
            Set<String> dstGroups = new HashSet<String>();
            dstGroups.add(dstGroup);
            pass &= sendGlobalMessage(dstGroups, dst, message, null);
          } else { // not bridge
            pass &= sendGlobalMessage(null, dst, message, null);
          }
        }
      } else { // point-to-group
        if (dstGroup.equals(factory.getLocalGroup())) { // local point-to-group
          // A local group message is also delivered to this host's own listener, because the group
          // send is not relied on to loop back.
          pass &= sendLocalMessage(null, dst, message);
          if (null != listener) {
            listener.receive(srcGroup, srcHost, message);
          }
        } else { // global point-to-group
          if (isGlobalBridge()) { // if I'm bridge
            Set<String> groups = new HashSet<String>();
            groups.add(dstGroup);
            pass &= sendGlobalMessage(groups, dst, message, null);
          } else {
            pass &= sendGlobalMessage(null, dst, message, null);
          }
        }
      }
    } else { // broadcast or point-to-point with unknown group or group-to-something
      if (null != dstHost && !dstHost.equals("*") && !dstHost.equals("")) { // point-to-point
        if (dstHost.equals(factory.getHost())) { // send to itself
          if (null != listener) {
            listener.receive(srcGroup, srcHost, message);
          }
        } else { // send to other host in local or global group
          // A host outside any known group gives a null group and is sent toward the global
          // network.
          String group = factory.getLocalGroup(dstHost);
          if (null != group && group.equals(factory.getLocalGroup())) { // local point-to-point
            pass &= sendLocalMessageToHost(dstHost, dst, message);
          } else { // global point-to-point
            if (isGlobalBridge()) { // if I'm bridge
              Set<String> groups = new HashSet<String>();
              groups.add(group);
              pass &= sendGlobalMessage(null != group ? groups : null, dst, message, null);
            } else {
              pass &= sendGlobalMessage(null, dst, message, null);
            }
          }
        }
      } else { // broadcast
        pass &= sendLocalMessage(null, dst, message);
        // Only the bridge pushes a broadcast to other data centers; other hosts reach the bridge
        // through the local send above.
        if (isGlobalBridge()) {
          pass &= sendGlobalMessage(null, dst, message, null);
        }
        if (null != listener) {
          listener.receive(srcGroup, srcHost, message);
        }
      }
    }
    return pass;
  }

  /**
   * Data center group member used to manage local group.
   */
  private volatile DCComGroupMember local = null;

  DCComGroupMember getLocalMember() {
    return local;
  }


  /**
   * Data center group member used to manage each global group.
   */
  private final Map<String, DCComGroupMember> globals =
      new ConcurrentHashMap<String, DCComGroupMember>();

  /**
   * Whether was started and not stopped.
   */
  private volatile boolean started = false;

  @Override
  public boolean isStarted() {
    return started;
  }

  void setViewChangeExecutor(ExecutorService executor) {
    viewChangeExecutor = executor;
  }

  /**
   * Starts facility.
   * @return whether started successfully.
   */
  @Override
  public boolean start() {
    if (!this.started) {
      if (viewChangeExecutor == null){       
        // One core thread, one maximum thread and an unbounded queue: view-change tasks run
        // strictly in submission order and submit never rejects while the executor is running.
        viewChangeExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, tasksQueue,
            threadFactory);
      }
      AbstractDCComChannel channel = factory.buildLocalChannel();
      if (null != channel) {
        AbstractDCComChannel[] channels = {channel};
        // With no local channel, the router still counts as started but stays unconnected; refresh
        // retries building the channel.
        this.local = new DCComGroupMember(this, channels);
        this.local.start();
      }
      this.started = true;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Stops facility.
   * @return whether stopped successfully.
   */
  @Override
  public boolean stop() {
    if (this.started) {
      // The flag is cleared first so that concurrent sends are refused while the members are being
      // torn down.
      this.started = false;
      if (viewChangeExecutor != null) {
        viewChangeExecutor.shutdownNow();
        viewChangeExecutor = null;
      }

      // Removing entries while iterating is allowed because the concurrent map's iterators never
      // throw ConcurrentModificationException.
      for (Map.Entry<String, DCComGroupMember> entry : this.globals.entrySet()) {
        String key = entry.getKey();
        entry.getValue().stop();
        this.globals.remove(key);
        this.globalBridges.clear();
      }

      if (null != this.local) {
        this.local.stop();
        this.local = null;
      }
      return true;
    } else {
      return false;
    }
  }


  /**
   * Listener of messages and network state.
   */
  private volatile DCComObserver listener = null;

  /**
   * Sets listener of this router.
   * @param listener the listener
   */
  public void setListener(DCComObserver listener) {
    this.listener = listener;
  }

  protected DCComObserver getListener() {
    return this.listener;
  }

  /**
   * Refreshes the state of router information: whether global and local channels were open. If not, they will be opened.
   */
  public void refresh() {
    if (this.started) {
      if (null == this.local) {
        AbstractDCComChannel channel = factory.buildLocalChannel();
        if (null != channel) {
          AbstractDCComChannel[] channels = {channel};
          this.local = new DCComGroupMember(this, channels);
          this.local.start();
        }
      } else {
        if (null != this.local) {
          // Replays the current local view so that bridge connections are rebuilt or dropped to
          // match the current coordinator.
          this.viewAccepted(this.local.getCoordinator(), this.local.getMembers(), this.local);
        }
      }
    }
  } 

  /**
   * Callback for JGroups events - new network state.
   * @param creator who created network change.
   * @param members the current list of group members.
   * @param member group member that triggered this event.
   */
  void viewAccepted(final String creator, final Set<String> members, final DCComGroupMember member) {
    assert (null != creator) : "creator cannot be null";
    assert (null != members) : "members cannot be null";
    final DCComRouter router = this;

    // This throws NullPointerException if the router was never started or has been stopped,
    // because stop clears the executor field.
    viewChangeExecutor.submit(new LoggingRunnable(log) {
      // View changes are applied one at a time on the single-threaded executor, so opening and
      // closing global members never runs concurrently with another view change from this router.
      @Override
      public void runLogged() throws Exception {
        this.setErrorLogMessage("Error processing view change notification from " + creator);

        // processing local group member info
        if (null != local && local == member) {

          // Whoever is named as the view creator is treated as the local coordinator, so a host
          // compares only host names; two members on the same host would both count as
          // coordinator.
          boolean isCoordinator = factory.getHost(creator).equals(factory.getHost());
          if (isCoordinator) { // if I'm coordinator

            // An empty global map means this host has only just taken the bridge role.
            if (globals.size() == 0) {
              log.debug("I became coordinator in local data center network. Starting bridge to global network.");
            }

            Set<String> peerGroups = factory.getPeerGroups();

            // opening all missing global connections
            for (String peerGroup : peerGroups) {
              if (!globals.containsKey(peerGroup)) {
                AbstractDCComChannel channel = factory.buildGlobalChannel(peerGroup);
                if (null != channel) {
                  DCComGroupMember groupMember =
                      new DCComGroupMember(router, new AbstractDCComChannel[]{channel});
                  groupMember.start();
                  globals.put(peerGroup, groupMember);
                  log.debug("Bridge to \'" + peerGroup + "\' established.");
                }
              }
            }

            // closing all undesired global connections
            for (Map.Entry<String, DCComGroupMember> entry : globals.entrySet()) {
              if (!peerGroups.contains(entry.getKey())) {
                String key = entry.getKey();
                DCComGroupMember value = entry.getValue();
                value.stop();
                globals.remove(key);
                globalBridges.remove(key);
              }
            }

          } else if (!isCoordinator) { // if I'm not coordinator

            if (globals.size() > 0) {
              log.debug("I lost local data center network coordinator role. Stopping bridge to " +
                "global network. " + creator + " will be bridge from now.");
            }

            // closing all open global connections
            boolean stopped = false;
            // Only the global members are stopped here; globalBridges is kept, so getGlobalBridges
            // keeps reporting the old topology until a new view arrives.
            for (Map.Entry<String, DCComGroupMember> entry : globals.entrySet()) {
              String key = entry.getKey();
              entry.getValue().stop();
              globals.remove(key);
              stopped = true;
            }
            if (stopped) {
              log.debug("Bridge has been stopped.");
            }

          }
        }

        // notifying router listeners
        DCComObserver listener = router.listener;
        if (null != listener) {

          // notifying about topology changes in remote groups
          if (globals.containsValue(member)) {

            Set<String> dcs = new HashSet<String>();
            dcs.addAll(getGlobalBridges().keySet());

            for(String bridge : members) {
              String bridgeHost = factory.getHost(bridge);
              if (null != bridgeHost) {
                String dcName = factory.getLocalGroup(bridgeHost);
                if (null != dcName) {
                  dcs.add(dcName);
                }
              }
            }

            listener.viewGlobalGroups(dcs);
          }

          // notifying about topology changes in local group
          if (null != local && local == member){
            Set<String> hids = new LinkedHashSet<String>();
            for (String ch : members) {
              String hostName = factory.getHost(ch);
              // Members whose host is missing, empty or the "*" wildcard are logged and left out
              // of the reported host list.
              if (null != hostName && !"".equals(hostName) && !"*".equals(hostName)) {
                hids.add(hostName);
              } else {
                log.warn("Group member \'" + ch + "\' is not valid.");
              }
            }
            listener.viewHosts(factory.getHost(creator), hids);
          }
        }

        // if I'm bridge than I should notify all other local hosts about global network topology
        if (isGlobalBridge()) {
          // Every view change makes the bridge push the current global topology to all local hosts
          // as a group message.
          String dst = factory.createAddress(factory.getLocalGroup(), "*");
          sendLocalMessage(null, dst, new DCComGlobalView(getGlobalBridges()));
        }
      }
    });

    // The queue length is only known to be meaningful when the router built its own executor; with
    // an injected executor this queue stays empty.
    log.debug("Submitted view change notification from " + creator + ", queue length: " + tasksQueue.size());
  }

  /**
   * Data center group name -> set of bridge host names.
   */
  private final Map<String, Set<String>> globalBridges = new ConcurrentHashMap<String, Set<String>>();

  /**
   * Callback for JGroups - new message received.
   * @param msg the message.
   * @param dst the destination for this message
   * @param src the source of this message.
   */
  void receive(Serializable msg, String dst, String src) {
    String srcGroup = factory.getGroup(src);
    String srcHost = factory.getHost(src);
    String dstGroup = factory.getGroup(dst);
    String dstHost = factory.getHost(dst);
    // A topology message replaces the stored bridge map completely, and it is not handed to the
    // listener as an ordinary message.
    if (msg instanceof DCComGlobalView) {
      DCComGlobalView globalView = (DCComGlobalView)msg;
      globalBridges.clear();
      globalBridges.putAll(globalView.getBridges());
      if (null != listener) {
        listener.viewGlobalGroups(globalBridges.keySet());
      }
    } else if (null != dstGroup && !dstGroup.equals("*") && !dstGroup.equals("")) { // point to group or point to point
      if (null != dstHost && !dstHost.equals("*") && !dstHost.equals("")) { // point to point
        if (factory.getLocalGroup().equals(dstGroup)) { // local
          if (factory.getHost().equals(dstHost)) {
            if (null != listener) {
              listener.receive(srcGroup, srcHost, msg);
            }
          } else {
            Set<String> points = getAddressesByHost(dstHost, local.getMembers());
            sendLocalMessage(points, dst, msg);
          }
        } else {
          if (isGlobalBridge()) { // I'm bridge
            Set<String> dstGroups = new HashSet<String>();
            dstGroups.add(dstGroup);
            sendGlobalMessage(dstGroups, dst, msg, srcHost);
          } else {
            sendGlobalMessage(null, dst, msg, srcHost);
          }
        }
      } else { // group to group or point to group
        if (factory.getLocalGroup().equals(dstGroup) && factory.getLocalGroup().equals(srcGroup)) {
          // local msg from local group
          if (null != listener) {
            listener.receive(srcGroup, srcHost, msg);
          }

        } else if (factory.getLocalGroup().equals(dstGroup) && !factory.getLocalGroup().equals(srcGroup)) {
          // Global To Local

          sendLocalMessage(null, dst, msg);
          if (null != listener) {
            listener.receive(srcGroup, srcHost, msg);
          }

        } else if (!factory.getLocalGroup().equals(dstGroup) && factory.getLocalGroup().equals(srcGroup)) {
          // local msg to global
          if (isGlobalBridge()) {
            Set<String> dstGroups = new HashSet<String>();
            dstGroups.add(dstGroup);
            sendGlobalMessage(dstGroups, dst, msg, srcHost);
          } else {
            sendGlobalMessage(null, dst, msg, srcHost);
          }
        }
      }
    } else { // broadcast
      if (null != dstHost && !dstHost.equals("*") && !dstHost.equals("")) { // point to point
        if (factory.getHost().equals(dstHost)) { // received by itself
          if (null != listener) {
            listener.receive(srcGroup, srcHost, msg);
          }
        } else if (!factory.getLocalGroup().equals(srcGroup)) { // global to local point to point
          Set<String> points = getAddressesByHost(dstHost, local.getMembers());
          sendLocalMessage(points, dst, msg);
        } else { // global
          String group = factory.getLocalGroup(dstHost);
          Set<String> dstGroups = new HashSet<String>();
          dstGroups.add(group);
          sendGlobalMessage(null != group ? dstGroups : null, dst, msg, srcHost);
        }
      } else if (!factory.getLocalGroup().equals(srcGroup)) {
        sendLocalMessage(null, dst, msg);
        if (null != listener) {
          listener.receive(srcGroup, srcHost, msg);
        }
      } else { // local to global
        if (isGlobalBridge()) {
          sendGlobalMessage(null, dst, msg, srcHost);
        }
        if (null != listener) {
          listener.receive(srcGroup, srcHost, msg);
        }
      }
    }
  }

  @Override
  public String toString() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);
    ps.println("View change executor queue length: " + tasksQueue.size());
    ps.print("Local channel: ");
    ps.println(null != local ? local.toString() : "null.");
    ps.println("Global channels:");
    for (Map.Entry<String, DCComGroupMember> entry : globals.entrySet()) {
      ps.print("Channel to DataCenter \"" + entry.getKey() + "\": ");
      ps.println(null != entry.getValue() ? entry.getValue().toString() : "null.");
    }
    return baos.toString();
  }
}
