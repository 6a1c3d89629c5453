package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.AgentDoesNotExistException;
import com.syratec.cc.interfaces.AgentIsNotLoggedInException;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.interfaces.SupervisorCantManageAgentException;
import com.syratec.cc.interfaces.freedom.FdmCampaignSystemMessage;
import com.syratec.cc.interfaces.freedom.FdmSupervisorCampaignValue;
import com.syratec.cc.interfaces.freedom.FdmSupervisorStationValue;
import com.syratec.cc.interfaces.freedom.FdmSupervisorUserSessionValue;
import com.syratec.cc.interfaces.freedom.FdmSupervisorUserValue;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.spi.DomainStateInfo;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.db.DatabaseException;
import com.syratec.ha.MigrInfo;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.ObjectNotFoundException;

/**
 * Интерфейс для получения статусов абонентов и агентов домена и управлением агентскими группами.
 */
public interface IVccSupervisorService {

    /**
     * Name string in domain:key=value form, kept as a constant so every user of the service name
     * shares one value. Every method except checkDomainsState takes a domainId and works within
     * that one domain. Methods taking both a supervisorId and an agentId declare
     * SupervisorCantManageAgentException for an agent the supervisor may not manage, and
     * AgentDoesNotExistException for a missing agent. getSkillVoicemails declares the skill-based
     * exceptions instead. The Map results are keyed by a group ID and hold sets of user IDs, so
     * one user can appear under several keys. getAgentVoicemails requires an EnumSet of statuses,
     * while getSkillVoicemails accepts any Set. setAgentPresence takes an agent key rather than an
     * agent ID and can throw JavaAgentCantBeReadyForNonVoiceMediaException.
     */
    String OBJECT_NAME = "five9.inf:service=VccSupervisor";

    /**
     * Server time for the given domain, returned as a long.
     */
    long getServerTime(long domainId);

    /**
     * Получение списка абонентов / звонков, помеченных под наблюдением.
     *
     * @param domainId домен
     * @param supervisorId ID супервизора
     * @param agentId ID агента
     * @return список помеченных звонков/абонентов
     *
     * @throws AgentDoesNotExistException если агент не существует.
     * @throws SupervisorCantManageAgentException
     *          если супервизор не имеет доступа к управлению агентом
     * @throws SupervisorDoesNotExistException
     */
    Collection<CallSession> getCallSessions(long domainId, long supervisorId, long agentId) throws SupervisorCantManageAgentException, AgentDoesNotExistException, SupervisorDoesNotExistException;

    /**
     * Получение доступных агенту супервизорских приложений, а также групп агентов, которыми он может управлять.
     *
     * @param domainId домен
     * @param supervisorId ID супервизора
     * @param includeTypes набор флагов с информацией, какие приложения вернуть
     * @return список агентов
     *
     * @throws SupervisorDoesNotExistException
     */
    Collection<FdmSupervisorAgentValue> getAgents(long domainId, long supervisorId, Set<AgentIncludeType> includeTypes) throws SupervisorDoesNotExistException;

    /**
     * Получение доступных агенту супервизорских приложений, а также групп агентов, которыми он может управлять.
     *
     * @param domainId домен
     * @param supervisorId ID супервизора
     * @param agentId ID агента
     * @param includeTypes набор флагов с информацией, какие приложения вернуть
     * @return {@link FdmSupervisorAgentValue}
     *
     * @throws SupervisorCantManageAgentException
     *          если супервизор не имеет доступа к управлению агентом
     * @throws AgentDoesNotExistException
     *          если агент не существует.
     * @throws SupervisorDoesNotExistException
     */
    FdmSupervisorAgentValue getAgent(long domainId, long supervisorId, long agentId, Set<AgentIncludeType> includeTypes) throws SupervisorCantManageAgentException, AgentDoesNotExistException, SupervisorDoesNotExistException;

    /**
     * Updates agent's skills given in skillLevels.
     *
     * @param domainId домен
     * @param agentId ID агента
     * @param skillLevels skill levels
     *
     * @throws AgentDoesNotExistException
     *          если агент не существует.
     * @throws SupervisorCantManageAgentException
     *          если супервизор не имеет доступа к управлению агентом
     * @throws SupervisorDoesNotExistException
     * @throws AgentHasUserProfileException
     * @throws ObjectAlreadyLockedException
     */
    void updateAgent(long domainId, long supervisorId, long agentId, Collection<FdmSupervisorSkillLevelValue> skillLevels) throws AgentDoesNotExistException, SupervisorCantManageAgentException, SupervisorDoesNotExistException, AgentHasUserProfileException, ObjectAlreadyLockedException;

