/*
 * Creates default cluster properties for each given subsystem on every pairing of data center and
 * data-services cluster found in the main database. It can first delete that subsystem's existing
 * property groups. run reads both id lists before any cleanup, then calls
 * ClusterPropertiesUtils.createDefaultProperties once per data center, cluster and subsystem; 2
 * data centers, 3 clusters and 1 subsystem give 6 calls.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.ClusterPropertiesUtils;
import com.syratec.inf.interfaces.ClusterRole;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jboss.logging.Logger;

public class DataServicesClusterUpdater extends MainDBUpdater {

  private static final Logger LOGGER = Logger.getLogger(DataServicesClusterUpdater.class);
  ClusterPropertiesUtils.Subsystem[] subsystems;
  boolean cleanupBeforeUpdate;

  public DataServicesClusterUpdater(ClusterPropertiesUtils.Subsystem... subsystems) {
    // Without the flag, existing properties are kept and only defaults are created.
    this(false, subsystems);

  }

  public DataServicesClusterUpdater(boolean cleanupBeforeUpdate, ClusterPropertiesUtils.Subsystem... subsystems) {
    this.cleanupBeforeUpdate = cleanupBeforeUpdate;
    this.subsystems = subsystems;
  }

  @Override
  public void run() throws Exception {
    Collection<Long> dataCenters = ClusterPropertiesUtils.getDataCenters(mainStmt);
    Collection<Long> clusters = ClusterPropertiesUtils.getDataServicesClusters(mainStmt);

    // Cleanup runs after the id lists are read, and it only deletes cluster_properties rows, so
    // the lists stay valid.
    if (cleanupBeforeUpdate) {
      cleanup();
    }

    for (Long dataCenterId : dataCenters) {
      for (Long clusterId : clusters) {
        for (ClusterPropertiesUtils.Subsystem subsystem : subsystems) {
          ClusterPropertiesUtils.createDefaultProperties(mainConn, dataCenterId, clusterId, subsystem);
        }
      }
    }
  }

  private void cleanup() {
    for (ClusterPropertiesUtils.Subsystem subsystem : subsystems) {
      // For a subsystem named X, this deletes eight groups: X, X.producer.create, X.producer.send,
      // message_publisher.create.X, message_publisher.send.X, vanilla_kafka.create.X,
      // vanilla_kafka.send.X and vanilla_kafka.consume.X.
      cleanup(subsystem.name(), subsystem.name() + ".producer.create", subsystem.name() + ".producer.send",
        "message_publisher.create." + subsystem.name(), "message_publisher.send." + subsystem.name(),
        "vanilla_kafka.create." + subsystem.name(), "vanilla_kafka.send." + subsystem.name(), "vanilla_kafka.consume." + subsystem.name());
    }
  }

  private void cleanup(String... groups) {
    List<String> groupsList = Arrays.asList(groups);
    LOGGER.info("Cleanup requested for groups: " + groupsList);
    // The join limits the delete to properties of clusters whose role is DS_MESSAGING; properties
    // in the same groups on other clusters stay.
    String sql = "DELETE cp FROM cluster_properties AS cp JOIN cluster c ON cp.cluster_fk=c.id AND c.cluster_role_fk="
      + ClusterRole.DS_MESSAGING.getId()
      + " WHERE cp.grp " + SqlUtil.getInStatement(groupsList);
    try (Statement stmt = mainConn.createStatement()) {
      stmt.executeUpdate(sql);
    } catch (SQLException e) {
      // A failed cleanup is only logged, so run still goes on to create defaults on top of
      // whatever rows remain.
      LOGGER.error("", e);
    }
  }
}
