/*
 * Declares storage for multi-channel attachments: create and delete for a customer, fetch by
 * status up to a limit, lookup by id or UUID, update, a count of attachments to delete for a
 * customer and interval, and the local and remote NAS ids for an attachment.
 */
package com.syratec.datamodel;

import com.syratec.cc.interfaces.MultiChannelAttachment;
import com.syratec.db.DatabaseException;

import java.util.List;

public interface MultiChannelAttachmentsTable {

    long countToDelete(long customerId, long interval) throws DatabaseException;

    /**
     * Both create and delete return an attachment object rather than a count.
     */
    MultiChannelAttachment create(long customerId, MultiChannelAttachment attachment) throws DatabaseException;

    MultiChannelAttachment delete(MultiChannelAttachment attachment) throws DatabaseException;

    List<MultiChannelAttachment> fetch(String status, int limit) throws DatabaseException;

    MultiChannelAttachment findById(long id) throws DatabaseException;

    MultiChannelAttachment findByUUID(String uuid) throws DatabaseException;

    List<Long> getLocalNases(MultiChannelAttachment attachment) throws DatabaseException;

    List<Long> getRemoteNases(MultiChannelAttachment attachment) throws DatabaseException;

    int update(MultiChannelAttachment attachment) throws DatabaseException;
}
