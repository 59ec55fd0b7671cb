/*
 * A Runnable whose kind picks one of five actions on a processor's channel, several of which queue
 * another ProcessorRunnable on the processor's async queue. Kinds 0 and 3 handle the channel
 * state, and kind 1 cancels and clears the connectivity timer and then queues kind 4. Kind 2
 * queues kind 3. Kind 4 and above shut down the callback and start a new channel task.
 */
package unnamed;

import com.google.android.gms.tasks.Tasks;

public final class ProcessorRunnable implements Runnable {
	public final byte kind;
	public final Processor processor;
	public final ChannelHandle callback;

	public ProcessorRunnable(Processor processor, ChannelHandle callback, byte value) {
		kind = value;
		this.processor = processor;
		this.callback = callback;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: {
				processor.handleChannelState(callback);
				return;
			}
			case 1: {
				Logger.log(1, "GrpcCallProvider", "connectivityAttemptTimer elapsed. Resetting the channel.");
				// The timer is cancelled and the field cleared, so a later check sees no timer.
				if (((DelayedTask) this.processor.connectivityAttemptTimer) != null) {
					Logger.log(1, "GrpcCallProvider", "Clearing the connectivityAttemptTimer");
					((DelayedTask) this.processor.connectivityAttemptTimer).cancel();
					this.processor.connectivityAttemptTimer = null;
				}
				((AsyncQueue) this.processor.asyncQueue).enqueue(new ProcessorRunnable(processor, callback, (byte) 4));
				return;
			}
			case 2:
				((AsyncQueue) this.processor.asyncQueue).enqueue(new ProcessorRunnable(processor, callback, (byte) 3));
				return;
			
			case 3:
				processor.handleChannelState(callback);
				return;
			default:
				callback.shutdown();
				// The replacement channel task runs on the default background executor and is
				// stored back on the processor.
				this.processor.channelTask = Tasks.call(BackgroundExecutors.DEFAULT, new ProcessorCallable(processor, (byte) 3));
				return;
		}
	}
	
}
