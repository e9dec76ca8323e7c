package engine.core;

import app.net.HttpConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * HTTP link. Each exchange POSTs the queued records as a flat stream (a count byte, then per
 * record a big-endian u16 length that counts its own two bytes, then the record) and hands the
 * reply, in the same layout, to the attached Loadable. ping() posts even with nothing queued, so
 * the server can answer.
 */
public final class PacketLink extends Connection {
	public static byte linkStatus=0;
	private boolean pingWanted;

	@Override
	public final void ping() {
		synchronized(this.entries) {
			this.pingWanted=true;
		}
		flush();
	}

	@Override
	public final void run() {
		Thread self=Thread.currentThread();
		while(true) {
			byte[][] records;
			synchronized(this.entries) {
				while(this.worker==self&&this.entries.size()==0&&!this.pingWanted) {
					try {
						this.entries.wait();
					} catch(InterruptedException e) {
						return;
					}
				}
				if(this.worker!=self) {
					return;
				}
				// the count is one byte, so at most 255 records go in one request
				records=new byte[Math.min(this.entries.size(), 255)][];
				for(int i=0; i<records.length; i++) {
					records[i]=(byte[])this.entries.elementAt(0);
					this.entries.removeElementAt(0);
				}
				this.pingWanted=false;
			}
			exchange(records);
		}
	}

	private void exchange(byte[][] records) {
		HttpConnection http=null;
		try {
			http=new HttpConnection(this.address);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/octet-stream");
			if(this.label!=null) {
				http.setRequestProperty("X-Online-Host", this.label);
			}
			DataOutputStream out=new DataOutputStream(http.openOutputStream());
			out.writeByte(records.length);
			for(int i=0; i<records.length; i++) {
				out.writeShort(records[i].length+2);
				out.write(records[i]);
			}
			out.close();
			if(http.getResponseCode()==200) {
				linkMode=1;
				this.lastActivity=System.currentTimeMillis();
				DataInputStream in=new DataInputStream(http.openInputStream());
				this.listener.load(in);
				in.close();
			}
		} catch(Exception e) {
		} finally {
			if(http!=null) {
				http.close();
			}
		}
	}

	public static void readFully(DataInputStream in, byte[] buffer) throws IOException {
		in.readFully(buffer);
	}

	/**
	 * A frame carries one record as it is.
	 */
	public static byte[] decodeFrame(byte[] frame) {
		return frame;
	}
}
