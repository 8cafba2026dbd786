/*
 * Fixed pool of preallocated StringBuffers handed out and taken back under the object's lock.
 * mBuffers holds every buffer the pool owns, and mBufferAvailabilityMap lists those free to hand
 * out. get moves one off the list and replace puts an owned one back. free clears every buffer and
 * drops both lists.
 */
package com.fentetor.racemonitor.networking;

import java.util.ArrayList;
import java.util.List;

public class StringBufferPool {

	private int mPoolSize;
	private int mBufferSize;
	private List<StringBuffer> mBuffers;
	private List<StringBuffer> mBufferAvailabilityMap;

	public StringBufferPool(int maxSize, int bufferSize) {
		mPoolSize = maxSize;
		mBufferSize = bufferSize;
		initBuffers();
	}

	private void initBuffers() {
		mBuffers = new ArrayList<StringBuffer>(mPoolSize);
		mBufferAvailabilityMap = new ArrayList<StringBuffer>(mPoolSize);

		for (int i = 0; i < mPoolSize; i++) {
			mBuffers.add(new StringBuffer(mBufferSize));
			mBufferAvailabilityMap.add(mBuffers.get(i));
		}
	}

	public synchronized StringBuffer get() throws PoolExhaustionException {

		if (mBufferAvailabilityMap.size() == 0) {
			throw new PoolExhaustionException();
		}

		// Takes the first free buffer and clears it, so callers always get an empty buffer; remove
		// matches by identity because StringBuffer does not override equals.
		StringBuffer buffer = mBufferAvailabilityMap.get(0);
		buffer.delete(0, buffer.length());
		mBufferAvailabilityMap.remove(buffer);

		return buffer;
	}

	/**
	 * Returning a buffer twice lists it twice, so get can hand it out twice.
	 */
	public synchronized void replace(StringBuffer buffer) throws NotMyBufferException {

		// contains also compares by identity, so only objects created by this pool are accepted.
		if (!mBuffers.contains(buffer)) {
			throw new NotMyBufferException();
		}

		mBufferAvailabilityMap.add(buffer);
	}

	public void free() {
		mBufferAvailabilityMap.clear();
		for (int i = 0; i < mPoolSize; i++) {
			StringBuffer buffer = mBuffers.get(i);
			buffer.delete(0, buffer.length());
		}
		mBuffers.clear();
		mBufferAvailabilityMap = null;
		mBuffers = null;
	}

	public final class PoolExhaustionException extends Exception {

		private static final long serialVersionUID = 1L;

	}

	public final class NotMyBufferException extends Exception {

		private static final long serialVersionUID = 1L;

	}
}
