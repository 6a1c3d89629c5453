/*
 * Groups operations and runs them in the order added. An exception from any operation stops
 * execution and skips those after it. close closes every operation quietly, so one failing close
 * does not prevent the rest from closing. Null operations are rejected on add.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.data.IOUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;

public class CompositeOperation implements Operation {

	private final Collection<Operation> operations = Lists.newArrayList();

	public static CompositeOperation of(Operation... operations) {
		CompositeOperation compositeOperation = new CompositeOperation();
		for (Operation op : operations) {
			compositeOperation.addOperation(op);
		}
		return compositeOperation;
	}

	@Override public void execute() throws Exception {
		for (Operation operation : operations) {
			operation.execute();
		}
	}

	@Override public void close() throws Exception {
		for (Operation operation : operations) {
			IOUtils.closeQuietly(operation);
		}
	}

	public void addOperation(Operation operation) {
		Preconditions.checkNotNull(operation);
		operations.add(operation);
	}

	@Override public String toString() {
		return "CompositeOperation{" +
				"operations=" + operations +
				'}';
	}
}
