package com.syratec.inf.report.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jboss.logging.Logger;

/**
 * Collection which supports adding and getting values by index. 
 * Data can not be modified or deleted from the collection.
 * Values position in the collection is determined by indexes. 
 * Whole collection cannot be stored in memory, less changeable values are persisted in a temporary file if their number is above a specific threshold value.  
 *
 * @param <E> Type of the values which are stored in the collection 
 * 
 */
public class SwapCollection<E> implements Collection<E> {
	
	private static final String NOT_IMPLEMENTED = "Not implemented";

	/**
	 * Logger instance
	 */
	private static final Logger log = Logger.getLogger(SwapCollection.class);
	
	/**
	 * Threshold value of rows before swap
	 */
	private final int thresholdValue;
	/**
	 * Does collection compress data before persisting the data
	 */
	private final boolean compressionEnabled;
	/**
	 * Number of Common memory caches
	 */
	private final int numberOfCaches;
	/**
	 * Prefix for swap file
	 */
	private final String filePrefix;

	/**
	 * Swap file, where data are swapped from the memory
	 */
	private File swapFile;
	/**
	 * File which links to the swap file
	 */
	private RandomAccessFile raFile;
	/**
	 * Entry point to the collection, new elements are added here. Elements can be only added and retrieved (by reading).  
	 */
	private ArrayList<E> buffer;
	/**
	 * Common cache in memory are used to get values faster. Each cache holds different block of data. 
	 */
	private ArrayList<CacheInfo<E>> caches;
	/**
	 * Array of information about all blocks in the collection. Each BlockInfo object contains information about one block:
	 * - file position of the block
	 * - length of the block in file
	 */
	private ArrayList<BlockInfo> indexes;

	/**
	 * Index of the cache which were used at the last reading from the cache
	 */
	private int lastCacheUsedIndex = 1;

	/**
	 * real size of the collection, including buffer, caches and file
	 */
	private int size;

	/**
	 * Constructor
	 * 
	 * @param thresholdValue
	 * @param compressionEnabled
	 * @param numberOfCaches
	 * @param prefix
	 */
	public SwapCollection(int thresholdValue, boolean compressionEnabled, int numberOfCaches, String prefix) {
		if (log.isDebugEnabled()) {
			log.debug("Create new swap collection: compressionEnabled=" + compressionEnabled + ", number of caches=" + numberOfCaches + ", file prefix=" + prefix); 
		}
		this.thresholdValue = thresholdValue;
		// The buffer never holds more than thresholdValue elements; once full it is written to the
		// file as one block, so every block on disk holds exactly thresholdValue values.
		buffer = new ArrayList<>(thresholdValue);
		indexes = new ArrayList<>();
		this.compressionEnabled = compressionEnabled; 
		this.filePrefix = prefix;
		this.numberOfCaches = numberOfCaches;
		
		size = 0;
		swapFile = null;

		caches = new ArrayList<>(numberOfCaches);
		for(int i=0; i < numberOfCaches; i++) {
			// Index -1 matches no block, so a fresh cache is never hit before it is filled from
			// the file.
			caches.add(new CacheInfo<>(-1L, new ArrayList<>()));
		}
	
	}