    /**
     * Установка статуса присутствия агента
     *
     * @param domainId домен
     * @param key ключ агента
     * @param ready флаг готовности агента
     * @param readyForVoicemail флаг готовности агента для голосовых сообщений
     * @param forceReady флаг принудительной установки статуса присутствия агента
     *
     * @return текущий статус агента
     *
     * @throws AgentIsNotLoggedInException
     * @throws JavaAgentCantBeReadyForNonVoiceMediaException
     */
    StateUpdate setAgentPresence(long domainId, long key, boolean ready, boolean readyForVoicemail, boolean forceReady) throws AgentIsNotLoggedInException, JavaAgentCantBeReadyForNonVoiceMediaException;

    /**
     * @param domainId - домен
     * @return список сессий пользователей которых имеет смысл отображать в интерфейсе супервизора.
     */
    Collection<FdmSupervisorUserSessionValue> getFdmUsersSessions(long domainId);

    /**
     * Returns nothing, unlike getFdmUsersSessions, which hands the sessions back directly.
     */
    void requestActiveUsersSessions(long domainId);

    /**
     * Возвращает список всех пользователей.
     *
     * @param domainId - домен
     * @return список пользователей
     */
    Collection<FdmSupervisorUserValue> getFdmUsers(long domainId);

    /**
     * Возвращает список пользователей по их ID
     *
     * @param domainId - домен
     * @param userIds - список идентификаторов (ID) пользователей
     * @return список пользователей
     */
    Collection<FdmSupervisorUserValue> getFdmUsers(long domainId, Set<Long> userIds);


    /**
     * Возвращает пользователей из groupIds, разделяющих их по skillGroup. Пример, вход: "1, 2", выход {"5: [1, 2, 3], 6: [1, 2], 7: [2]} - 1 и 2 есть в скилгруппах 5, 6, 2 есть в скилгруппе 7.
     *
     * @param domainId - домен
     * @param groupIds - список ID скиллгруппы, список пользователей в которых надо вернуть
     * @return Map со списком group и соответствующий этой группе список пользователей
     */
    Map<Long, Set<Long>> getUsersSkills(long domainId, Set<Long> groupIds);

    /**
     * Возвращает список всех СкиллГрупп.
     *
     * @param domainId - домен
     * @return список ID юзерграуппы, название и список пользователей в ней
     */
    Collection<SupervisorUserGroupValue> getSkills(long domainId);

    /**
     * @param domainId - домен
     * @return список найденных значений
     */
    Collection<SupervisorUserGroupValue> getSkills(long domainId, long groupId) throws ObjectNotFoundException;

    /**
     * Возвращает пользователей из groupIds, разделяющих их по скиллгруппе. Пример, вход: "1, 2", выход {"5: [1, 2, 3], 6: [1, 2], 7: [2]} - 1 и 2 есть в скилгруппах 5, 6, 2 есть в скилгруппе 7.
     *
     * @param domainId - домен
     * @param groupIds - список ID скиллгруппы, список пользователей в которых надо вернуть
     * @return Map скиллгруппа и соответствующий этой скиллгруппе список пользователей
     */
    Map<Long, Set<Long>> getSkillsUsers(long domainId, Set<Long> groupIds);

    /**
     * Возвращает список всех групп агентов.
     *
     * @param domainId - домен
     * @return список групп агентов
     */
    Collection<SupervisorAgentGroupValue> getAgentGroups(long domainId);

    /**
     * @param domainId - домен
     * @param agentGroup - группа агента
     * @return список найденных значений
     */
    Collection<SupervisorAgentGroupValue> getAgentGroups(long domainId, long agentGroup) throws ObjectNotFoundException;


    /**
     * Возвращает группы агентов для пользователей из userIds.
     *
     * @param domainId - домен
     * @param userIds - список ID юзеров
     * @return Map со списком групп и соответствующий этой группе список пользователей
     */
    Map<Long, Set<Long>> getUsersAgentGroups(long domainId, Set<Long> userIds);

    /**
     * Возвращает пользователей групп агентов из agentGroupIds.
     *
     * @param domainId - домен
     * @param agentGroupIds - список ID групп агентов, список пользователей в которых надо вернуть
     * @return Map со списком group и соответствующий этой группе список пользователей
     */
    Map<Long, Set<Long>> getAgentGroupsUsers(long domainId, Set<Long> agentGroupIds);

    /**
     * Возвращает список всех дисиций.
     *
     * @param domainId - домен
     * @return список всех дисиций
     */
    Collection<SupervisorDispositionValue> getDispositions(long domainId);

    /**
     * Возвращает список всех Campaign Profile.
     *
     * @param domainId - домен
     */
    Collection<SupervisorProfileValue> getCampaignProfiles(long domainId);

    /**
     * Возвращает список всех User profiles.
     *
     * @param domainId - домен
     * @return список всех User profiles
     */
    Collection<FdmSupervisorUserProfileValue> getUserProfiles(long domainId);

