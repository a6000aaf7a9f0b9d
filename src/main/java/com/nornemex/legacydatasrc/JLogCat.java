package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads packet log records from a stream and prints one text line per record. An instance is bound
 * to one input and one output stream.
 */
@Deprecated
public class JLogCat {

	//
	// Constants...
	//

	private static final int DS_DATAUPDATE = 1;	// Server message - data update
	private static final int DS_NODATA = 2;	// Server message - no data available
	private static final int DS_SUBJREQ = 3;	// Client message - subject request
	private static final int DS_SUBJDSC = 4;	// Client message - subject discard
	private static final int DS_PEERINFO = 5;	// Peer message - peer info
	private static final int DS_STATUS = 6;	// Server message - subject status change
	private static final int DS_HEARTBEAT = 7;	// Peer message - watchdog
	private static final int DS_DATAUPDATE2 = 8;	// Server message - data update
	private static final int BUFFER_SIZE = 400;

	//
	// Members...
	//

	private DataInputStream in;	// The input stream
	private PrintStream out;	// The output stream

	// The current packet log entry read from the packet.log file
	private PacketLogEntry logEntry;
	/**
	 * Date and formatter are reused for every record. SimpleDateFormat keeps state between calls,
	 * so an instance must be driven from a single thread.
	 */
	private Date date = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS Z");

	/**
	 *
	 * Constructor, creates an instance of a JLogCat object using the given 
	 * input and output streams.
	 *
	 * @param in input stream
	 * @param out output stream
	 */
	@Deprecated
	public JLogCat(DataInputStream in, PrintStream out) {
		this.in = in;
		this.out = out;
	}

	@Deprecated
	public void go() throws IOException {
		//
		// Read version header, if present
		//
		// Reads until the end of input. available() cannot tell the end: on a pipe it is 0
		// whenever the writer has not caught up yet.
		try {
		while (true) {

			int type = 0;
			int len = 0;
			byte[] message = null;
			// Every record, and the version header, starts with a 28-byte block. The end of input
			// before its first byte ends the run; inside it, readFully throws EOFException.
			byte[] logEntryBytes = new byte[PacketLogEntry.FIXED_SIZE];
			int first = in.read();
			if (first == -1) {
				break;
			}
			logEntryBytes[0] = (byte) first;
			in.readFully(logEntryBytes, 1, logEntryBytes.length - 1);
			// Checks the string starting at 0 and finishing 12 places along
			String headerString = new String(logEntryBytes);
			// Only the first 13 characters are compared, so any header version suffix is accepted.
			String logHeader = ("DSBLog packet v5").substring(0, 13);
			if (headerString.startsWith(logHeader)) {
				// A version header takes 80 bytes in all: the 28 already read plus these 52. They
				// are read, not skipped, as a pipe cannot seek.
				in.readFully(new byte[52]);
				continue;
			}
			else {
				// Populate message log with updates of fixed part
				logEntry = new PacketLogEntry();
				logEntry.parseFixed(logEntryBytes);
				// Read the correct length of stream
				logEntry.parseVariable(in);
			}

			//
			// Write header, fill in fixed params
			//
			StringBuffer buffer = new StringBuffer(BUFFER_SIZE);
			date.setTime(logEntry.getTime());
			buffer.append(sdf.format(date));
			buffer.append(": ");
			// getByAddress accepts only 4- or 16-byte addresses. Any other length throws
			// UnknownHostException, an IOException that ends the run.
			buffer.append(InetAddress.getByAddress(logEntry.getAddress()).getHostAddress());
			buffer.append(" ");
			// The direction value is printed as a single character.
			buffer.append((char)logEntry.getDir());
			buffer.append(" ");
			out.print(buffer.toString());

			type = logEntry.getType();
			len = logEntry.getLength();

			// The date, address and direction are already printed at this point, so the failure
			// text completes that line before the whole stream is abandoned.
			if (type == -1) {
				out.println("Type failure");
				break;
			}

			// With a zero length, message stays null and the parse method receives null.
			if (len != 0) {
				message = new byte[len];
				in.readFully(message);
			}

			//
			// Branch on message type
			//
			switch (type) {
				case DS_DATAUPDATE:
					parseUpdate(message, false);
					break;

				case DS_DATAUPDATE2:
					parseUpdate(message, true);
					break;

				case DS_NODATA:
					parseNoData(message);
					break;

				case DS_HEARTBEAT:
					parseHeartbeat(message);
					break;

				case DS_SUBJREQ:
					parseRequest(message);
					break;

				case DS_SUBJDSC:
					parseDiscard(message);
					break;

				case DS_PEERINFO:
					parseInfo(message);
					break;

				case DS_STATUS:
					parseStatus(message);
					break;

				// Type 0 carries no payload to parse. Only the peer is reported.
				case 0:
					out.println("DOWN " + logEntry.getIdOrLabel());
					break;

				default:
					out.println("Unknown Broadcast:" + type);
			}
		}
		} catch (EOFException e) {
			out.println("Warning: the last record is cut off");
		}
	}

