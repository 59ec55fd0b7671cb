/*
 * Reacts to connectivity changes of one subchannel in a pick-first balancer. It updates the
 * balancer's shared subchannel map, address index, overall state and timers, and publishes a
 * picker. An update is ignored when this entry is no longer the one mapped for its first address,
 * and SHUTDOWN updates are ignored as well. READY keeps only this subchannel and shuts the others
 * down. On failure the index moves to the next address or into backoff, and once every address has
 * failed the helper re-resolves.
 */
package unnamed;

import java.net.SocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class PickFirstStateListener implements StateListener {

    public final PickFirstBalancer balancer;
    public final SubchannelEntry subchannel;

    public PickFirstStateListener(PickFirstBalancer balancer, SubchannelEntry subchannel) {
        this.balancer = balancer;
        this.subchannel = subchannel;
    }

    @Override
    public final void onStateChange(StateInfo update) {
        PickFirstBalancer pickFirst = this.balancer;
        BalancerHelper helper = pickFirst.helper;
        AddressIndex addressIndex = pickFirst.addressIndex;
        ChannelState newState = update.connectivity;
        HashMap hashMap = pickFirst.subchannels;
        SubchannelEntry entry = this.subchannel;
        ChannelHandle channel = entry.channel;
        // Drops updates from an entry that has been replaced in the map or removed from it.
        if (entry != hashMap.get((SocketAddress) channel.addressGroup().addresses.get(0))) {
            return;
        }
        if (newState != ChannelState.SHUTDOWN) {
            ChannelState ready = ChannelState.READY;
            ChannelState idle = ChannelState.IDLE;
            // A subchannel going from READY to IDLE triggers re-resolution, and only after that
            // check is the new state recorded.
            if (newState == idle && entry.state == ready) {
                helper.refreshResolution();
            }
            entry.setState(newState);
            ChannelState current = pickFirst.overallState;
            ChannelState connecting = ChannelState.CONNECTING;
            ChannelState transientFailure = ChannelState.TRANSIENT_FAILURE;
            // While the balancer is failing, CONNECTING is not published, so the failure picker
            // stays in place, and IDLE starts the next connection attempt at once.
            if (current == transientFailure || pickFirst.rawState == transientFailure) {
                if (newState == connecting) {
                    return;
                }
                if (newState == idle) {
                    pickFirst.requestConnection();
                    return;
                }
            }
            // Branches by ordinal, so reordering the ChannelState constants would change which
            // branch runs: 0 is handled as connecting, 1 as ready, 2 as failure and 3 as idle.
            int i = newState.ordinal();
            if (i == 0) {
                pickFirst.overallState = connecting;
                // Points the index at this address when no connection was requested and the index
                // is exhausted, or when the current address has no subchannel.
                if (!pickFirst.connectionRequested && !addressIndex.isValid() || addressIndex.isValid() && !hashMap.containsKey(addressIndex.currentAddress())) {
                    addressIndex.seekTo((SocketAddress) channel.addressGroup().addresses.get(0));
                }
                pickFirst.publishState(connecting, new FixedResultPicker(PickOutcome.withDescription("pick_first: attempting to connect")));
                return;
            }
            if (i == 1) {
                // Readiness ends any reconnect timer, any backoff and any pending scheduled
                // connection.
                ScheduledTask reconnectTask = pickFirst.reconnectTask;
                if (reconnectTask != null) {
                    reconnectTask.cancel();
                    pickFirst.reconnectTask = null;
                }
                pickFirst.backoffPolicy = null;
                ScheduledTask scheduledConnection = pickFirst.scheduledConnection;
                if (scheduledConnection != null) {
                    scheduledConnection.cancel();
                    pickFirst.scheduledConnection = null;
                }
                for (SubchannelEntry other : (Collection<SubchannelEntry>) hashMap.values()) {
                    if (!other.channel.equals(channel)) {
                        other.channel.shutdown();
                    }
                }
                // After the others are shut down, the map is rebuilt with only this entry.
                hashMap.clear();
                entry.setState(ready);
                hashMap.put((SocketAddress) channel.addressGroup().addresses.get(0), entry);
                addressIndex.seekTo((SocketAddress) channel.addressGroup().addresses.get(0));
                pickFirst.overallState = ready;
                pickFirst.useEntry(entry);
                return;
            }
            if (i != 2) {
                if (i == 3) {
                    // Rewinds to the first address and publishes a picker that requests a
                    // connection.
                    addressIndex.index = 0;
                    pickFirst.overallState = idle;
                    pickFirst.publishState(idle, new ConnectionRequestingPicker(pickFirst, pickFirst));
                    return;
                }
                Messages.describe(newState, "Unsupported state:");
                return;
            }
            // Only the subchannel for the current address moves the index. It goes on to the next
            // address if one remains, into backoff if every address already has a subchannel, and
            // otherwise back to the first address.
            if (addressIndex.isValid() && hashMap.get(addressIndex.currentAddress()) == entry) {
                if (addressIndex.advance()) {
                    ScheduledTask scheduledConnection = pickFirst.scheduledConnection;
                    if (scheduledConnection != null) {
                        scheduledConnection.cancel();
                        pickFirst.scheduledConnection = null;
                    }
                    pickFirst.requestConnection();
                } else if (hashMap.size() >= addressIndex.addresses.size()) {
                    pickFirst.scheduleBackoff();
                } else {
                    addressIndex.index = 0;
                    pickFirst.requestConnection();
                }
            }
            // Transient failure is published only when every address has a subchannel and all of
            // them have failed; a single entry that has not failed returns early.
            if (hashMap.size() >= addressIndex.addresses.size()) {
                Iterator it = hashMap.values().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        pickFirst.overallState = transientFailure;
                        pickFirst.publishState(transientFailure, new FixedResultPicker(PickOutcome.withError(update.status)));
                        // Example with 3 addresses: the first two failure publications only raise
                        // the count. The third one, or any publication while pendingRefresh is
                        // set, resets the count and re-resolves.
                        if (++pickFirst.failureCount < addressIndex.addresses.size() && !pickFirst.pendingRefresh) {
                            return;
                        }
                        pickFirst.pendingRefresh = false;
                        pickFirst.failureCount = 0;
                        helper.refreshResolution();
                        return;
                    }
                    if (!((SubchannelEntry) it.next()).hasFailed) {
                        return;
                    }
                }
            }
        }
    }
}
