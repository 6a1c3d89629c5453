/*
 * Runs batch-processing database reads and writes. Each public call opens one pooled connection,
 * splits the input IDs or records into pages, and hands each page to a domain, migration or
 * maintenance sub-driver. Read calls merge the per-page maps into one result. Write calls run the
 * page actions in order on that same connection. Insert calls first require every record to carry
 * one shared batch id, then per page insert the rows before stamping that batch on the affected
 * domains or maintenance groups.
 */
package com.syratec.ha.batchprocessing.jdbc.driver;

import com.syratec.ha.batchprocessing.jdbc.data.ExistingMigration;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCDomain;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCFarm;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigration;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigrationGroup;
import com.syratec.inf.interfaces.IdHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * Facade to HA database API.
 * <p>
 * Contains utility methods to paginate a collection into fixed-size chunks
 */
public class BatchJDBCDriver {

  /**
   * Used when the page-size system property is absent.
   */
  private static final int DEFAULT_PAGE_SIZE = 1000;
  private static final Logger LOG = Logger.getLogger(BatchJDBCDriver.class);

  private final int pageSize;
  private final DataSource dataSource;
  private final DomainDriver domainDriver;
  private final MigrationDriver migrationDriver;
  private final MaintenanceDriver maintenanceDriver;

  public BatchJDBCDriver(final DataSource dataSource) {
    // The property is read and parsed once, when the object is built; a non-numeric value makes
    // Integer.parseInt throw NumberFormatException here.
    this(dataSource, Integer.parseInt(System.getProperty("com.syratec.ha.batchprocessing.PAGE_SIZE", String.valueOf(DEFAULT_PAGE_SIZE))), new DomainDriver(), new MigrationDriver(), new MaintenanceDriver());
  }

  BatchJDBCDriver(final DataSource dataSource, final int pageSize, final DomainDriver domainDriver, final MigrationDriver migrationDriver, final MaintenanceDriver maintenanceDriver) {
    this.dataSource = dataSource;
    // Odd sizes are rounded up to even, so dividing by the scale factor 2 in pageStream leaves no
    // remainder: 999 becomes 1000 (pages of 500), 1001 becomes 1002 (pages of 501). Zero or
    // negative sizes pass through and are clamped to 1 in pageStream.
    this.pageSize = (pageSize % 2) == 0 ? pageSize : pageSize + 1;
    this.domainDriver = domainDriver;
    this.migrationDriver = migrationDriver;
    this.maintenanceDriver = maintenanceDriver;
  }

  public int pageSize() {
    return this.pageSize;
  }

  /**
   * Queries one page of domain IDs at a time, all for the same batchId, and merges the per-page
   * maps keyed by domain.
   */
  public Map<Long, Set<ExistingMigration>> selectMigrations(final Collection<Long> domains, final long batchId) {
    if (CollectionUtils.isEmpty(domains)) {
      LOG.debug("Selecting empty amount of domains");
      return Collections.emptyMap();
    }

    return withConnection(connection -> {
      return paginate(domains, page -> {
        return migrationDriver.selectMigrations(page, batchId, connection);
      });
    });
  }

  /**
   * Select active migrations on hosts. Uses a scale factor of 2.
   *
   * @param hosts a list of hosts
   * @return a map of existing migrations on specified hosts
   */
  public Map<Long, Set<ExistingMigration>> selectActiveMigrationsOnHosts(final Collection<Long> hosts) {
    if (CollectionUtils.isEmpty(hosts)) {
      LOG.debug("Selecting empty amount of hosts");
      return Collections.emptyMap();
    }

    return withConnection(connection -> {
      // Factor 2 halves the page, so with the default size of 1000 each query covers at most 500
      // hosts.
      return paginate(hosts, page -> migrationDriver.selectActiveMigrationsOnHosts(page, connection), 2);
    });
  }

  public Map<Long, JDBCDomain> selectDomains(final Collection<Long> domains) {
    if (CollectionUtils.isEmpty(domains)) {
      LOG.debug("Selecting empty amount of domains");
      return Collections.emptyMap();
    }

    return withConnection(connection -> {
      return paginate(domains, page -> {
        return domainDriver.selectDomains(page, connection);
      });
    });
  }

  /**
   * Needs both host IDs; a null in either returns an empty map without opening a connection. A
   * single pair needs no pagination.
   */
  public Map<Long, JDBCDomain> selectDomains(final Long primaryHostId, final Long maintenanceHostId) {
    if (primaryHostId == null || maintenanceHostId == null) {
      return Collections.emptyMap();
    }

    return withConnection(connection -> {
      return domainDriver.selectDomains(primaryHostId, maintenanceHostId, connection);
    });
  }

