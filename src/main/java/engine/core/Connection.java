package engine.core;

import ext.lookup.api.LookupResult;
import work.tables.Loadable;

import java.util.Vector;

/**
 * Base of the two links. send() queues records; flush() connects if needed and sends what is
 * queued, after which later sends go out by themselves. Replies are read on the link's own thread
 * (worker) and handed to the attached Loadable. close() lets the worker end; a later flush()
 * starts a new one.
 */
public abstract class Connection implements Runnable {
	public static int linkMode=0;
	private static LookupResult lookupResult;
	public int flags;
	public long lastActivity=System.currentTimeMillis();
	public String address;
	public String label;
	public byte[] keys=new byte[2];
	public byte keyType;
	protected Loadable listener;
	protected final Vector entries=new Vector();
	protected Thread worker;

	public final void attach(Loadable listener) {
		this.listener=listener;
	}

	public void send(byte[] data) {
		synchronized(this.entries) {
			this.entries.addElement(data);
			this.entries.notifyAll();
		}
	}

	public void flush() {
		synchronized(this.entries) {
			if(this.worker==null) {
				this.worker=new Thread(this);
				this.worker.start();
			}
			this.entries.notifyAll();
		}
	}

	public void close() {
		synchronized(this.entries) {
			this.worker=null;
			this.entries.notifyAll();
		}
	}

	public final void reset() {
		this.lastActivity=System.currentTimeMillis();
	}

	public void ping() {
		flush();
	}

	public final void clearEntries() {
		synchronized(this.entries) {
			this.entries.removeAllElements();
		}
	}

	/**
	 * The activation lookup. No key is registered in this copy, so it finds nothing.
	 */
	public static LookupResult lookup(String key) {
		return null;
	}

	public static void store(LookupResult result) {
		lookupResult=result;
	}
}
