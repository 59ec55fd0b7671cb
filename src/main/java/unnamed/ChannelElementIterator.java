/*
 * Iterates a segmented channel buffer with a suspending hasNext and a plain next. The state field
 * carries the hand-off between them: UNDEFINED means nothing is cached, CLOSED means the channel
 * was found closed, and anything else is a received element. hasNext claims cells by atomically
 * incrementing the receive counter, tries each cell first without waiting and, if told to suspend,
 * tries again with this object registered as waiter. next must follow a hasNext and resets state,
 * and onCancellation reaches the continuation stored during a suspended receive.
 */
package unnamed;

public final class ChannelElementIterator implements ReceiveWaiter {

    /**
     * Holds the continuation of a suspended receive, which onCancellation reads; it is cleared
     * before a resume.
     */
    public ResultContinuation continuation;

    public final ChannelBuffer channel;

    public Object state;

    // Suspends until an element can be received or the channel is closed
    public final Object hasNext(Continuation continuation) {
        try {
            Object state = this.state;
            Symbol undefined = ChannelConstants.UNDEFINED;
            boolean hasElement = true;
            // A cached element skips receiving and reports true; only UNDEFINED or CLOSED starts a
            // new receive attempt.
            if(state == undefined || state == ChannelConstants.CLOSED) {
                ChannelBuffer channel = this.channel;
                BufferSegment currentSegment = (BufferSegment) ChannelBuffer.segmentUpdater.get(channel);

                while(true) {
                    // On a closed channel, state becomes CLOSED and the close cause is thrown if
                    // there is one; otherwise the result is false.
                    if(channel.isClosedForReceive()) {
                        this.state = ChannelConstants.CLOSED;
                        Throwable exception = channel.getCloseCause();
                        if(exception != null) {
                            int recoveryValue = RecoveryState.value;
                            throw exception;
                        }

                        hasElement = false;
                        break;
                    }

                    // getAndIncrement gives each receiver its own cell. If SEGMENT_SIZE is 32,
                    // counter 70 maps to segment 2, cell 6.
                    long receiveCounter = ChannelBuffer.receiveIndexUpdater.getAndIncrement(channel);
                    long segmentSize = ChannelConstants.SEGMENT_SIZE;
                    long segmentId = receiveCounter / segmentSize;
                    int index = (int) (receiveCounter % segmentSize);
                    BufferSegment segment;
                    if(currentSegment.id != segmentId) {
                        segment = channel.findSegment(segmentId, currentSegment);
                        // When no segment is found, the claimed cell is abandoned and the loop
                        // claims the next counter.
                        if(segment == null) {
                            continue;
                        }
                    } else {
                        segment = currentSegment;
                    }

                    // The first attempt passes no waiter, so a ready element is taken without
                    // suspending.
                    Object result = channel.updateCellReceive(segment, index, receiveCounter, null);
                    if(result != ChannelConstants.FAILED) {
                        if(result == ChannelConstants.RETRY) {
                            // The segment is released only when this cell lies below the senders
                            // counter; either way a new cell is claimed.
                            if(receiveCounter < channel.getSendersCounter()) {
                                segment.release();
                            }

                            currentSegment = segment;
                            continue;
                        }

                        if(result == ChannelConstants.SUSPEND) {
                            ChannelBuffer receiveChannel = this.channel;
                            // A cancellable continuation is created only here, so the paths above
                            // that return at once never allocate one.
                            ResultContinuation resultCont = CancellableContinuations.getOrCreate(CoroutineIntrinsics.intercepted(continuation));

                            receive: {
                                try {
                                    // The continuation is stored before the cell update so that
                                    // onCancellation can reach it once this object sits in the
                                    // cell as waiter.
                                    this.continuation = resultCont;
                                    Object result1 = receiveChannel.updateCellReceive(segment, index, receiveCounter, this);
                                    if(result1 == ChannelConstants.FAILED) {
                                        this.onCancellation(segment, index);
                                    } else {
                                        if(result1 == ChannelConstants.RETRY) {
                                            if(receiveCounter < receiveChannel.getSendersCounter()) {
                                                segment.release();
                                            }

                                            BufferSegment nextSegment = (BufferSegment) ChannelBuffer.segmentUpdater.get(receiveChannel);

                                            // This is the same claim-and-try loop as above, but
                                            // every attempt registers this object, and an answer
                                            // of SUSPEND is treated as impossible.
                                            while(true) {
                                                if(receiveChannel.isClosedForReceive()) {
                                                    // Closure resumes the waiter directly with false, or
                                                    // with a Failure wrapping the cause, instead of
                                                    // throwing.
                                                    ResultContinuation closedCont = this.continuation;
                                                    this.continuation = null;
                                                    this.state = ChannelConstants.CLOSED;
                                                    Throwable cause = channel.getCloseCause();
                                                    if(cause == null) {
                                                        closedCont.resumeWith(Boolean.FALSE);
                                                        break receive;
                                                    }

                                                    closedCont.resumeWith(new Failure(cause));
                                                    break receive;
                                                }

                                                long receiveCounter1 = ChannelBuffer.receiveIndexUpdater.getAndIncrement(receiveChannel);
                                                long segmentSize1 = ChannelConstants.SEGMENT_SIZE;
                                                long segmentId1 = receiveCounter1 / segmentSize1;
                                                int index1 = (int) (receiveCounter1 % segmentSize1);
                                                if(nextSegment.id != segmentId1) {
                                                    BufferSegment foundSegment = receiveChannel.findSegment(segmentId1, nextSegment);
                                                    if(foundSegment == null) {
                                                        continue;
                                                    }

                                                    nextSegment = foundSegment;
                                                }

                                                Object result2 = receiveChannel.updateCellReceive(nextSegment, index1, receiveCounter1, this);
                                                if(result2 == ChannelConstants.FAILED) {
                                                    this.onCancellation(nextSegment, index1);
                                                    break receive;
                                                }

                                                if(result2 == ChannelConstants.RETRY) {
                                                    if(receiveCounter1 < receiveChannel.getSendersCounter()) {
                                                        nextSegment.release();
                                                    }
                                                    continue;
                                                }

                                                if(result2 == ChannelConstants.SUSPEND) {
                                                    throw new IllegalStateException("unexpected");
                                                }

                                                nextSegment.release();
                                                // The received element is cached for next(), then
                                                // the waiter is resumed with true.
                                                this.state = result2;
                                                break;
                                            }
                                        } else {
                                            segment.release();
                                            this.state = result1;
                                        }

                                        this.continuation = null;
                                        resultCont.resume(Boolean.TRUE, null);
                                    }
                                } catch (Throwable e) {
                                    // Any throwable cancels the continuation before propagating,
                                    // so a throw does not leave it pending.
                                    resultCont.cancel();
                                    throw e;
                                }
                            }

                            // The caller receives the continuation's getResult(), whether or not
                            // it was resumed above.
                            return resultCont.getResult();
                        }

                        segment.release();
                        this.state = result;
                        break;
                    }

                    // This point is reached only when the attempt without a waiter returns FAILED.
                    StateErrors.fail("unreachable");
                    return null;
                }
            }

            return hasElement;
        } catch (Throwable undeclared) {
            // Checked throwables from the receive path leave undeclared through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    public final Object next() {
        try {
            Object value = this.state;
            Symbol undefined = ChannelConstants.UNDEFINED;
            if(value != undefined) {
                // Resetting to UNDEFINED makes the next hasNext perform a fresh receive.
                this.state = undefined;
                // A CLOSED state throws the channel's close cause instead of returning a value.
                if(value == ChannelConstants.CLOSED) {
                    Throwable cause = this.channel.getCloseCauseOrThrow();
                    int recoveryValue = RecoveryState.value;
                    throw cause;
                }

                return value;
            }

            // Calling next without a preceding hasNext, or calling it twice in a row, ends here.
            StateErrors.fail("`hasNext()` has not been invoked");
            return null;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void onCancellation(SegmentNode segment, int index) {
        ResultContinuation cont = this.continuation;
        // Without a registered continuation, the cancellation is ignored.
        if(cont != null) {
            cont.onCancellation(segment, index);
        }

    }

    public ChannelElementIterator(ChannelBuffer channel) {
        this.channel = channel;
        // Starting at UNDEFINED makes the first hasNext receive.
        this.state = ChannelConstants.UNDEFINED;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure leaves the cast unchecked, so any throwable passes; the return type only lets
        // callers write throw.
        throw (T) thrown;
    }
}
