package com.nornemex.legacydatasrc;

import com.nornemex.legacydatasrc.logging.packet.PacketLog;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One thread sends queued messages in FIFO order. A failed message stays at the head for retry,
 * and the oldest messages are dropped beyond the maximum size.
 */
@Deprecated
class MessageQueue implements Runnable {

	public static final int DEFAULT_QUEUE_SIZE = 200;

	//
	// Members...
	//

	private List<byte[]> writeQueue;	// The queue to which all messages are added
	private DataOutputStream out;	// The output stream

	private int maxQueueSize;	// The maximum number of messages to hold in the queue
	private volatile boolean lastMessageSent = true;
	private final Object shutdownLock = new Object();
	private volatile boolean shuttingDown = false;

	// Packet logging
	private PacketLog packetLog;
	private Logger logger;
	private PacketLogEntry outgoingLogEntry = new PacketLogEntry();

	private int peerNum;
	private volatile boolean terminated = false;
	private Thread messageQueueThread;

	@Deprecated
	public MessageQueue(DataOutputStream out, int queueSize, int peerNum, PacketLog packetLog, Logger logger) {
		// The list is shared between callers of addToWriteQueue and the sending thread.
		this.writeQueue = Collections.synchronizedList(new LinkedList<>());
		this.out = out;
		this.maxQueueSize = queueSize;
		this.packetLog = packetLog;
		this.logger = logger;
		this.peerNum = peerNum;
	}


	@Deprecated
	private void initialise() {
		// Set LastMessageSent=true;
		lastMessageSent = true;
	}

	@Deprecated
	protected void setOutputStream(DataOutputStream out) {
		this.out = out;
		// Wakes the sender so it retries the head message on the new stream.
		synchronized (this) {
			initialise();
			notifyAll();
		}
	}

	/**
	 *
	 * Adds the message to the write queue and notifies the sending thread.
	 *
	 * @param message message to be added to message queue
	 */
	@Deprecated
	public void addToWriteQueue(byte[] message) {
		// While shutdown flushes, additions wait on shutdownLock until the flush ends.
		if (shuttingDown) {
			synchronized (shutdownLock) {
				writeQueue.add(message);
			}
		} else {
			writeQueue.add(message);
		}

		synchronized (this) {
			notifyAll();
		}
	}

	@Deprecated
	protected boolean handleMessage(final byte[] message) {
		if (out != null) {
			try {
				// Two leading zero bytes are stripped before writing. Every message needs at least
				// two bytes, or indexing throws.
				if (message[0] == 0 && message[1] == 0) {
					out.write(message, 2, message.length - 2);
				} else {
					out.write(message, 0, message.length);
				}
				// Reached only after a successful write, and the unstripped message is logged.
				Peer.writeToPacketLog(outgoingLogEntry, message, packetLog, logger);
			} catch (IOException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	@Deprecated
	public void run() {
		//
		// Initialise
		//
		initialise();

		while (!terminated) {
			//
			// Only loop waiting if nothing to do now. Otherwise send messages.
			//
			boolean shouldLoop = true;

			//
			// Wait until there is something to send and there is no communication problem or the previous message sent successfully.
			// The check is made under the monitor the adders notify, so no notification falls between it and the wait.
			//
			synchronized (this) {
				while (!terminated && (writeQueue.isEmpty() || (!lastMessageSent && shouldLoop))) {
					// Wait on the primary monitor...
					try {
						wait();
						shouldLoop = false;
					} catch (InterruptedException e) {}
				}
			}
			// Also reached when terminate comes before the wait, with the queue empty.
			if (terminated) {
				return;
			}

			//
			// Take the message at the head of the queue
			//
			byte[] message = writeQueue.get(0);

			//
			// Send it
			//
			if (handleMessage(message)) {
				// Successfully sent item
				lastMessageSent = true;
				writeQueue.remove(0);
			} else {
				// Failed to write to output stream
				lastMessageSent = false;
				// Check if there are too many msgs in the queue and limit if required.
				limitQueue();
			}
		}
	}

	/**
	 * This method will be called from run to limit the the number of msgs in the queue.
	 * It doesn't guarantee that the queue will be the same size as 'MaxQueueSize' 
	 * because new messages will be added between clearing and sending.
	 */
	@Deprecated
	protected void limitQueue() {
		// Drop the oldest messages until the queue is within its maximum size.
		while (writeQueue.size() > maxQueueSize) {
			writeQueue.remove(0);
		}
	}

	@Deprecated
	public void shutdown()
	{
		logger.log(Level.INFO, "Shutting down MessageQueue with size {0}", new Object[] {writeQueue.size()});
		synchronized (shutdownLock) {
			shuttingDown = true;
			logger.log(Level.INFO, "Flushing messages in MessageQueue with size {0} queue state {1} sent {2}", new Object[] {writeQueue.size(), writeQueue.isEmpty(), lastMessageSent});

			// Keeps waking the sender, and gives it time to send, until the queue empties, a send
			// fails or no sender thread is running.
			while (!writeQueue.isEmpty() && lastMessageSent && messageQueueThread != null && messageQueueThread.isAlive()) {
				synchronized (this) {
					notifyAll();
					try {
						wait(10);
					} catch (InterruptedException e) {}
				}
			}
			// Stop pestering the connection
			out = null;
			shuttingDown = false;
		}
		logger.log(Level.INFO, "Successfully shut down MessageQueue with size {0}", new Object[] {writeQueue.size()});
	}

	@Deprecated
	public synchronized void setPacketLog(PacketLog packetLog, PacketLogEntry outLogEntry) {
		this.packetLog = packetLog;
		this.outgoingLogEntry = outLogEntry;
	}

	@Deprecated
	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	@Deprecated
	public void setMaxQueueSize(int queueSize) {
		this.maxQueueSize = queueSize;
	}

	@Deprecated
	public int getCurrentWriteQueueSize() {
		return writeQueue.size();
	}


	//
	// Lifecycle
	//
	@Deprecated
	public void terminate() {
		synchronized (this) {
			terminated = true;
			notifyAll();
		}
		try {
			if (messageQueueThread != null) {
				// Waits at most 50 ms for the sender to stop.
				messageQueueThread.join(50L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		synchronized (this) {
			terminated = false;
			// A live thread is reused. A new one is started only when none exists or the old one
			// has ended.
			if (messageQueueThread == null || !messageQueueThread.isAlive()) {
				// Initialise and start the message queue thread
				messageQueueThread = new Thread(this, "datasrc.messagequeue (" + peerNum + ")");
				messageQueueThread.start();
			}
		}
	}
}
