package com.syratec.cti.calabrio;

import com.syratec.cti.calabrio.data.User;

/**
 * Looks up users by numeric id for PartyFactory.
 */
interface UserById {

  /**
   * Return user for given user id
   *
   * @param userId
   * @return user
   */
  User from(long userId);
}
