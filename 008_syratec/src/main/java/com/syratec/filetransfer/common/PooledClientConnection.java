/*
 * Wraps a FileTransferClient that a ConnectionPool hands out, forwarding calls and recording when
 * it was last used. close hands this wrapper back to the pool, while closeClient closes the
 * wrapped client and drops any IOException. Transfers, lookups, removals, renames, getUrl and
 * successful pings refresh the timestamp. ping returns false once the idle timeout has passed,
 * without contacting the server, because the expiry check short-circuits the client's own ping.
 */
package com.syratec.filetransfer.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

public class PooledClientConnection implements FileTransferClient {
   private final ConnectionPool connectionPool;
   private final FileTransferClient client;
   private final long idleTimeoutMs;
   private long lastActiveTimestamp;
   /**
    * All timestamps and expiry checks read this clock, which setCurrentTimeSupplier can replace.
    */
   private Supplier<Long> currentTimeSupplier = System::currentTimeMillis;

   public PooledClientConnection(ConnectionPool connectionPool, FileTransferClient client, long idleTimeoutMs) {
      this.connectionPool = connectionPool;
      this.client = client;
      this.idleTimeoutMs = idleTimeoutMs;
   }

   @Override
   public Long getDestinationId() {
      return client.getDestinationId();
   }

   @Override
   public void close() throws IOException {
      // The wrapped client stays open so the pool can hand it out again.
      connectionPool.returnConnection(this);
   }

   public void closeClient() {
      try {
         client.close();
      } catch (IOException ignore) {

      }
   }

   @Override
   public void disconnect() {
      client.disconnect();
   }

   @Override
   public boolean exists(String remote) throws IOException {
      updateLastActiveTimestamp();
      return client.exists(remote);
   }

   @Override
   public void remove(String remote) throws IOException {
      updateLastActiveTimestamp();
      client.remove(remote);
   }

   @Override
   public boolean hasRename() {
      return client.hasRename();
   }

   @Override
   public boolean rename(String from, String to) throws IOException {
      updateLastActiveTimestamp();
      return client.rename(from, to);
   }

   @Override
   public long transferFile(InputStream is, String remote) throws IOException {
      updateLastActiveTimestamp();
      return client.transferFile(is, remote);
   }

   @Override
   public long transferFile(InputStream is, String remote, ProgressListener progressListener) throws IOException {
      updateLastActiveTimestamp();
      return client.transferFile(is, remote, progressListener);
   }

   @Override
   public String getUrl() {
      updateLastActiveTimestamp();
      return client.getUrl();
   }

   @Override
   public long getAttemptNo() {
      return client.getAttemptNo();
   }

   @Override
   public void setAttemptNo(long attemptNo) {
      client.setAttemptNo(attemptNo);
   }

   @Override
   public boolean ping() {
      if (isConnectionNotExpired() && client.ping()) {
         updateLastActiveTimestamp();
         return true;
      } else {
         return false;
      }
   }

   protected void setCurrentTimeSupplier(Supplier<Long> currentTimeSupplier) {
      this.currentTimeSupplier = currentTimeSupplier;
   }

   protected void updateLastActiveTimestamp() {
      lastActiveTimestamp = currentTimeSupplier.get();
   }

   // a non-positive timeout or a never-used connection never expires
   protected boolean isConnectionNotExpired() {
      // With a 60000 ms timeout and a last activity at 1000, the connection is live while the
      // clock reads below 61000 and expired from 61000 on.
      return idleTimeoutMs <= 0 || lastActiveTimestamp == 0 || currentTimeSupplier.get() < lastActiveTimestamp + idleTimeoutMs;
   }
}
