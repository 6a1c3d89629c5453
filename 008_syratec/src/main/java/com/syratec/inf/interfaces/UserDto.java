/*
 * Pairs a user's SAML federation id with its UserValue. The id and name are read through to that
 * value, and a hand-written builder creates instances.
 */
package com.syratec.inf.interfaces;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class UserDto implements NamedIdObject<Long> {

    private static final long serialVersionUID = -4888942792596773537L;

    private String samlFederationId;
    private UserValue userValue;

    /**
     * Delegates to userValue, so it throws NullPointerException if the DTO was built without one.
     */
    @Override
    public Long getId() {
        return userValue.getId();
    }

    /**
     * Writes through to the shared UserValue, so every DTO or builder holding the same value sees
     * the new id.
     */
    public void setId(Long id) {
        userValue.setId(id);
    }
    @Override
    public String getName() {
        return userValue.getName();
    }


    public static UserDtoBuilder builder() {
        return new UserDtoBuilder();
    }


    /**
     * Copies references only, so the built DTO shares the same UserValue object with this one.
     */
    public UserDtoBuilder toBuilder(){
        return new UserDtoBuilder()
                .samlFederationId(this.samlFederationId)
                .userValue(this.userValue);
    }

    /**
     * The package-level constructor and the package-level all-args constructor of UserDto make
     * builder() the way that code outside this package gets instances.
     */
    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    public static class UserDtoBuilder {
        private String samlFederationId;
        private UserValue userValue;

        public UserDtoBuilder samlFederationId(String samlFederationId) {
            this.samlFederationId=samlFederationId;
            return this;
        }
        public UserDtoBuilder userValue(UserValue userValue) {
            this.userValue=userValue;
            return this;
        }

        public UserDto build() {
            return new UserDto(this.samlFederationId,this.userValue);
        }
        @Override
        public String toString() {
            return "UserDto.UserDtoBuilder(samlFederationId=" + this.samlFederationId + ", userValue=" + this.userValue + ")";
        }
    }
}
