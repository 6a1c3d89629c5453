/*
 * Holds the settings of one SIP provider as a serializable value object, together with two child
 * collections of pattern values. Each scalar field has a companion flag that turns true once the
 * field is assigned through a constructor or setter, and setting the id also keeps the separate
 * primary-key field in step. The add, remove and update methods for each child collection keep
 * four change lists (added, onceAdded, removed, updated) up to date, so callers can read what
 * changed since the last clean call and then reset the lists. Equality needs an assigned id on
 * both sides and then compares the id plus every other field; hashCode folds in those same fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Type arguments fix the id as Long. Each field that has a HasBeenSet flag gets that flag set by
 * its setter and by both copying constructors, and no shown code ever clears it again.
 */
public class SipProviderValue extends SipProviderValueBase
	implements Serializable, NamedIdObject<Long>
{
    //////////////////////
    // Fields

    private Long id;
    /**
     * Read by hasIdentity, so it gates equals: until setId, setPrimaryKey or a non-default
     * constructor runs, this value equals nothing but itself.
     */
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    /**
     * A primitive, so it defaults to 0 when never set; isIdentical compares it with == and
     * hashCode folds its high and low 32 bits together.
     */
    private long flags;
    private boolean flagsHasBeenSet = false;
    private String login;
    private boolean loginHasBeenSet = false;
    private String password;
    private boolean passwordHasBeenSet = false;
    private String fromUser;
    private boolean fromUserHasBeenSet = false;
    private String fromDomain;
    private boolean fromDomainHasBeenSet = false;
    private String toDomain;
    private boolean toDomainHasBeenSet = false;
    /**
     * Boxed, so unlike pingInterval, cps and channels it can hold null, and isIdentical treats two
     * nulls as equal.
     */
    private Long inboundDelayMs;
    private boolean inboundDelayMsHasBeenSet = false;
    private String grp;
    private boolean grpHasBeenSet = false;
    private int pingInterval;
    private boolean pingIntervalHasBeenSet = false;
    private String pingMethod;
    private boolean pingMethodHasBeenSet = false;
    /**
     * Compared with == in isIdentical and hashed through Float.floatToIntBits.
     */
    private float cps;
    private boolean cpsHasBeenSet = false;
    private int channels;
    private boolean channelsHasBeenSet = false;
    private String inboundAmpScript;
    private boolean inboundAmpScriptHasBeenSet = false;
    private String outboundAmpScript;
    private boolean outboundAmpScriptHasBeenSet = false;
    /**
     * The full-argument constructor leaves this null; only setCodecProfile and the copy
     * constructor assign it.
     */
    private CodecProfileValue CodecProfile;
    private boolean CodecProfileHasBeenSet = false;
    /**
     * Current children of this provider. The change lists further down are separate, and
     * setSipProviderPatternss and clearSipProviderPatternss alter this list without touching them.
     */
    private Collection<SipProviderPatternsValue> SipProviderPatternss = new ArrayList<SipProviderPatternsValue>();
    private Collection<SipProviderInboundPatternsValue> SipProviderInboundPatternss =
        new ArrayList<SipProviderInboundPatternsValue>();

    //////////////////////
    // Constructors

    public SipProviderValue()
    {
    }

    /**
     * Marks every scalar flag true even when null is passed, so a null name here still counts as
     * set. CodecProfile stays null and both child lists stay empty.
     */
    public SipProviderValue(
        Long id,
        String name,
        long flags,
        String login,
        String password,
        String fromUser,
        String fromDomain,
        String toDomain,
        Long inboundDelayMs,
        String grp,
        int pingInterval,
        String pingMethod,
        float cps,
        int channels,
        String inboundAmpScript,
        String outboundAmpScript)
    {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
        this.flags = flags;
        this.flagsHasBeenSet = true;
        this.login = login;
        this.loginHasBeenSet = true;
        this.password = password;
        this.passwordHasBeenSet = true;
        this.fromUser = fromUser;
        this.fromUserHasBeenSet = true;
        this.fromDomain = fromDomain;
        this.fromDomainHasBeenSet = true;
        this.toDomain = toDomain;
        this.toDomainHasBeenSet = true;
        this.inboundDelayMs = inboundDelayMs;
        this.inboundDelayMsHasBeenSet = true;
        this.grp = grp;
        this.grpHasBeenSet = true;
        this.pingInterval = pingInterval;
        this.pingIntervalHasBeenSet = true;
        this.pingMethod = pingMethod;
        this.pingMethodHasBeenSet = true;
        this.cps = cps;
        this.cpsHasBeenSet = true;
        this.channels = channels;
        this.channelsHasBeenSet = true;
        this.inboundAmpScript = inboundAmpScript;
        this.inboundAmpScriptHasBeenSet = true;
        this.outboundAmpScript = outboundAmpScript;
        this.outboundAmpScriptHasBeenSet = true;
        // Fields are assigned directly rather than through setId, so pk has to be copied from id
        // here or getPrimaryKey would return null.
        pk = getId();
    }

    /**
     * Throws NullPointerException if otherValue is null. Every flag is set true whether or not it
     * was set in the source. The change lists of the new object start empty.
     */
    public SipProviderValue(SipProviderValue otherValue)
    {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.flags = otherValue.flags;
        this.flagsHasBeenSet = true;
        this.login = otherValue.login;
        this.loginHasBeenSet = true;
        this.password = otherValue.password;
        this.passwordHasBeenSet = true;
        this.fromUser = otherValue.fromUser;
        this.fromUserHasBeenSet = true;
        this.fromDomain = otherValue.fromDomain;
        this.fromDomainHasBeenSet = true;
        this.toDomain = otherValue.toDomain;
        this.toDomainHasBeenSet = true;
        this.inboundDelayMs = otherValue.inboundDelayMs;
        this.inboundDelayMsHasBeenSet = true;
        this.grp = otherValue.grp;
        this.grpHasBeenSet = true;
        this.pingInterval = otherValue.pingInterval;
        this.pingIntervalHasBeenSet = true;
        this.pingMethod = otherValue.pingMethod;
        this.pingMethodHasBeenSet = true;
        this.cps = otherValue.cps;
        this.cpsHasBeenSet = true;
        this.channels = otherValue.channels;
        this.channelsHasBeenSet = true;
        this.inboundAmpScript = otherValue.inboundAmpScript;
        this.inboundAmpScriptHasBeenSet = true;
        this.outboundAmpScript = otherValue.outboundAmpScript;
        this.outboundAmpScriptHasBeenSet = true;
        CodecProfile = otherValue.CodecProfile;
        CodecProfileHasBeenSet = true;
        // Both child collections are shared by reference rather than copied, so adding, removing
        // or clearing children on either value changes the other as well.
        SipProviderPatternss = otherValue.SipProviderPatternss;
        SipProviderInboundPatternss = otherValue.SipProviderInboundPatternss;

        pk = getId();
    }

    /**
     * Mirrors id. setId and setPrimaryKey each write both fields, so they stay equal as long as
     * those setters are the only writers.
     */
    private Long pk;
    public Long getPrimaryKey()
    {
        return pk;
    }

    /**
     * Assigns pk and then calls setId, which assigns the same value to pk again and marks the id
     * as set; calling with null still counts as an assigned id.
     */
    public void setPrimaryKey(Long pk)
    {
        this.pk = pk;
        setId(pk);
    }
    public Long getId()
    {
        return id;
    }

    /**
     * Updating pk here means that reading the value back through getPrimaryKey gives the new id
     * immediately.
     */
    public void setId(Long id)
    {
        this.id = id;
        this.idHasBeenSet = true;
        pk = id;
    }

		/**
		 * Public view of the flag that hasIdentity and equals rely on.
		 */
		public boolean idHasBeenSet()
		{
			return idHasBeenSet;
		}
    public String getName()
    {
        return name;
    }

    /**
     * The flag records an assignment, not a non-null value, so setName(null) still makes
     * nameHasBeenSet return true.
     */
    public void setName(String name)
    {
        this.name = name;
        this.nameHasBeenSet = true;
    }

		public boolean nameHasBeenSet()
		{
			return nameHasBeenSet;
		}
    public long getFlags()
    {
        return flags;
    }

    public void setFlags(long flags)
    {
        this.flags = flags;
        this.flagsHasBeenSet = true;
    }

		public boolean flagsHasBeenSet()
		{
			return flagsHasBeenSet;
		}
    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        this.login = login;
        this.loginHasBeenSet = true;
    }

		public boolean loginHasBeenSet()
		{
			return loginHasBeenSet;
		}
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
        this.passwordHasBeenSet = true;
    }

		public boolean passwordHasBeenSet()
		{
			return passwordHasBeenSet;
		}
    public String getFromUser()
    {
        return fromUser;
    }

    public void setFromUser(String fromUser)
    {
        this.fromUser = fromUser;
        this.fromUserHasBeenSet = true;
    }

		public boolean fromUserHasBeenSet()
		{
			return fromUserHasBeenSet;
		}
    public String getFromDomain()
    {
        return fromDomain;
    }

    public void setFromDomain(String fromDomain)
    {
        this.fromDomain = fromDomain;
        this.fromDomainHasBeenSet = true;
    }

		public boolean fromDomainHasBeenSet()
		{
			return fromDomainHasBeenSet;
		}
    public String getToDomain()
    {
        return toDomain;
    }

    public void setToDomain(String toDomain)
    {
        this.toDomain = toDomain;
        this.toDomainHasBeenSet = true;
    }

		public boolean toDomainHasBeenSet()
		{
			return toDomainHasBeenSet;
		}
    public Long getInboundDelayMs()
    {
        return inboundDelayMs;
    }

    public void setInboundDelayMs(Long inboundDelayMs)
    {
        this.inboundDelayMs = inboundDelayMs;
        this.inboundDelayMsHasBeenSet = true;
    }

		public boolean inboundDelayMsHasBeenSet()
		{
			return inboundDelayMsHasBeenSet;
		}
    public String getGrp()
    {
        return grp;
    }

    public void setGrp(String grp)
    {
        this.grp = grp;
        this.grpHasBeenSet = true;
    }

		public boolean grpHasBeenSet()
		{
			return grpHasBeenSet;
		}
    public int getPingInterval()
    {
        return pingInterval;
    }

    public void setPingInterval(int pingInterval)
    {
        this.pingInterval = pingInterval;
        this.pingIntervalHasBeenSet = true;
    }

		public boolean pingIntervalHasBeenSet()
		{
			return pingIntervalHasBeenSet;
		}
    public String getPingMethod()
    {
        return pingMethod;
    }

    public void setPingMethod(String pingMethod)
    {
        this.pingMethod = pingMethod;
        this.pingMethodHasBeenSet = true;
    }

		public boolean pingMethodHasBeenSet()
		{
			return pingMethodHasBeenSet;
		}
    public float getCps()
    {
        return cps;
    }

    public void setCps(float cps)
    {
        this.cps = cps;
        this.cpsHasBeenSet = true;
    }

		public boolean cpsHasBeenSet()
		{
			return cpsHasBeenSet;
		}
    public int getChannels()
    {
        return channels;
    }

    public void setChannels(int channels)
    {
        this.channels = channels;
        this.channelsHasBeenSet = true;
    }

		public boolean channelsHasBeenSet()
		{
			return channelsHasBeenSet;
		}
    public String getInboundAmpScript()
    {
        return inboundAmpScript;
    }

    public void setInboundAmpScript(String inboundAmpScript)
    {
        this.inboundAmpScript = inboundAmpScript;
        this.inboundAmpScriptHasBeenSet = true;
    }

		public boolean inboundAmpScriptHasBeenSet()
		{
			return inboundAmpScriptHasBeenSet;
		}
    public String getOutboundAmpScript()
    {
        return outboundAmpScript;
    }

    public void setOutboundAmpScript(String outboundAmpScript)
    {
        this.outboundAmpScript = outboundAmpScript;
        this.outboundAmpScriptHasBeenSet = true;
    }

		public boolean outboundAmpScriptHasBeenSet()
		{
			return outboundAmpScriptHasBeenSet;
		}
    public CodecProfileValue getCodecProfile()
    {
        return CodecProfile;
    }

    /**
     * Marks CodecProfileHasBeenSet. Unlike the other fields, it has no public method in this class
     * that reports that flag.
     */
    public void setCodecProfile(CodecProfileValue CodecProfile)
    {
        this.CodecProfile = CodecProfile;
        CodecProfileHasBeenSet = true;
    }

    /////////////////////
    // Relations

    // SipProviderPatterns
    protected Collection<SipProviderPatternsValue> addedSipProviderPatternss = new ArrayList<SipProviderPatternsValue>();
    /**
     * Records every child added since the last clean and keeps it after the child is removed
     * again. addSipProviderPatterns uses it to decide whether a re-added child goes back to added
     * or to updated.
     */
    protected Collection<SipProviderPatternsValue> onceAddedSipProviderPatternss = new ArrayList<SipProviderPatternsValue>();
    /**
     * Holds only children whose removal cancels no pending add, that is, children that were
     * present before tracking began or were re-added through the updated path.
     */
    protected Collection<SipProviderPatternsValue> removedSipProviderPatternss = new ArrayList<SipProviderPatternsValue>();
    /**
     * Children marked changed that are neither pending adds nor pending removals.
     */
    protected Collection<SipProviderPatternsValue> updatedSipProviderPatternss = new ArrayList<SipProviderPatternsValue>();

    /**
     * Returns the live internal list, so a caller that modifies it changes the tracking state
     * directly.
     */
    public Collection<SipProviderPatternsValue> getAddedSipProviderPatternss()
    {
        return addedSipProviderPatternss;
    }

    public Collection<SipProviderPatternsValue> getOnceAddedSipProviderPatternss()
    {
        return onceAddedSipProviderPatternss;
    }

    public Collection<SipProviderPatternsValue> getRemovedSipProviderPatternss()
    {
        return removedSipProviderPatternss;
    }

    public Collection<SipProviderPatternsValue> getUpdatedSipProviderPatternss()
    {
        return updatedSipProviderPatternss;
    }

    /**
     * Copies the entries into the existing list instead of swapping the reference, so references
     * handed out earlier by the getter see the new contents. A null argument throws
     * NullPointerException from addAll.
     */
    public void setAddedSipProviderPatternss(Collection<SipProviderPatternsValue> addedSipProviderPatternss)
    {
        this.addedSipProviderPatternss.clear();
        this.addedSipProviderPatternss.addAll(addedSipProviderPatternss);
    }

    public void setOnceAddedSipProviderPatternss(Collection<SipProviderPatternsValue> onceAddedSipProviderPatternss)
    {
        this.onceAddedSipProviderPatternss.clear();
        this.onceAddedSipProviderPatternss.addAll(onceAddedSipProviderPatternss);
    }

    public void setRemovedSipProviderPatternss(Collection<SipProviderPatternsValue> removedSipProviderPatternss)
    {
        this.removedSipProviderPatternss.clear();
        this.removedSipProviderPatternss.addAll(removedSipProviderPatternss);
    }

    public void setUpdatedSipProviderPatternss(Collection<SipProviderPatternsValue> updatedSipProviderPatternss)
    {
        this.updatedSipProviderPatternss.clear();
        this.updatedSipProviderPatternss.addAll(updatedSipProviderPatternss);
    }

    /**
     * Builds a new array on every call, so changing the array leaves the children list untouched.
     * Array order follows insertion order in the underlying ArrayList.
     */
    public SipProviderPatternsValue[] getSipProviderPatternss()
    {
        return SipProviderPatternss.toArray(new SipProviderPatternsValue[SipProviderPatternss.size()]);
    }

    /**
     * Replaces the contents in place. Because the copy constructor and
     * copySipProviderPatternssFrom share this list, the change also shows in any value that shares
     * it. A null array throws NullPointerException.
     */
    public void setSipProviderPatternss(SipProviderPatternsValue[] SipProviderPatternss)
    {
        this.SipProviderPatternss.clear();
        for (int i = 0; i < SipProviderPatternss.length; i++)
            this.SipProviderPatternss.add(SipProviderPatternss[i]);
    }

    /**
     * Empties the shared children list without recording removals in any change list.
     */
    public void clearSipProviderPatternss()
    {
        SipProviderPatternss.clear();
    }

    /**
     * Always appends, so adding the same child twice gives two entries here while each change list
     * holds it at most once. Membership tests use the element's equals. Example: child X present
     * before tracking is removed, so removed holds X; re-adding X takes it out of removed, and
     * because onceAdded lacks X it goes to updated. A brand-new child Y lands in both onceAdded
     * and added.
     */
    public void addSipProviderPatterns(SipProviderPatternsValue added)
    {
        SipProviderPatternss.add(added);

        // Re-adding a child that is pending removal undoes the removal rather than recording a
        // second event.
        if (removedSipProviderPatternss.contains(added))
        {
            removedSipProviderPatternss.remove(added);
            if (onceAddedSipProviderPatternss.contains(added))
            {
                if (!addedSipProviderPatternss.contains(added))
                    addedSipProviderPatternss.add(added);
            }
            else
            {
                if (!updatedSipProviderPatternss.contains(added))
                    updatedSipProviderPatternss.add(added);
            }
        }
        else
        {
            // First-time path: onceAdded remembers Y permanently until the next clean, and added
            // holds it as a pending addition.
            if (!onceAddedSipProviderPatternss.contains(added))
            {
                onceAddedSipProviderPatternss.add(added);
            }
            if (!addedSipProviderPatternss.contains(added))
                addedSipProviderPatternss.add(added);
        }
    }

    /**
     * List.remove drops only the first equal entry. Example: Y added since the last clean is
     * removed, so it leaves added and the net change is nothing; X that existed before goes into
     * removed instead.
     */
    public void removeSipProviderPatterns(SipProviderPatternsValue removed)
    {
        SipProviderPatternss.remove(removed);

        if (addedSipProviderPatternss.contains(removed))
        {
            addedSipProviderPatternss.remove(removed);
        }
        else
        {
            if (!removedSipProviderPatternss.contains(removed))
                removedSipProviderPatternss.add(removed);
        }
        // Deletion supersedes any earlier update mark, so X never sits in both removed and
        // updated.
        if (updatedSipProviderPatternss.contains(removed))
            updatedSipProviderPatternss.remove(removed);
    }

    /**
     * A child that is still a pending addition is not also listed as updated. Any pending removal
     * is cancelled, but the child is not put back into the children list; only
     * addSipProviderPatterns does that.
     */
    public void updateSipProviderPatterns(SipProviderPatternsValue updated)
    {
        if (!updatedSipProviderPatternss.contains(updated) && !addedSipProviderPatternss.contains(updated))
            updatedSipProviderPatternss.add(updated);

        if (removedSipProviderPatternss.contains(updated))
            removedSipProviderPatternss.remove(updated);
    }
    /**
     * Assigns fresh lists instead of clearing, so lists obtained earlier from the getters keep
     * their old contents. The children list itself is left as it is.
     */
    public void cleanSipProviderPatterns()
    {
        addedSipProviderPatternss = new ArrayList<SipProviderPatternsValue>();
        onceAddedSipProviderPatternss = new ArrayList<SipProviderPatternsValue>();
        removedSipProviderPatternss = new ArrayList<SipProviderPatternsValue>();
        updatedSipProviderPatternss = new ArrayList<SipProviderPatternsValue>();
    }

    /**
     * Shares the other value's list object, so later changes through either value show in both.
     * Change lists are not copied.
     */
    public void copySipProviderPatternssFrom(SipProviderValue from)
    {
       SipProviderPatternss = from.SipProviderPatternss;
    }

    // SipProviderInboundPatterns
    protected Collection<SipProviderInboundPatternsValue> addedSipProviderInboundPatternss = new ArrayList<SipProviderInboundPatternsValue>();
    /**
     * Mirrors onceAddedSipProviderPatternss for inbound patterns: remembers every child added
     * since the last clean, even after it is removed.
     */
    protected Collection<SipProviderInboundPatternsValue> onceAddedSipProviderInboundPatternss = new ArrayList<SipProviderInboundPatternsValue>();
    /**
     * Inbound children removed without cancelling a pending add.
     */
    protected Collection<SipProviderInboundPatternsValue> removedSipProviderInboundPatternss = new ArrayList<SipProviderInboundPatternsValue>();
    /**
     * Inbound children marked changed that are not pending adds.
     */
    protected Collection<SipProviderInboundPatternsValue> updatedSipProviderInboundPatternss = new ArrayList<SipProviderInboundPatternsValue>();

    /**
     * Live internal list, as with the pattern getters above.
     */
    public Collection<SipProviderInboundPatternsValue> getAddedSipProviderInboundPatternss()
    {
        return addedSipProviderInboundPatternss;
    }

    public Collection<SipProviderInboundPatternsValue> getOnceAddedSipProviderInboundPatternss()
    {
        return onceAddedSipProviderInboundPatternss;
    }

    public Collection<SipProviderInboundPatternsValue> getRemovedSipProviderInboundPatternss()
    {
        return removedSipProviderInboundPatternss;
    }

    public Collection<SipProviderInboundPatternsValue> getUpdatedSipProviderInboundPatternss()
    {
        return updatedSipProviderInboundPatternss;
    }

    /**
     * Copies in place, keeping earlier references valid; a null argument throws
     * NullPointerException.
     */
    public void setAddedSipProviderInboundPatternss(Collection<SipProviderInboundPatternsValue> addedSipProviderInboundPatternss)
    {
        this.addedSipProviderInboundPatternss.clear();
        this.addedSipProviderInboundPatternss.addAll(addedSipProviderInboundPatternss);
    }

    public void setOnceAddedSipProviderInboundPatternss(Collection<SipProviderInboundPatternsValue> onceAddedSipProviderInboundPatternss)
    {
        this.onceAddedSipProviderInboundPatternss.clear();
        this.onceAddedSipProviderInboundPatternss.addAll(onceAddedSipProviderInboundPatternss);
    }

    public void setRemovedSipProviderInboundPatternss(Collection<SipProviderInboundPatternsValue> removedSipProviderInboundPatternss)
    {
        this.removedSipProviderInboundPatternss.clear();
        this.removedSipProviderInboundPatternss.addAll(removedSipProviderInboundPatternss);
    }

    public void setUpdatedSipProviderInboundPatternss(Collection<SipProviderInboundPatternsValue> updatedSipProviderInboundPatternss)
    {
        this.updatedSipProviderInboundPatternss.clear();
        this.updatedSipProviderInboundPatternss.addAll(updatedSipProviderInboundPatternss);
    }

    /**
     * Fresh array snapshot on each call, ordered as the children were added.
     */
    public SipProviderInboundPatternsValue[] getSipProviderInboundPatternss()
    {
        return SipProviderInboundPatternss.toArray(new SipProviderInboundPatternsValue[SipProviderInboundPatternss.size()]);
    }

    /**
     * In-place replacement that also affects any value sharing this list; the change lists are not
     * touched.
     */
    public void setSipProviderInboundPatternss(SipProviderInboundPatternsValue[] SipProviderInboundPatternss)
    {
        this.SipProviderInboundPatternss.clear();
        for (int i = 0; i < SipProviderInboundPatternss.length; i++)
            this.SipProviderInboundPatternss.add(SipProviderInboundPatternss[i]);
    }

    /**
     * Clears the children list without recording removals.
     */
    public void clearSipProviderInboundPatternss()
    {
        SipProviderInboundPatternss.clear();
    }

    /**
     * Same state rules as addSipProviderPatterns: re-adding a pending removal cancels it and
     * routes the child to added or updated depending on onceAdded; otherwise the child becomes a
     * pending addition.
     */
    public void addSipProviderInboundPatterns(SipProviderInboundPatternsValue added)
    {
        SipProviderInboundPatternss.add(added);

        if (removedSipProviderInboundPatternss.contains(added))
        {
            removedSipProviderInboundPatternss.remove(added);
            if (onceAddedSipProviderInboundPatternss.contains(added))
            {
                if (!addedSipProviderInboundPatternss.contains(added))
                    addedSipProviderInboundPatternss.add(added);
            }
            else
            {
                if (!updatedSipProviderInboundPatternss.contains(added))
                    updatedSipProviderInboundPatternss.add(added);
            }
        }
        else
        {
            if (!onceAddedSipProviderInboundPatternss.contains(added))
            {
                onceAddedSipProviderInboundPatternss.add(added);
            }
            if (!addedSipProviderInboundPatternss.contains(added))
                addedSipProviderInboundPatternss.add(added);
        }
    }

    /**
     * Same rules as removeSipProviderPatterns: cancelling a pending addition leaves no trace,
     * otherwise the child is recorded as removed and dropped from updated.
     */
    public void removeSipProviderInboundPatterns(SipProviderInboundPatternsValue removed)
    {
        SipProviderInboundPatternss.remove(removed);

        if (addedSipProviderInboundPatternss.contains(removed))
        {
            addedSipProviderInboundPatternss.remove(removed);
        }
        else
        {
            if (!removedSipProviderInboundPatternss.contains(removed))
                removedSipProviderInboundPatternss.add(removed);
        }
        if (updatedSipProviderInboundPatternss.contains(removed))
            updatedSipProviderInboundPatternss.remove(removed);
    }

    /**
     * Same rules as updateSipProviderPatterns; it cancels a pending removal but does not restore
     * the child to the children list.
     */
    public void updateSipProviderInboundPatterns(SipProviderInboundPatternsValue updated)
    {
        if (!updatedSipProviderInboundPatternss.contains(updated) && !addedSipProviderInboundPatternss.contains(updated))
            updatedSipProviderInboundPatternss.add(updated);

        if (removedSipProviderInboundPatternss.contains(updated))
            removedSipProviderInboundPatternss.remove(updated);
    }
    /**
     * Fresh lists replace the tracked state; earlier references keep their old contents.
     */
    public void cleanSipProviderInboundPatterns()
    {
        addedSipProviderInboundPatternss = new ArrayList<SipProviderInboundPatternsValue>();
        onceAddedSipProviderInboundPatternss = new ArrayList<SipProviderInboundPatternsValue>();
        removedSipProviderInboundPatternss = new ArrayList<SipProviderInboundPatternsValue>();
        updatedSipProviderInboundPatternss = new ArrayList<SipProviderInboundPatternsValue>();
    }

    /**
     * Shares the other value's inbound list by reference.
     */
    public void copySipProviderInboundPatternssFrom(SipProviderValue from)
    {
       SipProviderInboundPatternss = from.SipProviderInboundPatternss;
    }
    //////////////////////
    // Generic Methods

    public String toString()
    {
        // Lists only the scalar fields; CodecProfile and both child collections are left out of
        // the text.
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId());
        str.append(" name=" + getName());
        str.append(" flags=" + getFlags());
        str.append(" login=" + getLogin());
        // Prints null when no password is set and a fixed mask otherwise, so neither the value nor
        // its length appears in the text.
        str.append(" password=" + (getPassword() == null ? null : "****"));
        str.append(" fromUser=" + getFromUser());
        str.append(" fromDomain=" + getFromDomain());
        str.append(" toDomain=" + getToDomain());
        str.append(" inboundDelayMs=" + getInboundDelayMs());
        str.append(" grp=" + getGrp());
        str.append(" pingInterval=" + getPingInterval());
        str.append(" pingMethod=" + getPingMethod());
        str.append(" cps=" + getCps());
        str.append(" channels=" + getChannels());
        str.append(" inboundAmpScript=" + getInboundAmpScript());
        str.append(" outboundAmpScript=" + getOutboundAmpScript());
        str.append('}');
        return str.toString();
    }

    /**
     * Identity means only that an id was assigned, even if it is null.
     */
    protected boolean hasIdentity()
    {
        return idHasBeenSet;
    }

    /**
     * Checks run in a fixed order. The same reference is equal even without an id, and otherwise
     * both sides need an id. Example: a no-arg instance compared with a copy of itself made by the
     * copy constructor gives false, because this side has no identity, and the reverse call gives
     * false too, because that side has none.
     */
    public boolean equals(Object other)
    {
        if(this ==other) 
        {
            return true;
        }
        if (! hasIdentity())
        {
            return false;
        }

        if (other instanceof SipProviderValue)
        {
            final SipProviderValue that = (SipProviderValue) other;
            if (! that.hasIdentity())
            {
                return false;
            }
      
            boolean lEquals = true;
            if( this.id == null )
            {
                lEquals = lEquals && ( that.id == null );
            }
            else 
            {
                lEquals = lEquals && this.id.equals( that.id );
            }
            // After the ids match, every remaining field must match through isIdentical, so two
            // values with the same id but different names are not equal.
            lEquals = lEquals && isIdentical( that );

            return lEquals;      
        }
        return false;
    }

    /**
     * Compares every field except id, password included, and applies no identity check, so two
     * values with different ids can still be identical.
     */
    public boolean isIdentical( Object other )
    {
        if (other instanceof SipProviderValue)
        {
            final SipProviderValue that = (SipProviderValue) other;
            boolean lEquals = true;
      
            if( this.name == null )
            {
                lEquals = lEquals && ( that.name == null );
            }
            else 
            {
                lEquals = lEquals && this.name.equals( that.name );
            }
            lEquals = lEquals && ( this.flags == that.flags );
            if( this.login == null )
            {
                lEquals = lEquals && ( that.login == null );
            }
            else 
            {
                lEquals = lEquals && this.login.equals( that.login );
            }
            if( this.password == null )
            {
                lEquals = lEquals && ( that.password == null );
            }
            else 
            {
                lEquals = lEquals && this.password.equals( that.password );
            }
            if( this.fromUser == null )
            {
                lEquals = lEquals && ( that.fromUser == null );
            }
            else 
            {
                lEquals = lEquals && this.fromUser.equals( that.fromUser );
            }
            if( this.fromDomain == null )
            {
                lEquals = lEquals && ( that.fromDomain == null );
            }
            else 
            {
                lEquals = lEquals && this.fromDomain.equals( that.fromDomain );
            }
            if( this.toDomain == null )
            {
                lEquals = lEquals && ( that.toDomain == null );
            }
            else 
            {
                lEquals = lEquals && this.toDomain.equals( that.toDomain );
            }
            if( this.inboundDelayMs == null )
            {
                lEquals = lEquals && ( that.inboundDelayMs == null );
            }
            else 
            {
                lEquals = lEquals && this.inboundDelayMs.equals( that.inboundDelayMs );
            }
            if( this.grp == null )
            {
                lEquals = lEquals && ( that.grp == null );
            }
            else 
            {
                lEquals = lEquals && this.grp.equals( that.grp );
            }
            lEquals = lEquals && ( this.pingInterval == that.pingInterval );
            if( this.pingMethod == null )
            {
                lEquals = lEquals && ( that.pingMethod == null );
            }
            else 
            {
                lEquals = lEquals && this.pingMethod.equals( that.pingMethod );
            }
            lEquals = lEquals && ( this.cps == that.cps );
            lEquals = lEquals && ( this.channels == that.channels );
            if( this.inboundAmpScript == null )
            {
                lEquals = lEquals && ( that.inboundAmpScript == null );
            }
            else 
            {
                lEquals = lEquals && this.inboundAmpScript.equals( that.inboundAmpScript );
            }
            if( this.outboundAmpScript == null )
            {
                lEquals = lEquals && ( that.outboundAmpScript == null );
            }
            else 
            {
                lEquals = lEquals && this.outboundAmpScript.equals( that.outboundAmpScript );
            }
            if( this.CodecProfile == null )
            {
                lEquals = lEquals && ( that.CodecProfile == null );
            }
            else 
            {
                // Delegates to CodecProfileValue.equals, so the profile's own rules decide this
                // field.
                lEquals = lEquals && this.CodecProfile.equals( that.CodecProfile );
            }
            if( this.getSipProviderPatternss() == null )
            {
                lEquals = lEquals && ( that.getSipProviderPatternss() == null );
            }
            else 
            {
                // Arrays.equals is positional, so the same children added in a different order
                // make the values differ.
                lEquals = lEquals && Arrays.equals( this.getSipProviderPatternss(), that.getSipProviderPatternss() );
            }
            if( this.getSipProviderInboundPatternss() == null )
            {
                lEquals = lEquals && ( that.getSipProviderInboundPatternss() == null );
            }
            else 
            {
                lEquals = lEquals && Arrays.equals( this.getSipProviderInboundPatternss(), that.getSipProviderInboundPatternss() );
            }

            return lEquals;      
        }
        return false;
    }

    /**
     * Uses the fields that equals compares, id included, and ignores the HasBeenSet flags, so two
     * equal values always get the same hash.
     */
    public int hashCode()
    {
        int result = 17;

        result = 37*result + ( this.id != null ? this.id.hashCode() : 0 );
        result = 37*result + ( this.name != null ? this.name.hashCode() : 0 );
        // Folds the two halves of the long together. Example: flags equal to 2^32 + 1 has high
        // half 1 and low half 1, so after the xor and the int cast the low 32 bits are 0 and the
        // field adds 0.
        result = 37*result + (int) ( this.flags ^ (this.flags >>> 32) );
        result = 37*result + ( this.login != null ? this.login.hashCode() : 0 );
        result = 37*result + ( this.password != null ? this.password.hashCode() : 0 );
        result = 37*result + ( this.fromUser != null ? this.fromUser.hashCode() : 0 );
        result = 37*result + ( this.fromDomain != null ? this.fromDomain.hashCode() : 0 );
        result = 37*result + ( this.toDomain != null ? this.toDomain.hashCode() : 0 );
        result = 37*result + ( this.inboundDelayMs != null ? this.inboundDelayMs.hashCode() : 0 );
        result = 37*result + ( this.grp != null ? this.grp.hashCode() : 0 );
        result = 37*result + this.pingInterval;
        result = 37*result + ( this.pingMethod != null ? this.pingMethod.hashCode() : 0 );
        // Hashes the bit pattern of the float rather than a truncated number, so 1.5 and 1.0 give
        // different contributions.
        result = 37*result + Float.floatToIntBits(this.cps);
        result = 37*result + this.channels;
        result = 37*result + ( this.inboundAmpScript != null ? this.inboundAmpScript.hashCode() : 0 );
        result = 37*result + ( this.outboundAmpScript != null ? this.outboundAmpScript.hashCode() : 0 );
        result = 37*result + ( this.CodecProfile != null ? this.CodecProfile.hashCode() : 0 );
        // Builds a fresh array for each call, and Arrays.hashCode depends on element order, in
        // line with the positional comparison in isIdentical.
        result = 37*result + ( this.getSipProviderPatternss() != null ? Arrays.hashCode(this.getSipProviderPatternss()) : 0 );
        result = 37*result + ( this.getSipProviderInboundPatternss() != null ? Arrays.hashCode(this.getSipProviderInboundPatternss()) : 0 );
        return result;
    }

}