  public Map<Long, JDBCFarm> selectFarms(final Collection<Long> farms) {
    if (CollectionUtils.isEmpty(farms)) {
      LOG.debug("Selecting empty amount of farms");
      return Collections.emptyMap();
    }

    return withConnection(connection -> {
      return paginate(farms, page -> {
        return domainDriver.selectFarms(page, connection);
      });
    });
  }

  /**
   * Select last ha operation for specified domains
   *
   * @param domains a list of domain IDs
   * @return a map that contains domain IDs as keys and their last ha operation. Returns empty map when argument is
   * empty or null
   */
  public Map<Long, String> selectLastHaOperation(final Collection<Long> domains) {
    if (CollectionUtils.isEmpty(domains)) {
      LOG.debug("Selecting empty amount of domains");
      return Collections.emptyMap();
    }

    return withConnection(connection -> {
      return paginate(domains, page -> {
        return domainDriver.selectLastHaOperation(page, connection);
      });
    });
  }

  /**
   * For each page, clearDomainsActiveBatch runs before deleteMigrations, both with the same page
   * of migration IDs. Pages are handled one after another on one connection.
   */
  public void deleteMigrations(final Collection<Long> migrations) {
    if (CollectionUtils.isEmpty(migrations)) {
      LOG.debug("Deleting zero amount of migrations");
      return;
    }

    withConnection(connection -> {
      paginate(migrations, page -> {
        domainDriver.clearDomainsActiveBatch(page, connection);
        migrationDriver.deleteMigrations(page, connection);
      });
    });
  }

  /**
   * Deletes only the rows for these domains that belong to batchId, one page of domain IDs per
   * call.
   */
  public void deleteMigrations(final Collection<Long> domains, final long batchId) {
    if (CollectionUtils.isEmpty(domains)) {
      LOG.debug("Deleting zero amount of migrations");
      return;
    }

    withConnection(connection -> {
      paginate(domains, page -> {
        migrationDriver.deleteMigrations(page, batchId, connection);
      });
    });
  }

  public void insertMigrations(final Collection<JDBCMigration> migrations) {
    if (CollectionUtils.isEmpty(migrations)) {
      LOG.debug("Inserting zero amount of migrations");
      return;
    }

    // Throws if the records name different batches. Throws "No batch id" when the agreed value is
    // null, because the active-batch update below needs one value.
    final Optional<Long> batchId = getBatchId(migrations, JDBCMigration::getMigrationBatchLocal);
    if (!batchId.isPresent()) {
      throw new RuntimeException("No batch id");
    }
    withConnection(connection -> {
      paginate(migrations, page -> {
        // The domain set is taken from the same page that is inserted, so only domains touched by
        // this page get stamped. The Set collapses repeated domains within the page.
        final Set<Long> domains = page.stream().map(JDBCMigration::getDomainId).collect(Collectors.toSet());
        migrationDriver.insertMigrations(page, connection);
        // Runs after the page's insert, so a domain is marked with the batch only once its
        // migrations for this page are written.
        domainDriver.updateDomainsActiveBatch(domains, batchId.get(), connection);
      });
    });
  }

  /**
   * batchId is passed through unchecked and may be null.
   */
  public void updateDomainsActiveBatch(final Collection<Long> domains, final Long batchId) {
    if (CollectionUtils.isEmpty(domains)) {
      LOG.debug("Updating zero amount of domains");
      return;
    }

    withConnection(connection -> {
      paginate(domains, page -> {
        domainDriver.updateDomainsActiveBatch(page, batchId, connection);
      });
    });
  }

  public void insertMigrationGroups(final Collection<JDBCMigrationGroup> migrations) {
    if (CollectionUtils.isEmpty(migrations)) {
      LOG.debug("Inserting zero amount of migration groups");
      return;
    }

    final Optional<Long> batchId = getBatchId(migrations, JDBCMigrationGroup::getMigrationBatch);
    if (!batchId.isPresent()) {
      throw new RuntimeException("No batch id");
    }
    withConnection(connection -> {
      paginate(migrations, page -> {
        // Same pattern as insertMigrations: groups are collected per page, inserted, then marked
        // as active for the shared batch.
        final Set<Long> groups = page.stream().map(JDBCMigrationGroup::getMaintenanceGroup).collect(Collectors.toSet());
        maintenanceDriver.insertMigrationGroups(page, connection);
        maintenanceDriver.updateActiveMaintenanceGroup(groups, batchId.get(), connection);
      });
    });
  }

  /**
   * Every page receives the same state, duration and failure values; failReason and failReasonMsg
   * may be null.
   */
  public void updateMigrationsBatchStateDurationFailedResolution(final Collection<Long> failedDomainMigrations, final int state, final int duration, final Integer failReason,
      final String failReasonMsg) {
    if (CollectionUtils.isEmpty(failedDomainMigrations)) {
      LOG.debug("Updating zero amount of migrations");
      return;
    }

    withConnection(connection -> {
      paginate(failedDomainMigrations, page -> {
        migrationDriver.updateMigrationsBatchStateDurationFailedResolution(
            page,
            state,
            duration,
            failReason,
            failReasonMsg,
            connection);
      });
    });
  }