	@Deprecated
	protected void parseRequest(byte[] message) {
		DSRequest dsReq = new DSRequest(null, message);

		out.print("SUBJREQ ");
		parseSubjects(dsReq.getSubjects());
	}

	@Deprecated
	protected void parseDiscard(byte[] message) {
		DSDiscard dsDis = new DSDiscard(null, message);

		out.print("SUBJDSC ");
		parseSubjects(dsDis.getSubjects());
	}

	/**
	 *
	 * Parses received subject names, adds in identifying inofmation, displays 
	 * in portable logging format.
	 *
	 * @param subjects received subject names
	 */
	@Deprecated
	private void parseSubjects(String[] subjects) {

		StringBuffer buffer = new StringBuffer(BUFFER_SIZE);
		buffer.append(logEntry.getIdOrLabel());
		buffer.append(" ");
		buffer.append(subjects.length);

		for (int i = 0; i < subjects.length; i++) {
			buffer.append(" ");
			buffer.append(subjects[i]);
		}

		buffer.append("\n");

		out.print(buffer.toString());
	}

	@Deprecated
	protected void parseUpdate(byte[] message, boolean dsUpdate2) {
		//
		// Create a DSData directly, and extract information from it
		// Used here to get the Hex values for the field flags
		//
		DSDataImpl dsData = new DSDataImpl(null, message, dsUpdate2);

		int count = dsData.count();
		// Only an initial capacity: the buffer grows as needed, and a count of 0 is allowed.
		StringBuffer buffer = new StringBuffer(count * 20);

		buffer.append("DATAUPDATE");
		buffer.append(dsUpdate2 ? "2 " : " ");
		buffer.append(logEntry.getIdOrLabel());
		buffer.append(" ");
		buffer.append(dsData.getSequenceNumber());
		buffer.append(" ");
		buffer.append(dsData.getFlags());
		buffer.append(" ");
		buffer.append(dsData.getSubject());
		buffer.append(" ");
		buffer.append(dsData.getType());
		buffer.append(" ");
		buffer.append(count);

		for (int i = 0; i < count; i++) {
			DSField field = dsData.getFieldByIndex(i);

			buffer.append(" ");

			// Field flags are shown only when non-zero, so most fields print as number=value.
			if (field.getFlags() != 0) {
				buffer.append("Flags=" + toHex(field.getFlags()) + ",");
			}

			buffer.append(field.getFieldInfo().getNumber());
			buffer.append("=");
			buffer.append(field.getValue());
		}

		buffer.append("\n");
		out.print(buffer.toString());
	}

	/**
	 * Pads to at least four hex digits and keeps the last four. For example, 0x1a gives "0x001a",
	 * while 0x12345 gives "0x2345".
	 */
	private String toHex(int flags) {
		String hex = "0000" + Integer.toHexString(flags);
		return "0x" + hex.substring(hex.length() - 4);
	}

	@Deprecated
	protected void parseNoData(byte[] message) {
		DSData dsData = new DSDataImpl(null, message, false);
		out.println("NODATA " + logEntry.getIdOrLabel() + " " + dsData.getSubject() + " " + dsData.getFlags());
	}

	@Deprecated
	protected void parseInfo(byte[] message) {
		DSInfo dsInfo = new DSInfo(message);

		// The numeric id is the default source. Data replaces it only when it is non-null and
		// non-empty.
		String source = String.valueOf(dsInfo.getId());
		if (dsInfo.getData() != null) {
			if (!dsInfo.getData().isEmpty()) {
				source = dsInfo.getData();
			}
		}

		out.println("PEERINFO " + source + " " + dsInfo.getName() + " " + dsInfo.getVal() + " " + dsInfo.getData() + " " + dsInfo.getTypeName());
	}

	@Deprecated
	protected void parseHeartbeat(byte[] message) {
		DSHeartbeat heartbeat = new DSHeartbeat(message);
		out.println("HEARTBEAT " + logEntry.getIdOrLabel() + " " + heartbeat.getPeriod() + " " + heartbeat.getFlags());
	}

	@Deprecated
	protected void parseStatus(byte[] message) {
		DSStatusImpl status = new DSStatusImpl(null, message);
		// Unlike the other messages, this prints the numeric id rather than the id or label.
		out.println("STATUS " + logEntry.getId() + " " + status.getSubject() + " " + status.getFlags() + " " + status.getCode() + " " + status.getMessage());
	}

	@Deprecated
	public static void main(String[] args) {

		if (args.length != 1) {
			System.out.println("Usage: JLogCat <packet.log>");
			System.exit(1);
		}

		try {
			DataInputStream in;

			// A single "-" reads from standard input instead of a file.
			if (args[0].equals("-") && args[0].length() == 1) {
				in = new DataInputStream(System.in);
			} else {
				in = new DataInputStream(new FileInputStream(args[0]));
			}

			JLogCat jLogCat = new JLogCat(in, System.out);
			jLogCat.go();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Exiting...");
		}
	}
}
