/*
 * Turns a user profile value into a UserProfile record built through its builder. Scalar settings
 * are copied across, the id becomes a string, and the four role sections are each derived from the
 * same roles, flags and feature values by base-class helpers. Locale goes through the injected
 * LocaleConverter, media types come from the profile's SCC configuration, and users and user
 * groups become lists of named references.
 */
package com.syratec.cc.userprofile.converter;

import com.syratec.avro.config.user.profile.UserProfile;
import com.syratec.avro.event.common.NamedReference;
import com.syratec.cc.interfaces.UserGroupKeyValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;
import com.syratec.cc.utils.converter.LocaleConverter;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.util.DiffCollection;

import java.util.List;
import java.util.stream.Collectors;

public class UserProfileConfigConverter  extends ConfigChangeConverter<UserProfileFullValue, UserProfile>
{
	private final LocaleConverter localeConverter;

	/**
	 * User groups are written into the skills list, each mapped like users.
	 */
	@Override
	public UserProfile convert(UserProfileFullValue userProfile)
	{


		return UserProfile.newBuilder()
						  .setId(String.valueOf(userProfile.getId()))
						  .setName(userProfile.getName())
						  .setCrmCriteriaXml(userProfile.getCrmCriteria())
						  .setCanSeeOtherSessions(userProfile.getCanSeeOtherSessions())
						  .setCanPerformCRMLookup(userProfile.getCanPerformCRMLookup())
						  .setUseFieldViews(userProfile.getUseFieldViews())
						  .setAdminRole(toAdminRole(userProfile.getRoles().getValues(),userProfile.getFlags(),userProfile.getNiceFeatures()))
						  .setSupervisorRole(toSupervisorRole(userProfile.getRoles().getValues(),userProfile.getFlags(),userProfile.getNiceFeatures()))
						  .setAgentRole(toAgentRole(userProfile.getRoles().getValues(),userProfile.getFlags(),userProfile.getNiceFeatures()))
						  .setReportingRole(toReportingRole(userProfile.getRoles().getValues(),userProfile.getFlags(),userProfile.getNiceFeatures()))
						  .setLocale(localeConverter.convert(userProfile.getLocaleId()))
						  .setMediaTypes(toMediaTypes(getSccConfig(userProfile.getSccConfig()),userProfile.getRoles().getValues()))

						  .setSkills(toSkills(userProfile.getUserGroups()))
						  .setUsers(toUsers(userProfile.getUsers()))
					  .build();

	}

	/**
	 * Each user is turned into a named reference by the base class, keeping stream order.
	 */
	private List<NamedReference> toUsers(DiffCollection<UserKeyValue> users)
	{
		return (List) users.stream().map(this::toNamedReference)
					.collect(Collectors.toList());
	}

	private List<NamedReference> toSkills(DiffCollection<UserGroupKeyValue> userGroups)
	{
		return (List) userGroups.stream().map(this::toNamedReference)
				  .collect(Collectors.toList());
	}

	/**
	 * The locale converter is required by convert, which calls it for every profile.
	 */
	public UserProfileConfigConverter(LocaleConverter localeConverter)
	{
		this.localeConverter = localeConverter;
	}
}