  /**
   * Try-with-resources closes the connection after the function returns or throws. An SQLException
   * from getConnection or close is wrapped in RuntimeException, and unchecked exceptions from the
   * function pass through unchanged.
   */
  private <T> T withConnection(final Function<Connection, T> function) {
    try (final Connection connection = dataSource.getConnection()) {
      return function.apply(connection);
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Example: batch ids [5, 5, 7] throw at the third record; [5, 5] give Optional.of(5); [null,
   * null] give Optional.empty().
   */
  private <T> Optional<Long> getBatchId(final Collection<T> migrations, final Function<T, Long> extractor) {
    if (CollectionUtils.isEmpty(migrations)) {
      return Optional.empty();
    }
    Long batchId = null;
    int i = 0;
    for (T migration : migrations) {
      final Long cur = extractor.apply(migration);
      // The first element sets the reference value even when it is null. The rest are compared
      // with Objects.equals, so [null, 5] also throws.
      if (i == 0) {
        batchId = cur;
      } else if (!Objects.equals(batchId, cur)) {
        throw new RuntimeException("Multiple batches in single insert are not allowed");
      }
      i++;
    }
    return Optional.ofNullable(batchId);
  }

  /**
   * Adapts a void action to the Function form. The cast makes the call resolve to the Function
   * overload rather than this method.
   */
  private void withConnection(final Consumer<Connection> consumer) {
    withConnection((Function<Connection, Object>) connection -> {
      consumer.accept(connection);
      return null;
    });
  }

  /**
   * Delegates directly and does not go through withConnection. count is passed unchanged.
   */
  public IdHolder reserveDomainMigrationIds(int count) {
    return migrationDriver.reserveDomainMigrationIds(count);
  }

  public IdHolder reserveDomainGroupMigrationIds(int count) {
    return maintenanceDriver.reserveDomainGroupMigrationIds(count);
  }

  <L, T> Map<Long, T> paginate(final Collection<L> values, final Function<Collection<L>, Map<Long, T>> func) {
    // Factor 1 keeps the full configured page size.
    return paginate(values, func, 1);
  }

  /**
   * Paginate values for further processing using scale factor
   *
   * @param values a collection of values
   * @param func   a function to apply values when they are paginated
   * @param factor a scale factor by which the page size is divided
   * @param <L>    type of values
   * @param <T>    return type
   * @return a map which contains accumulated results of paginated calls
   */
  <L, T> Map<Long, T> paginate(final Collection<L> values, final Function<Collection<L>, Map<Long, T>> func, final int factor) {
    // values must be non-null because size() is called; every public caller rejects empty or null
    // input before reaching here.
    LOG.debugf("Paginating %s amount of values with scale factor of %s", values.size(), factor);
    // Collectors.toMap throws IllegalStateException if two pages return the same key, and
    // NullPointerException if any page maps a key to null.
    return pageStream(values, factor)
        .map(func)
        .flatMap(page -> page.entrySet().stream())
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

  private <L> void paginate(final Collection<L> values, final Consumer<Collection<L>> func) {
    // Write-side variant: it always uses the full page size and runs the consumer on each page in
    // split order, returning nothing.
    pageStream(values, 1).forEach(func);
  }

  private <L> Stream<Collection<L>> pageStream(final Collection<L> values, final int factor) {
    // The max(1, …) keeps the chunk size positive even when pageSize / factor is 0 (for example
    // size 2 with factor 4), since split divides by it.
    return split(values, Math.max(1, pageSize / factor)).stream();
  }

  /**
   * Divides collection of values into chunks with specified size
   *
   * @param values a collection of values
   * @param size   the size of every chunk
   * @param <L>    type of value
   * @return a list of chunks
   */
  public <L> List<Collection<L>> split(final Collection<L> values, final int size) {
    // Capacity is the ceiling of values.size() / size: 2500 values with size 1000 give 3 chunks. A
    // size of 0 would throw ArithmeticException here.
    final List<Collection<L>> batches = new ArrayList<>((values.size() + size - 1) / size);
    final Iterator<L> iterator = values.iterator();
    int i = 0, batch = 0;
    while (iterator.hasNext()) {
      // A chunk is created only when its first element arrives, so there is never an empty
      // trailing chunk, and empty input yields an empty list.
      if (batches.size() <= batch) {
        batches.add(batch, new ArrayList<>(size));
      }
      final Collection<L> val = batches.get(batch);
      val.add(iterator.next());
      // Trace with size 2 and values a, b, c: a and b fill chunk 0, the counter hits 2 and moves
      // on to chunk 1, then c starts chunk 1, giving [a, b], [c].
      if (++i == size) {
        batch++;
        i = 0;
      }
    }
    return batches;
  }

}
