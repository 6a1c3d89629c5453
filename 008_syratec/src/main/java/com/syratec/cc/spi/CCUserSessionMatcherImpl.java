/*
 * Decides whether a user session meets a set of criteria. matchAll and matchAny run an array of
 * CCUserSessionMatch objects and pass this matcher to each one, so a match object can call back
 * into the group, skill and role tests below. The group and skill tests walk the collections that
 * CCUtils returns and stop at the first hit. Each lookup exception they catch yields false instead
 * of propagating, so a session whose data cannot be read simply does not match.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.AgentGroupKeyValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.CCUserSessionMatch;
import com.syratec.cc.interfaces.CCUserSessionMatcher;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.UserGroupKeyValue;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

final class CCUserSessionMatcherImpl
implements CCUserSessionMatcher
{
    /**
     * Stops at the first matcher that rejects the session; an empty array yields true.
     */
    public boolean matchAll(CCUserSession output, CCUserSessionMatch[] matchers)
    {
        for (CCUserSessionMatch matcher : matchers)
            if (!matcher.doesMatch(output, this))
                return false;
        
        return true;
    }
    
    /**
     * Stops at the first matcher that accepts the session; an empty array yields false, the
     * opposite of matchAll.
     */
    public boolean matchAny(CCUserSession output, CCUserSessionMatch[] matchers)
    {
        for (CCUserSessionMatch matcher : matchers)
            if (matcher.doesMatch(output, this))
                return true;
        
        return false;
    }
    
    public boolean matchAgentGroup(CCUserSession match, java.lang.String group)
    {
        try
        {
            Iterator iter = CCUtils.getGroupsForMatch(match).iterator();
            while (iter.hasNext())
            {
                AgentGroupKeyValue keyValue = (AgentGroupKeyValue)iter.next();
                // Names are compared with String.equals, so case matters and a null group never
                // matches.
                if (keyValue.getName().equals(group))
                    return true;
            }
            return false;
        }
        catch (RemoteException re)
        {
            // A RemoteException while fetching the session's groups counts as no match rather than
            // an error.
            return false;
        }
    }
    
    public boolean matchAgentGroupId(CCUserSession match, long groupKey)
    {
        try
        {
            Iterator iter = CCUtils.getGroupsForMatch(match).iterator();
            while (iter.hasNext())
            {
                AgentGroupKeyValue keyValue = (AgentGroupKeyValue)iter.next();
                // getId() is unboxed and compared as a primitive long, so group 42 matches
                // groupKey 42L regardless of Long identity.
                if (keyValue.getId().longValue() == groupKey)
                    return true;
            }
            return false;
        }
        catch (RemoteException re)
        {
            return false;
        }
    }
    
    public boolean matchSkill(CCUserSession match, java.lang.String skill)
    {
        try
        {
            Iterator iter = CCUtils.getSkillsForMatch(match).iterator();
            while (iter.hasNext())
            {
                UserGroupKeyValue keyValue = (UserGroupKeyValue)iter.next();
                if (keyValue.getName().equals(skill))
                    return true;
            }
            return false;
        }
        catch (FinderException fe)
        {
            return false;
        }
        catch (RemoteException re)
        {
            return false;
        }
    }

    /**
     * Matches when any of the session's skills has an id in skillIds, found by a nested scan
     * costing skills times ids; an empty skillIds always yields false.
     */
    public boolean matchSkillId(CCUserSession match, Collection<Long> skillIds)
    {
        try
        {
            Iterator iter = CCUtils.getSkillsForMatch(match).iterator();
            while (iter.hasNext())
            {
                UserGroupKeyValue keyValue = (UserGroupKeyValue)iter.next();
                Iterator iter2 = skillIds.iterator();
                while (iter2.hasNext())
                {
                    Long skillId = (Long)iter2.next();
                    if (skillId.equals(keyValue.getId()))
                         return true;
                }
            }
            return false;
        }
        catch (ObjectNotFoundException onfe)
        {
            return false;
        }
        catch (RemoteException re)
        {
            return false;
        }
    }
    
    /**
     * Each role name is accepted only for the session interface it pairs with, for example "Agent"
     * only for a CCAgentSession; any other role string yields false.
     */
    public boolean matchRole(CCUserSession match, java.lang.String role)
    {
        return ("Agent".equals(role) && (match instanceof CCAgentSession)) ||
               ("DomainSupervisor".equals(role) && (match instanceof CCSupervisorSession)) ||
               ("DomainAdmin".equals(role) && (match instanceof CCAdminSession));
    }
}
