/*
 * Collects named dataset streams in a serializable result that is built empty by create and filled
 * by add. Each added InputStream is wrapped in a RemoteInputStreamImpl with a block size of 32 *
 * 1024 = 32768. Readers get the data back through a RemoteInputStreamClient built from that remote
 * stream.
 */
package com.syratec.cc.geo.export;

import com.syratec.inf.report.interfaces.RemoteInputStream;
import com.syratec.inf.report.server.RemoteInputStreamClient;
import com.syratec.inf.report.server.RemoteInputStreamImpl;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;

public class DatasetResult implements Serializable {
	private final static int REMOTE_STREAM_BLOCK_SIZE = 32 * 1024;
	private final static long serialVersionUID = -6511785204284323781L;
	/**
	 * Mutable and filled only through add; getItems never exposes this collection itself.
	 */
	private final Collection<Item> items = Lists.newArrayList();

	private DatasetResult() {
		// nothing to do here
	}

	public static DatasetResult create() {
		return new DatasetResult();
	}

	public static class Item implements Serializable {
		private final static long serialVersionUID = -2130355066309188597L;
		private final long datasetId;
		private final String name;
		private final RemoteInputStream stream;

		public Item(long datasetId, String name, RemoteInputStream stream) {
			this.datasetId = datasetId;
			this.name = name;
			this.stream = stream;
		}

		public long getDatasetId() {
			return datasetId;
		}

		public String getName() {
			return name;
		}

		/**
		 * A new RemoteInputStreamClient is built on every call around the one stored remote
		 * stream.
		 */
		public InputStream getStream() {
			return new RemoteInputStreamClient(stream);
		}
	}

	public void add(long datasetId, String name, InputStream stream) throws IOException {
		// The checked IOException can only come from building the RemoteInputStreamImpl, because
		// nothing else in this line throws one.
		items.add(new Item(datasetId, name, new RemoteInputStreamImpl(stream, REMOTE_STREAM_BLOCK_SIZE)));
	}

	public Collection<Item> getItems() {
		// Returns a copy, so callers cannot alter items, and later add calls do not change a
		// collection that was already returned.
		return ImmutableList.copyOf(items);
	}
}
