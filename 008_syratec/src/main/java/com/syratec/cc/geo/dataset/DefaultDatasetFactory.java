/*
 * Creates a DefaultDataset for the given id and logs the id at debug level; no range check is
 * applied.
 */
package com.syratec.cc.geo.dataset;

import com.google.common.base.Preconditions;

import org.jboss.logging.Logger;

public class DefaultDatasetFactory implements DatasetFactory {

    private final Logger logger = Logger.getLogger(getClass());

    @Override
    public Dataset create(long id) {
        logger.debug("create id="+id);
        Preconditions.checkNotNull(id);

        return new DefaultDataset(id);
    }

}
