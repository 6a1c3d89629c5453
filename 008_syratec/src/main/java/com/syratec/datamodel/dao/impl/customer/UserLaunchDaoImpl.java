/*
 * Resolves an SSO token, which is the UserLaunch id, to the linked user's id and name with a
 * single HQL projection, and raises a not-found error when no launch has that token.
 */
package com.syratec.datamodel.dao.impl.customer;

import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.UserLaunchDao;
import com.syratec.datamodel.entities.customer.UserLaunch;
import com.syratec.util.CastUtils;

import org.hibernate.Query;

public class UserLaunchDaoImpl extends AbstractDaoImpl<UserLaunch, String> implements UserLaunchDao {

    @Override
    public UserInfo getUserInfoBySsoToken(final String tokenId) throws ObjectNotFoundException {
        // The LEFT JOIN keeps the launch row when no user is linked; in that case both array
        // elements are null and the lookup does not fail.
        Query query = getSession().createQuery(
                "SELECT u.id, u.name FROM UserLaunch o "
                        + "LEFT JOIN o.user u "
                        + "WHERE o.id=:ID");
        query.setString("ID", tokenId);
        final Object[] userInfo = CastUtils.cast(query.uniqueResult());
        // The result is null only when no UserLaunch has this id.
        if (userInfo == null) {
            throw new ObjectNotFoundException("Could not find user name by SSO = " + tokenId);
        }
        return new UserInfo(CastUtils.cast(userInfo[0]), CastUtils.cast(userInfo[1]));
    }
}
