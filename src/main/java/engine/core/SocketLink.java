package engine.core;

import app.net.SocketConnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * TCP link. Each record, both ways, is framed as a big-endian i32 length (of the record alone)
 * followed by the record. The worker connects to address ("socket://host:port"), sends what is
 * queued, then reads frames and hands each record to the attached Loadable as its own stream.
 */
public final class SocketLink extends Connection {
	private SocketConnection socket;
	private DataOutputStream out;

	@Override
	public final void send(byte[] data) {
		super.send(data);
		writeEntries();
	}

	@Override
	public final void close() {
		synchronized(this.entries) {
			super.close();
			this.out=null;
			if(this.socket!=null) {
				try {
					this.socket.close();
				} catch(IOException e) {
				}
				this.socket=null;
			}
		}
	}

	@Override
	public final void run() {
		Thread self=Thread.currentThread();
		SocketConnection connection=null;
		try {
			connection=new SocketConnection(this.address);
			connection.configure();
			DataInputStream in=new DataInputStream(connection.openInputStream());
			synchronized(this.entries) {
				if(this.worker!=self) {
					connection.close();
					return;
				}
				this.socket=connection;
				this.out=new DataOutputStream(connection.openOutputStream());
			}
			writeEntries();
			while(this.worker==self) {
				byte[] record=new byte[in.readInt()];
				in.readFully(record);
				this.lastActivity=System.currentTimeMillis();
				this.listener.load(new DataInputStream(new ByteArrayInputStream(record)));
			}
		} catch(Exception e) {
			if(connection!=null) {
				synchronized(this.entries) {
					if(this.socket!=connection) {
						try {
							connection.close();
						} catch(IOException ex) {
						}
					}
				}
			}
		}
	}

	private void writeEntries() {
		synchronized(this.entries) {
			if(this.out==null) {
				return;
			}
			try {
				while(this.entries.size()>0) {
					byte[] record=(byte[])this.entries.elementAt(0);
					this.entries.removeElementAt(0);
					this.out.writeInt(record.length);
					this.out.write(record);
				}
				this.out.flush();
			} catch(IOException e) {
			}
		}
	}
}
