package com.syratec.cti.calabrio;

import static com.syratec.cti.calabrio.LinkMap.LinkType.DIRECT;
import static com.syratec.cti.calabrio.LinkMap.LinkType.INDIRECT;
import static com.google.common.base.Preconditions.checkNotNull;

import com.syratec.cti.calabrio.data.Call;
import com.syratec.cti.calabrio.data.Party;
import com.syratec.cti.calabrio.data.impl.CallImpl;
import com.syratec.nice.cti.CtiParticipant;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps linked party (i.e. agent or device), to other parties it is directly or indirectly linked to, along with the call
 * spanning the link
 *
 */
final class LinkMap {

  /**
   * DIRECT links come from an explicit link, conference or transfer; INDIRECT links are derived
   * from existing direct links and are never added on their own.
   */
  public enum LinkType {
    DIRECT, INDIRECT
  }

  /**
   * Immutable value; equality covers type, both parties and the call, so the same pair on two
   * calls gives two distinct links.
   */
  public static final class Link {

    private final LinkType linkType;
    private final Party mainParty;
    private final Party linkedParty;
    private final Call linkCall;
    private final String toString;

    /**
     * Lazily cached hash; zero means not yet computed, so a hash that really is zero is recomputed
     * each time, with the same result.
     */
    private int hashCode;

    private Link(LinkType linkType, Party mainParty, Party linkedParty, Call linkCall) {
      this.linkType = checkNotNull(linkType);
      this.mainParty = checkNotNull(mainParty);
      this.linkedParty = checkNotNull(linkedParty);
      this.linkCall = checkNotNull(linkCall);
      hashCode = 0;
      // Built once in the constructor because all fields are final and non-null.
      toString = new StringBuilder(128).append(linkType).append(" link between ").append(mainParty).append(" and ")
          .append(linkedParty).append(" on ").append(linkCall).toString();
    }

    public Party getMainParty() {
      return mainParty;
    }

    public Party getLinkedParty() {
      return linkedParty;
    }

    public Call getLinkCall() {
      return linkCall;
    }

    public LinkType getLinkType() {
      return linkType;
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = 17;
        result = 31 * result + linkType.hashCode();
        result = 31 * result + mainParty.hashCode();
        result = 31 * result + linkedParty.hashCode();
        result = 31 * result + linkCall.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Link)) {
        return false;
      }

