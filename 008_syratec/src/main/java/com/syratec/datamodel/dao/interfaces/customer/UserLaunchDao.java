package com.syratec.datamodel.dao.interfaces.customer;

import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.datamodel.entities.customer.UserLaunch;

import java.io.Serializable;

/**
 * Launches of users by a single sign-on token; the token is the launch's id.
 */
public interface UserLaunchDao extends AbstractDao<UserLaunch, String>
{
    /**
     * The user launched by the token; id and name are null when the launch has no user.
     */
    @RequiresTransaction
    UserInfo getUserInfoBySsoToken(String tokenId) throws ObjectNotFoundException;

    /**
     * Id and name of a user.
     */
    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Boxed so it can be null when the launch has no user, as getUserInfoBySsoToken documents.
         */
        private final Long id;
        private final String name;

        /**
         * Neither argument is checked; both may be null.
         */
        public UserInfo(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
