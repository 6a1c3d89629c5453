/*
 * Maps the table that stores one numeric skill level per user per user group, and copies those
 * levels onto value objects. One instance links a user and a group and holds the level, and no
 * pair may appear twice. The two static fill methods each collect ids from a batch of value
 * objects, run the same projection query once and write the returned levels back onto matching
 * entries. The levels are written back onto the caller's value objects themselves.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "user_skill_level", uniqueConstraints = {
    @UniqueConstraint(columnNames = {"user_group_fk", "user_fk"})})
@NamedQueries({
    // The first two queries return whole entities, while the third returns bare rows of user id,
    // group id and level, which both fill methods use.
    @NamedQuery(name = UserSkillLevel.SELECT_BY_USERID_AND_USERGROUPIDS,
            query = "SELECT o FROM UserSkillLevel o WHERE o.user.id = :userId AND o.userGroup.id IN (:userGroupIds)"),
    @NamedQuery(name = UserSkillLevel.SELECT_BY_USERIDS_AND_USERGROUPID,
            query = "SELECT o FROM UserSkillLevel o WHERE o.userGroup.id = :userGroupId AND o.user.id IN (:userIds)"),
    @NamedQuery(name = UserSkillLevel.SELECT_LEVELS_BY_USERIDS_AND_USERGROUPIDS,
            query = "SELECT o.user.id,o.userGroup.id,o.level FROM UserSkillLevel o WHERE o.user.id IN (:userIds) AND o.userGroup.id IN (:userGroupIds)"),
})
public class UserSkillLevel extends IdEntity
{
  public static final String IDENTITY_NAME = "UserSkillLevel";

  // These names are what the annotations above register and what getNamedQuery looks up, so a
  // query and its constant must change together.
  public static final String SELECT_BY_USERID_AND_USERGROUPIDS = "UserSkillLevel.selectByUserIdAndUserGroupIds";
  public static final String SELECT_BY_USERIDS_AND_USERGROUPID = "UserSkillLevel.selectByUserIdsAndUserGroupId";
  public static final String SELECT_LEVELS_BY_USERIDS_AND_USERGROUPIDS = "UserSkillLevel.selectLevelsByUserIdsAndUserGroupIds";

  private UserGroup userGroup;//NOT NULL
  private User user;//NOT NULL
  private long level;

  public UserSkillLevel()
  {}

  public UserSkillLevel(long id)
  {
    super(id);
  }

  @Override
  @Transient
  public String getIdentityName()
  {
    return IDENTITY_NAME;
  }

  // Lazy and non-optional, so every row needs a group, and reading its fields may load it through
  // the session.
  @ManyToOne(fetch = FetchType.LAZY, optional = false)
  @JoinColumn(name = "user_group_fk")
  @ForeignKey(name = "fk_user_skill_level_user_group")
  public UserGroup getUserGroup()
  {
    return userGroup;
  }

  public void setUserGroup(UserGroup userGroup)
  {
    this.userGroup = userGroup;
  }

  @ManyToOne(fetch = FetchType.LAZY, optional = false)
  @JoinColumn(name = "user_fk")
  @ForeignKey(name = "fk_user_skill_level_user_cust")
  public User getUser()
  {
    return user;
  }

  public void setUser(User user)
  {
    this.user = user;
  }

  @Column(name = "level", nullable = false)
  public long getLevel()
  {
    return level;
  }

  public void setLevel(long level)
  {
    this.level = level;
  }

  @Transient
  public UserSkillLevelValue getUserSkillLevelValue()
  {
    // A missing group throws EJBException carrying this row's id instead of building a value
    // object. The user is read without such a check.
    UserGroup ug = getUserGroup();
    if ( ug == null )
    {
      throw new EJBException("UserSkillLeveL with ID " + getId() + " has userGroup = NULL!!!");
    }
    return new UserSkillLevelValue(
                ug.getId().longValue(), ug.getName(), getUser().getId().longValue(), getLevel());
  }

  @Transient
  public void setUserSkillLevelValue(Session session, UserSkillLevelValue value)
  {
    // Only the level is copied; the group and the user already on this entity stay as they are.
    setLevel(value.getLevel());
  }

  @Transient
  public static void fillUserValuesWithSkillLevels(Session session, Collection<UserValue> userValues)
  {
    // Sized to fit the given load factor of 0.75 without rehashing. For example, 30 users give 30
    // / 0.75 + 1 = 41. The group-id set is given five times that size.
    int capacity = (int) ((float)userValues.size() / (float)0.75 + 1);
    Map<Long, UserValue> userIdsMap = new HashMap<Long, UserValue>(capacity);
    Set<Long> userGroupIds = new HashSet<Long>(capacity * 5);
    for ( UserValue userVal : userValues )
    {
      userIdsMap.put(userVal.getId(), userVal);
      for ( UserSkillLevelValue skillLevelVal : userVal.getUserSkillLevels() )
      {
        userGroupIds.add(skillLevelVal.getUserGroupId());
      }
    }

    // The query runs only when there is at least one user and one group id; otherwise every value
    // object keeps the level it already had.
    if ( !userIdsMap.isEmpty() && !userGroupIds.isEmpty() )
    {
      @SuppressWarnings("unchecked")
      Collection<?> results =
          session.getNamedQuery(SELECT_LEVELS_BY_USERIDS_AND_USERGROUPIDS).
          setParameterList("userIds", userIdsMap.keySet()).
          setParameterList("userGroupIds", userGroupIds).
          list();

      for ( Iterator<?> it = results.iterator(); it.hasNext(); )
      {
        // Row columns follow the SELECT order: user id, group id, level. The unboxing of group id
        // and level assumes neither is null, which the non-null columns support.
        Object[] row = (Object[]) it.next();
        Long userId = (Long) row[0];
        long userGroupId = (Long) row[1];
        long level = (Long) row[2];
        UserValue userVal = userIdsMap.get(userId);
        if ( userVal != null )
        {
          // The query pairs every user with every group id gathered from all users, so a row can
          // name a group that this user never listed. No entry then matches and the row is
          // ignored; when more than one entry matches, only the first is updated.
          for ( UserSkillLevelValue skillLevelVal : userVal.getUserSkillLevels() )
          {
            if ( userGroupId == skillLevelVal.getUserGroupId() )
            {
              skillLevelVal.setLevel(level);
              break;
            }
          }
        }
      }
    }

  }

  @Transient
  public static void fillUserGroupValuesWithSkillLevels(Session session, Collection<UserGroupFullValue> userGroupValues)
  {
    int capacity = (int) ((float)userGroupValues.size() / (float)0.75 + 1);
    Map<Long, UserGroupFullValue> userGroupIdsMap = new HashMap<Long, UserGroupFullValue>(capacity);
    Set<Long> userIds = new HashSet<Long>(capacity * 5);
    for ( UserGroupFullValue userGroupVal : userGroupValues )
    {
      userGroupIdsMap.put(userGroupVal.getId(), userGroupVal);
      for ( UserKeyValue userVal : userGroupVal.getUserKeys() )
      {
        userIds.add(userVal.getId());
      }
    }

    if ( !userIds.isEmpty() && !userGroupIdsMap.isEmpty() )
    {
      @SuppressWarnings("unchecked")
      Collection<?> results =
          session.getNamedQuery(SELECT_LEVELS_BY_USERIDS_AND_USERGROUPIDS).
          setParameterList("userIds", userIds).
          setParameterList("userGroupIds", userGroupIdsMap.keySet()).
          list();

      for ( Iterator<?> it = results.iterator(); it.hasNext(); )
      {
        Object[] row = (Object[]) it.next();
        // Rows are matched by group first and then by user; here the level stays boxed and is
        // stored as the user key's "Level" attribute rather than on a typed field.
        long userId = (Long) row[0];
        Long userGroupId = (Long) row[1];
        Long level = (Long) row[2];
        UserGroupFullValue userGroupVal = userGroupIdsMap.get(userGroupId);
        if ( userGroupVal != null )
        {
          for ( UserKeyValue userVal : userGroupVal.getUserKeys() )
          {
            // Only the first user key with this id in the group receives the level; users missing
            // from the group's keys are skipped.
            if ( userId == userVal.getId().longValue() )
            {
              userVal.setAttribute("Level", level);
              break;
            }
          }
        }
      }
    }

  }

}
