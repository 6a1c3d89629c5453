/*
 * Accepts a gauge owner when the set of skill ids worked out for it shares at least one id with
 * the selected ids held in the inherited groups field. verify makes a fresh OwnerSkillsExtractor
 * for each call and lets the owner's kind dispatch to the matching visit method, which fills the
 * extractor's result; getSkills then hands that set back for the overlap test. Skill ids come from
 * the shared objects cache, from the chat session map given at construction, or, for user
 * sessions, from stored gauge values. Agent or campaign id 0, stations and the DomainAdmin role
 * all map to every skill in the cache.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.gauge.OwnerKindVisitor;
import com.syratec.cc.ui.supervisor.storage.GaugeAgent;
import com.syratec.cc.ui.supervisor.storage.GaugeCampaign;
import com.syratec.cc.ui.supervisor.storage.GaugeCampaignList;
import com.syratec.cc.ui.supervisor.storage.GaugeChatSession;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.GaugeSkillGroup;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class AcceptSelectedSkillsFilter extends AcceptSelectedItemsFilter
        implements StatsDataFilter {

    /**
     * Keyed by chat session id and read only by visitChatSession; a session missing from the map
     * yields no skills, so it is rejected.
     */
    private final Map<String, ChatSessionValue> chatSessionMap;

    public AcceptSelectedSkillsFilter(Set<Long> groups, 
                                      SupervisorObjectsCache cache,
                                      Map<String, ChatSessionValue> chatSessionMap) 
    {
        super(groups, cache);
        this.chatSessionMap = chatSessionMap;
    }
    
    /**
     * Example: selected ids {5, 9} and an agent with skills {9, 12} overlap on 9, so the result is
     * true; an owner whose set comes back empty never passes.
     */
    @Override
    public boolean verify(GaugeOwner owner) {
        
        OwnerSkillsExtractor extractor = new OwnerSkillsExtractor(owner, cache);
        owner.getKind().visit(extractor);
        
        Set<Long> hisGroups = extractor.getSkills();
        
        return !Collections.disjoint(groups, hisGroups);        
    }
        
    /**
     * Meant for one use per verify call: each visit method replaces result with a new set, so
     * getSkills reports only the last visit.
     */
    private class OwnerSkillsExtractor implements OwnerKindVisitor {

        private final GaugeOwner owner;
        private Set<Long> result;
        private final SupervisorObjectsCache cache;

        
        public OwnerSkillsExtractor(GaugeOwner owner, SupervisorObjectsCache cache) {
            this.owner = owner;
            this.cache = cache;
        }

        @Override
        public void visitAgent() {
            Long agentId = ((GaugeAgent)owner).getId();
            result = new HashSet<Long>();

            // Id 0 stands for every skill in the cache; an id the users cache does not know leaves
            // the set empty, so that agent is rejected.
            if (agentId == 0){
            	result.addAll(getAllSkillIdSet());
            }
            else{
                SupervisorUserValue uv = cache.getUsers().findById(agentId);
                if (uv != null){
                	Collection<UserSkillLevelValue> skillLevels = uv.getUserSkillLevels();
                    result.addAll(getSkillIdSet(skillLevels));
                }
            }
        }

        @Override
        public void visitCampaign() {
        	Long campaignId = ((GaugeCampaign)owner).getId();
        	extractCampaignSkills(campaignId);
        }

        @Override
        public void visitCampaignList() {
            // Only the campaign part of the composite list id is used, so every list of one
            // campaign gets the same skills.
            Long campaignId = ((GaugeCampaignList)owner).getId().getCampaignId();
            extractCampaignSkills(campaignId);
        }
        
        
        /**
         * Shared by campaign and campaign-list owners with the same rule that id 0 means all
         * skills; the campaign's primitive skill array is boxed by ArrayUtils.toObject before it
         * is added, and an unknown campaign gives an empty set.
         */
        private void extractCampaignSkills(Long campaignId){
            result = new HashSet<Long>();
            if (campaignId == 0){
            	result.addAll(getAllSkillIdSet());
            }
            else{
                SupervisorCampaignValue scv = cache.getCampaigns().findById(campaignId);
                if (scv != null){
                	result.addAll(Arrays.asList(ArrayUtils.toObject(scv.getSkills())));
                }
            }
        	
        }

        @Override
        public void visitChatSession() {
            result = new HashSet<Long>();
            
            ChatSessionValue csv = chatSessionMap.get(((GaugeChatSession)owner).getId());
            if (csv == null) return;

            // Participants are copied into a new list so that adding the leader does not touch the
            // session's own collection; the leader then counts like any participant.
            List<RoledId> participants = new ArrayList<RoledId>(csv.getParticipants());
            participants.add(csv.getLeader());

            for (RoledId participant : participants) {
                result.addAll(getChatParticipantSkills(participant));
            }       
        }
        
	/**
	 * The user must be in the cache even for the DomainAdmin role; such a participant adds every
	 * skill, and any other role adds only that user's own skill levels.
	 */
	private Set<Long> getChatParticipantSkills(RoledId roledId) {
		Set<Long> result = new HashSet<Long>();
        
        SupervisorUserValue uv = cache.getUsers().findById(roledId.getUserId());

        if (uv != null){
            if(StrUtils.equals(roledId.getRole(), "DomainAdmin")) {
            	result.addAll(getAllSkillIdSet());
            } else {
            	result.addAll(getSkillIdSet(uv.getUserSkillLevels()));
            }
        }               
     
        return result;    		
	}

        @Override
        public void visitSkill() {
        	Long skillId = ((GaugeSkillGroup)owner).getId();
            // Singleton set: a skill owner passes only when its own id is among the selected ones.
            result = Collections.singleton(skillId);
        }

        @Override
        public void visitStation() {
            // Stations get every known skill, so they pass whenever any selected id is a skill in
            // the cache.
            result = new HashSet<Long>();
            result.addAll(getAllSkillIdSet());
        }

        @Override
        public void visitUserSession() {
            result = new HashSet<Long>();
            // User name and session type come from this owner's stored gauge values, not from the
            // cache; if either is missing, the set stays empty.
            StorageItem userNameItem = Storage.getInstance().getValue(owner, GaugesManager.getInstance().getGauge("user_sessions/userName"));
            StorageItem sessionTypeItem = Storage.getInstance().getValue(owner, GaugesManager.getInstance().getGauge("user_sessions/sessionType"));

            if(userNameItem == null || sessionTypeItem == null) {
                return;
            }
            String sessionType = (String)sessionTypeItem.getValue();

            // DomainAdmin sessions get all skills with no user lookup; other sessions are looked
            // up by user name, and an unknown name gives an empty set.
            if("DomainAdmin".equals(sessionType)) {
                result.addAll(getAllSkillIdSet());
            } else {
                String userName = (String)userNameItem.getValue();
                SupervisorUserValue uv = cache.getUsers().findByName(userName);

                if(uv == null) {
                    return;
                }
                result.addAll(getSkillIdSet(uv.getUserSkillLevels()));
            }
        }

        public Set<Long> getSkills() {
            return result;
        }

        /**
         * Maps each skill level to its user group id through a CollectionDecorator view, and the
         * set drops repeats: levels for groups 3, 3 and 7 give {3, 7}.
         */
        private Set<Long> getSkillIdSet(Collection<UserSkillLevelValue> skills) {
            Set<Long> result = new HashSet<Long>();
            final Getter<UserSkillLevelValue, Long> getter = new Getter<UserSkillLevelValue, Long>(){
                public Long get(UserSkillLevelValue skillLevel) throws RuntimeException {
                    return skillLevel.getUserGroupId();
                }
            };
            result.addAll(CollectionDecorator.create(skills, getter));
            return result;
        }

        /**
         * Rebuilt on each call from the ids of the skills in the cache at that moment.
         */
        private Set<Long> getAllSkillIdSet() {
        	Set<Long> result = new HashSet<Long>();
            Collection<SupervisorUserGroupValue> skills = cache.getSkills().getValues();

            final Getter<SupervisorUserGroupValue, Long> getter = new Getter<SupervisorUserGroupValue, Long>(){
                public Long get(SupervisorUserGroupValue userGroup) throws RuntimeException {
                    return userGroup.getId();
                }
            };
            result.addAll(CollectionDecorator.create(skills, getter));
            return result;
        }
    }

    public String getName() {
        return Strings.TEXT_INDIVIDUAL_SKILLS;
    }

    /**
     * Resolves a selected id against the cache's skills, the same storage that getAllSkillIdSet
     * reads.
     */
    @Override
    protected NamedIdObject<Long> getItemById(Long id) {
        return cache.getSkills().findById(id);
    }

}
