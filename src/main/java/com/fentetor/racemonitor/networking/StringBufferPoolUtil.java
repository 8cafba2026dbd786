/*
 * Wraps the pool so callers never see its exceptions: an exhausted pool yields a new 512-capacity
 * buffer, and returning one the pool does not own is ignored.
 */
package com.fentetor.racemonitor.networking;

public class StringBufferPoolUtil {

	public static final StringBuffer getBuffer(StringBufferPool pool) {
		StringBuffer buffer = null;
		try {
			buffer = pool.get();
		} catch (StringBufferPool.PoolExhaustionException e) {
			e.printStackTrace();
			buffer = new StringBuffer(512);
		}
		return buffer;
	}

	public static final void returnBuffer(StringBufferPool pool,
			StringBuffer buffer) {
		try {
			pool.replace(buffer);
		} catch (StringBufferPool.NotMyBufferException e) {
			// nothing to do here
		}
	}
}