      Link link = (Link) obj;
      return linkType.equals(link.getLinkType()) && mainParty.equals(link.getMainParty())
          && linkedParty.equals(link.getLinkedParty()) && linkCall.equals(link.getLinkCall());
    }

    @Override
    public String toString() {
      return toString;
    }
  }

  private static final Logger LOG = LoggerFactory.getLogger(LinkMap.class);
  private final PartyFactory partyFactory;
  private final CallFactory callFactory;
  /**
   * Each party maps to its links as seen from that party; updateMap stores every link under both
   * parties, the second copy with the parties swapped.
   */
  private final Map<Party, Set<Link>> linkMap;

  public LinkMap(PartyFactory partyFactory, CallFactory callFactory) {
    this.partyFactory = checkNotNull(partyFactory);
    this.callFactory = checkNotNull(callFactory);
    linkMap = new LinkedHashMap<>();
  }

  /**
   * Creates new direct link
   *
   * @param from
   * @param to
   * @param linking
   *          One of party passed in @from and @to, party to which add link spanning call between @from and @to
   * @return
   */
  public Set<Link> link(CtiParticipant from, CtiParticipant to, CtiParticipant linking) {
    Party fromParty = partyFactory.get(from);
    Party toParty = partyFactory.get(to);
    Party linkedParty = null;
    Party linkingParty = null;
    // Parties are matched by DN, so linking must share a DN with from or to; if it matches both,
    // the from branch wins.
    if (from.getDn().equals(linking.getDn())) {
      linkedParty = toParty;
      linkingParty = fromParty;
    } else if (to.getDn().equals(linking.getDn())) {
      linkedParty = fromParty;
      linkingParty = toParty;
    }
    // Neither DN matched: nothing is added and an empty mutable set is returned.
    if (linkedParty == null) {
      LOG.warn("Wrong arguments passed from={} to={} linking={}", from, to, linking);
      return new LinkedHashSet<>();
    }
    Call linkCall = callFactory.getCall(from, to);
    // The main party is the non-linking side; addDirectLink then fans out indirect links from the
    // linking party's existing direct links.
    Link link = new Link(LinkType.DIRECT, linkedParty, linkingParty, linkCall);
    Set<Link> result = addDirectLink(link);
    LOG.trace("Added {} map={}", link, toString());
    return result;
  }

  /**
   * Gets all links for given participant
   *
   * @param participant
   * @return
   */
  public Set<Link> getLinks(CtiParticipant participant) {
    return getLinks(partyFactory.get(participant));
  }

  /**
   * Gets all links of given type for given participant
   *
   * @param participant
   * @return
   */
  public Set<Link> getLinks(CtiParticipant participant, LinkType linkType) {
    return getLinks(partyFactory.get(participant), linkType);
  }

  /**
   * Removes all links for given participant. Should be called any time participant is dropped out of call. Links
   * removed for given party are detached from linked party.
   *
   * @param participant
   * @return removed links
   */
  public Set<Link> removeLinks(CtiParticipant participant) {
    Set<Link> result = removeLinks(partyFactory.get(participant));
    LOG.trace("Links removed for {} map={}", participant, toString());
    return result;
  }

  /**
   * Joins map with another map originating from conference. Link participant is supposed to traverse all direct links on
   * conference map basing on conferenced party.
   *
   * @param conferencedLinkMap
   * @param onParticipant
   *          Party on which this is called is on conferenced map.
   * @return
   */
  public Set<Link> conference(LinkMap conferencedLinkMap, CtiParticipant onParticipant) {
    Party onParty = partyFactory.get(onParticipant);
    Set<Link> result = new LinkedHashSet<>();
    // Only DIRECT links are copied; indirect ones are rebuilt by addDirectLink. Parties are
    // swapped so onParty's peer becomes the one added to this map.
    for (Link conferenceLink : conferencedLinkMap.getLinks(onParty, LinkType.DIRECT)) {
      result.addAll(addDirectLink(new Link(conferenceLink.getLinkType(), conferenceLink.getLinkedParty(),
          conferenceLink.getMainParty(), conferenceLink.getLinkCall())));
    }
    LOG.trace("Conference with {} map={}", conferencedLinkMap, toString());
    return result;
  }

  /**
   * Constructs a link from transferred party across the map. Removes all links of transferring party and relinks party
   * on transferred map. Removing party is detached from conference. It is linked with party it was in consult session.
   * Party in link after removed party is linked with removed party in transferred link.
   *
   * @param transferredLinkMap
   * @param onParticipant
   * @return
   */
  public Set<Link> transfer(LinkMap transferredLinkMap, CtiParticipant onParticipant) {
    Party onParty = partyFactory.get(onParticipant);
    Set<Link> result = new LinkedHashSet<>();
    // Read before removeLinks below, which only changes this map; if the other map is this same
    // map, onParty's links would already be gone.
    Set<Link> transferredLinks = transferredLinkMap.getLinks(onParty, LinkType.DIRECT);
    // Every direct peer of onParty is linked to every direct peer of onParty on the transferred
    // map, so 2 peers by 3 links gives up to 6 new links.
    for (Link removedLink : removeLinks(onParty)) {
      if (removedLink.getLinkType() != DIRECT) {
        continue;
      }
      for (Link linkToTransfer : transferredLinks) {
        Call callToTransfer = linkToTransfer.getLinkCall();
        Call callAfterTransfer;
        // The transferred call keeps its session and call ids, but whichever end is onParty's
        // device is replaced by the removed peer's device.
        if (callToTransfer.getFrom().equals(onParty.getDevice())) {
          callAfterTransfer = new CallImpl(callToTransfer.getSessionId(), callToTransfer.getCallId(),
              callToTransfer.getCallType(), removedLink.getLinkedParty().getDevice(), callToTransfer.getTo());
        } else {
          callAfterTransfer = new CallImpl(callToTransfer.getSessionId(), callToTransfer.getCallId(),
              callToTransfer.getCallType(), callToTransfer.getFrom(), removedLink.getLinkedParty().getDevice());
        }
        Link linkAfterTransfer = new Link(DIRECT, removedLink.getLinkedParty(), linkToTransfer.getLinkedParty(),
            callAfterTransfer);
        result.addAll(addDirectLink(linkAfterTransfer));
      }
    }
    LOG.trace("Transferred from {} map={}", transferredLinkMap, toString());
    return result;
  }

  @Override
  public String toString() {
    return linkMap.toString();
  }

  private Set<Link> addDirectLink(Link link) {
    Set<Link> result = new LinkedHashSet<>();
    // Guards the invariant that only direct links are inserted explicitly.
    if (link.getLinkType() != DIRECT) {
      LOG.warn("Cannot add {}", link);
      return result;
    }
    // Refuses the link when both parties already have entries, even with no links left between
    // them; at least one side must be new to the map.
    if (linkMap.containsKey(link.getMainParty()) && linkMap.containsKey(link.getLinkedParty())) {
      LOG.warn("Both parties are on the map. Cannot add {}", link);
      return result;
    }
    result.add(link);
    Party linking = link.getLinkedParty();
    Party added = link.getMainParty();
    // Every direct peer of the linking party gains an indirect link to the added party, using a
    // copy of the peer's call with the linking party's end swapped for the added party's device.
    for (Link directLink : getLinks(linking, DIRECT)) {
      Call directCall = directLink.getLinkCall();
      Call indirectCall;
      // call between agent and other party - get device other than linking party
      if (directCall.getFrom().equals(linking.getDevice())) {
        indirectCall = new CallImpl(directCall.getSessionId(), directCall.getCallId(), directCall.getCallType(),
            added.getDevice(), directCall.getTo());
      } else {
        indirectCall = new CallImpl(directCall.getSessionId(), directCall.getCallId(), directCall.getCallType(),
            directCall.getFrom(), added.getDevice());
      }
      // The returned set holds the new direct link plus one indirect link per existing direct peer
      // of the linking party.
      result.add(new Link(INDIRECT, added, directLink.getLinkedParty(), indirectCall));
    }
    updateMap(result);
    return result;
  }

  private Set<Link> removeLinks(Party party) {
    // Drops the party's own entry, then strips the mirrored copies from peers by call equality,
    // which also removes any other peer link on that same call.
    Set<Link> links = linkMap.remove(party);
    // An unknown party yields an empty set, not null.
    if (links == null) {
      links = new LinkedHashSet<>();
    }
    for (Link link : links) {
      Set<Link> referencedLinks = linkMap.get(link.getLinkedParty());
      // The peer may already have been removed, so its entry can be missing.
      if (referencedLinks == null) {
        continue;
      }
      for (Iterator<Link> iter = referencedLinks.iterator(); iter.hasNext();) {
        if (iter.next().getLinkCall().equals(link.getLinkCall())) {
          iter.remove();
        }
      }
    }
    return links;
  }

  private Set<Link> getLinks(Party party) {
    Set<Link> links = linkMap.get(party);
    // Always returns a fresh copy, so callers and the filtering below cannot modify the map.
    return links != null ? new LinkedHashSet<>(links) : new LinkedHashSet<>();
  }

  private Set<Link> getLinks(Party party, LinkType linkType) {
    Set<Link> links = getLinks(party);
    for (Iterator<Link> iter = links.iterator(); iter.hasNext();) {
      if (iter.next().getLinkType() != linkType) {
        iter.remove();
      }
    }
    return links;
  }

  /**
   * Creates the party's set on first use; returns false when an equal link was already there.
   */
  private boolean updateMap(Party party, Link link) {
    Set<Link> links = linkMap.get(party);
    if (links == null) {
      links = new LinkedHashSet<>();
      linkMap.put(party, links);
    }
    return links.add(link);
  }

  private void updateMap(Link link) {
    updateMap(link.getMainParty(), link);
    // Stores the mirrored link so each party sees itself as the main party.
    updateMap(link.getLinkedParty(),
        new Link(link.getLinkType(), link.getLinkedParty(), link.getMainParty(), link.getLinkCall()));
  }

  private void updateMap(Set<Link> links) {
    for (Link link : links) {
      updateMap(link);
    }
  }
}
