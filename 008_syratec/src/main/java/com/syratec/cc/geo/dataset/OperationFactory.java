/*
 * Creates the operations for filling a dataset, clearing given datasets and clearing incomplete
 * ones; only filling takes a cancellation token.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.progress.CancellationToken;
import com.syratec.inf.interfaces.KnownException;

public interface OperationFactory
{
    Operation getFillDatasetOperation(FillerSettings filterSettings, CancellationToken cancellationToken) throws KnownException;

    Operation getClearDatasetOperation(CleanerSettings cleanerSettings) throws KnownException;

    Operation getClearIncompleteDatasetOperation();
}