	/**
	 * Constructor. By default compression is enabled. 
	 * 
	 * @param thresholdValue
	 */
	public SwapCollection(int thresholdValue) {
		this(thresholdValue, true, 1, "swap_collection_");
	}


	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		log.error(NOT_IMPLEMENTED);
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		log.error(NOT_IMPLEMENTED);
		return false;
	}

	@Override
	public boolean contains(Object o) {
		log.error(NOT_IMPLEMENTED);
		return false;
	}

	@Override
	public Object[] toArray() {
		log.error(NOT_IMPLEMENTED);
		return new Object[0];
	}

	@Override
	public <T> T[] toArray(T[] a) {
		log.error(NOT_IMPLEMENTED);
		return null;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		log.error(NOT_IMPLEMENTED);
		return false;
	}

	public Iterator<E> iterator() {
		return new Iterator<E>() {
			
			int index;

			@Override
			public boolean hasNext() {
				return index < size();
			}

			@Override
			public E next() {

				if (index >= size()) {
					throw new IndexOutOfBoundsException();
				}
									
				return get(index++);
			}

			@Override
			public void remove() {
				// Nothing
			}
		};
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		log.error(NOT_IMPLEMENTED );
		return false;
	}

	/**
	 * Create, open and initialize temporary file which contains temporary files from the memory
	 * 
	 * @throws IOException
	 */
	private void createNewFile() throws IOException {
		// The file is created lazily on the first swap, so a collection that never passes the
		// threshold never touches the disk.
		swapFile = File.createTempFile(filePrefix, ".dat");
		raFile = new RandomAccessFile(swapFile, "rw");
		if (log.isDebugEnabled()) {
			log.debug("Created new swap file: " + swapFile.getName());
		}
	}

	@Override
	public synchronized void clear() {
		if (log.isDebugEnabled()) {
			log.debug("Clear collection");
		}
		if (buffer != null)
			buffer.clear();
		if (indexes != null)
			indexes.clear();
		clearCache();
		size = 0;

		if (raFile != null) {
			try {
				raFile.close();
			} catch (IOException ex) {
				log.error("Failed to close file: " + ex);
			}
		}
		raFile = null;
		// clear() leaves the collection reusable: the next swap sees swapFile as null and creates
		// a new file.
		if (swapFile != null && !swapFile.delete()) {
			log.error("There was issue when deleting swapFile");
		}
		swapFile = null;
	}

	/**
	 * Finalize and clean the collection
	 */
	@Override
	protected void finalize() throws Throwable {
		if (log.isDebugEnabled()) {
			log.debug("Finilize SwapCollection");
		}
		clear();
	}

	/**
	 * Flush data from buffer to swap file
	 */
	public synchronized void swap() {
		if (buffer.size() == thresholdValue) {
			try {
				// The buffer is cleared only after a successful write; on failure the values stay
				// in memory and remain readable.
				swapData(buffer);
			} catch (IOException ex) {
				log.error("Exception during swapping buffer to a file " + ex.getMessage());
				return;
			}
			buffer.clear();
		}
	}
	
	/**
	 * Clear collection caches
	 */
	public synchronized void clearCache() {
		for(CacheInfo<E> cacheInfo : caches) {
			cacheInfo.index = -1L;
			cacheInfo.cache = null;
		}
	}
	
	@Override
	public synchronized boolean add(E e) {
		boolean result = false;

		// The swap happens before adding, so with threshold 3 the fourth add writes elements 0..2
		// as block 0 and starts a new buffer with element 3.
		if (buffer.size() == thresholdValue) {
			try {
				swapData(buffer);
			} catch (IOException ex) {
				log.error("Exception during swapping buffer to a file " + ex.getMessage());
				return false;
			}
			buffer.clear();
		}
		result = buffer.add(e);
		if (log.isTraceEnabled()) {
			log.trace("Element added to the buffer: " + result); 
		}
		if (result) {
			size++;
		}

		return result;
	}
	
	@Override
	public boolean remove(Object o) {
		// not supported
		log.error("Not implemented operation called!!!");
		return false;
	}
	
	
	/**
	 * Swap data from Array to file
	 * Write object in memory (byte stream). Object can be compressed and it depends on internal configuration. 
	 * Add information about the block to indexes array containing information about all blocks in the collection
	 * 
	 * 
	 * @param newBlock - Array to be swapped to the file from memory
	 * @throws IOException    
	 */
	private void swapData(ArrayList<E> newBlock) throws IOException {
		if (log.isDebugEnabled()) {
			log.debug("Flush buffer to swap file");
		}
		if (swapFile == null) {
			createNewFile();
		}
		try (ByteArrayOutputStream memory = new ByteArrayOutputStream()) {
			try (ObjectOutputStream serializer = compressionEnabled ? new ObjectOutputStream(new GZIPOutputStream(memory)) : new ObjectOutputStream(memory)) {
				serializer.writeObject(newBlock);
			}
			byte[] byteArray = memory.toByteArray();
			// The block position is taken before the write, since the write advances the file
			// pointer to the end of this block.
			BlockInfo newBlockInfo = new BlockInfo(raFile.getFilePointer(), byteArray.length);
			indexes.add(newBlockInfo);
			if (log.isDebugEnabled()) {
				log.debug("Indexes size now=" + indexes.size() + ", block info: " + newBlockInfo);
			}
			raFile.write(byteArray);
		} 	
	}

	public int size() {
		return size;
	}
	/**
	 * Calculate index of the block in the collection by index of the value
	 * @param index
	 * @return block index
	 */
	private int blockIndex(int index) {
		// With threshold 100, index 250 lies in block 2; block numbers equal positions in indexes
		// because every swapped block is full.
		return index / thresholdValue;
	}

	/**
	 * Calculate index of the element within block by index of the value
	 * @param index
	 * @return element index
	 */
	private int elementIndex(int index) {
		// With threshold 100, index 250 is element 50 of its block.
		return index % thresholdValue;
	}
	
	
	/**
	 * Try getting value from buffer
	 * @param valueIndex - index of the search value 
	 * @return value from buffer
	 */
	private E getFromWriteBuffer(int valueIndex) {
		E result = null;
		// Only the block after the last one written lives in the buffer, so a block number equal
		// to indexes.size() means the value has not been swapped yet.
		if (blockIndex(valueIndex) == indexes.size()) {
			if (log.isTraceEnabled()) {
				log.trace(" from write buffer");
			}
			result = buffer.get(elementIndex(valueIndex));
		}
		return result;
	}
	
	/**
	 * Try getting value from common cache. Return Null if value not found in the cache
	 * 
	 * @param valueIndex - index of the search value 
	 * @return cached value from array
	 */
	private E getFromCache(int valueIndex) {
		E result = null;
		// A hit is not recorded in lastCacheUsedIndex, so the round-robin replacement ignores
		// which cache was read last.
		for (CacheInfo<E> cacheInfo : caches) {
			if (cacheInfo.index == blockIndex(valueIndex)) {
				if (log.isTraceEnabled()) {
					log.trace(" from cache");
				}
				result = cacheInfo.cache.get(elementIndex(valueIndex));
				
			}
		}
		return result;
	}
	
	/**
	 * Load data from file to common cache and return value
	 * 
	 * @param valueIndex - index of the search value 
	 * @return value from array
	 */
	@SuppressWarnings("unchecked")
	private E updateCache(int valueIndex) {
		if (log.isDebugEnabled()) {
			log.debug("read new block from file: " + indexes.get(blockIndex(valueIndex)).toString());
		}
			
		E result = null;	
		// The stream type must match the one used in swapData, because compressionEnabled is final
		// and decides the format of every block.
		try (ObjectInputStream stream = compressionEnabled ? new ObjectInputStream(new GZIPInputStream(read(valueIndex))) : new ObjectInputStream(read(valueIndex))) {	
			// Caches are replaced in turn; with two caches the cursor starting at 1 fills cache 0
			// first, then 1, then 0 again.
			int curCache = getNextCacheIndex();
		    caches.get(curCache).cache = (ArrayList<E>) stream.readObject(); 
		    caches.get(curCache).index = blockIndex(valueIndex);
			result = caches.get(curCache).cache.get(elementIndex(valueIndex));
			lastCacheUsedIndex = curCache;
		    if (log.isDebugEnabled()) {
				log.debug("new block has been read, cache#" + lastCacheUsedIndex + " updated");
			}
		} catch (IOException e) {
			log.error("IOException during getting value from file");
		} catch (ClassNotFoundException e) {
			log.error("ClassNotFoundException during getting value from file");
		}       	
       // On a read or deserialization failure null is returned and the cache keeps whatever it
       // held, except that a failure after the block was read can leave it half updated.
       return result;
	}
	
	/**
	 * Calculate index of the next cache for updating there the data, which was read from the file 
	 * @return cache index
	 */
	private int getNextCacheIndex() {
		return (lastCacheUsedIndex + 1) % numberOfCaches;
	}
	
	/**
	 * Return value from the collection
	 * 
	 * Try to get value from buffer
	 * If buffer does not have the value, then try getting value from cache
	 * Finally, if value is not in the cache then update the cache with data from the file and return the value
	 * 
	 * @param valueIndex	Index of the value to get from collecrtion
	 * @return value from array of caches and buffer
	 */
	public synchronized E get(int valueIndex) {
		//Value can be in buffer, in cache and on disk 
		if (log.isTraceEnabled()) {
			log.trace("Getting value with index=" + valueIndex);
			log.trace("blockIndex=" + blockIndex(valueIndex) + ", indexes size=" + indexes.size());
			for (int i = 0; i < numberOfCaches; i++) {
				log.trace(", cache" + i + "Index=" + caches.get(i).index );
			}
		}
		E result = getFromWriteBuffer(valueIndex);		
		// A stored null value looks like a miss, so nulls fall through to the cache and file
		// lookups.
		if (result == null) {	
			result = getFromCache(valueIndex);	
			if (result == null) {
				result = updateCache(valueIndex);	
			}
		}
		return result;	
	}

	MappedByteBuffer mappedBuffer = null;

	/**
	 * Read block of the data containing search value from the swap file
	 * 
	 * @param valueIndex - index of the value to be found
	 * @return stream over the bytes of the block
	 */
	private ByteArrayInputStream read(int valueIndex) throws IOException {
		BlockInfo blockInfo = indexes.get(blockIndex(valueIndex));
		
		byte[] byteBuffer = new byte[blockInfo.length];	
		// The pointer is put back after the read because swapData takes the next block position
		// from the current file pointer.
		long pointer = raFile.getFilePointer();
		raFile.seek(blockInfo.filepos);
		raFile.read(byteBuffer, 0, blockInfo.length);		
		raFile.seek(pointer);
		return new ByteArrayInputStream(byteBuffer);
	}
	
	public boolean isCompressionEnabled() {
		return compressionEnabled;
	}

}