    /**
     * Возвращает список всех reason codes.
     *
     * @param  domainId - домен
     * @return список всех рейзонкодов
     */
    Collection<SupervisorReasonCodeValue> getReasonCodes(long domainId);

    /**
     * Возвращает список всех кампаний.
     *
     * @param domainId - домен
     * @return список всех кампаний
     */
    Collection<FdmSupervisorCampaignValue> getFdmCampaigns(long domainId);

    /**
     * Возвращает сообщение кампании.
     *
     * @param  domainId - домен
     * @param  id - ID кампании
     *
     * @return сообщение кампании
     * @throws CampaignDoesNotExistException
     */
    FdmCampaignSystemMessage getCampaignSystemMessage(long domainId, long id) throws CampaignDoesNotExistException;

    /**
     * Разлогин юзера с указанным именем.
     *
     * @param domainId - домен
     * @param userName - имя юзера
     * @throws ForceLogoutException
     */
    void forcibleLogout(long domainId, String userName) throws ForceLogoutException;

    /**
     * Возвращает список всех Station.
     *
     * @param  domainId - домен
     * @return список Station
     */
    Collection<FdmSupervisorStationValue> getFdmStations(long domainId);


    /**
     * Возвращает список войсмейлов, принадлежащих юзеру.
     *
     * @param domainId   - домен
     * @param supervisorId
     * @param agentId   - agent chicklet
     * @param status    - список статусов голосовых сообщений из VMStatus
     * @param selector  - ограничения на вывод: фильтр для поля, направление сортировки и поле сортировки, необходимый список полей
     * @return список войсмейлов
     * @throws DatabaseException
     */
    public Voicemails getAgentVoicemails(long domainId, long supervisorId, long agentId, EnumSet<VMStatus> status,
                                         Selector<VoicemailField> selector) throws DatabaseException, AgentDoesNotExistException, SupervisorCantManageAgentException, SupervisorDoesNotExistException;

    /**
     * Возвращает список войсмейлов для указанной skill группы
     *
     * @param domainId   - домен
     * @param supervisorId   - ID супервизора
     * @param skillId   - skill chicklet
     * @param status    - список статусов голосовых сообщений из VMStatus
     * @param selector  - ограничения на вывод: фильтр для поля, направление сортировки и поле сортировки, необходимый список полей
     * @return список войсмейлов и общее количество войсмейлов без учета ограничений
     * @throws DatabaseException
     */
    Voicemails getSkillVoicemails(
            long domainId,
            long supervisorId,
            long skillId,
            Set<VMStatus> status,
            Selector<VoicemailField> selector) throws DatabaseException, SkillDoesNotExistException, SupervisorCannotManageSkillException, SupervisorDoesNotExistException;


    /**
     * @param domainId   - домен
     * @param userId     - ID юзера
     * @param campaignId - ID кампании
     */
    Collection<FdmSupervisorCampaignListValue> getFdmCampaignListDetails(long domainId, long userId, long campaignId, int listId);

    /**
     * Возвращает набор записей по заданным критериям.
     *
     * @param domainId          - домен
     * @param supervisorId      супервизор
     * @param agentId           - agent chicklet
     * @param selector          - ограничения на вывод: фильтр для поля, направление сортировки и поле сортировки, необходимый список полей
     * @param filterSubrecording - должны ли возвращаться под записи
     * @return набор записей
     * @throws DatabaseException
     */
    public Recordings getCallRecordings(
            long domainId,
            long supervisorId,
            long agentId,
            Selector<RecordingField> selector,
            boolean filterSubrecording) throws DatabaseException, AgentDoesNotExistException, SupervisorCantManageAgentException, SupervisorDoesNotExistException;


    /**
     * Вызов статусов кампаний для перерисовки
     *
     * @param domainId   - домен
     * @param campaignId - ID кампании
     */
    void refreshCampaignStatistics(long domainId, long campaignId);


    /**
     * Возвращает список всех списков.
     *
     * @param  domainId - домен
     * @return список списков
     */
    Collection<FdmSupervisorListValue> getLists(long domainId);


    /**
     * Получение состояние списка доменов.
     *
     * @return список доменов, содержащий все проверяемые домены, состояние которых изменилось
     * с предыдущего запроса
     *
     */
    Set<Long> checkDomainsState(long serverId, Collection<Long> timestamps);


    /**
     * Получение состояние домена.
     *
     * @param domainId идентификатор домена
     * @return Состояние домена
     *
     */
    DomainStateInfo getDomainState(long domainId);


    /**
     * Получение информации о переезде домена.
     *
     * @param domainId идентификатор домена
     * @return текущий сервер, состояние процесса миграции и
     * флаг наличия ошибки.
     */
    MigrInfo getMigrationInfo(long domainId);

}
