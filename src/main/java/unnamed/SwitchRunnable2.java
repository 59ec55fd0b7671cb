/*
 * A single Task2 whose byte code picks one of many small actions, each run on the two stored
 * objects. invoke casts first and second to the types that code expects, so a wrong pairing fails
 * with ClassCastException. Most actions return UnitValue.INSTANCE, while some return a computed
 * value or null. The actions cover listener removal, text transforms, work scheduling, slot-table
 * lookup, serial-name maps and hash-set iteration.
 */
package unnamed;

import android.net.ConnectivityManager;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

public final class SwitchRunnable2 implements Task2 {
    public final byte type;
    public final Object first;
    public final Object second;

    /**
     * The host argument is not stored, and this constructor always builds the link-opening action
     * (code 18).
     */
    public SwitchRunnable2(EditState host, BaseActionItem first, LinkOpener second) {
        this.type = 18;
        this.first = first;
        this.second = second;
    }

    public SwitchRunnable2(Object first, Object second, byte type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        boolean result = true;
        switch(this.type) {
            case 0: {
                ((ValueConsumer)this.first).apply(this.second);
                return UnitValue.INSTANCE;
            }
            case 1: {
                ShapeNode node = (ShapeNode)this.first;
                ListenerType scope = (ListenerType)this.second;
                // Rebuilds the node's layout from the scope's current draw size and layout
                // direction.
                node.layout = node.factory.create(scope.drawScope.getSize(), scope.getLayoutDirection(), scope);
                return UnitValue.INSTANCE;
            }
            case 2: {
                ListenerHandle handle = (ListenerHandle)this.first;
                Listener listener = (Listener)this.second;
                ListenerRegistry registry = handle.registry;
                synchronized(registry.lock) {
                    // onInactive runs only when this call really removed the listener and left the
                    // registry empty, so removing an absent listener does not call it.
                    if(registry.listeners.remove(listener) && registry.listeners.isEmpty()) {
                        registry.onInactive();
                    }
                }
                return UnitValue.INSTANCE;
            }
            case 3: {
                EditState state = (EditState)this.first;
                TextValue value = (TextValue)this.second;
                // A null state returns the given value unchanged. Otherwise the passed value is
                // replaced.
                if(state == null) {
                    return value;
                }
                ItemList transforms = state.transforms;
                if(transforms.isEmpty()) {
                    value = state.value;
                }
                else {
                    // Transforms run in list order on a builder seeded with the stored value, and
                    // the result is stored back. With no transforms, the stored value comes back
                    // unchanged.
                    TextValueBuilder builder = new TextValueBuilder(state.value);
                    int size = transforms.size();
                    for(int i = 0; i < size; ++i) {
                        ((UnaryFunction)transforms.get(i)).invoke(builder);
                    }
                    value = builder.value;
                }
                state.value = value;
                return value;
            }
            case 4: {
                String name = (String)this.first;
                WorkManagerHost host = (WorkManagerHost)this.second;
                WorkDatabase database = host.database;
                // The scheduler call runs only after runInTransaction returns, so it sees the work
                // changed by the named task.
                database.runInTransaction(new NamedWorkTask(database, name, host, (byte)0));
                ScheduleHelper.schedule(host.configuration, database, host.schedulers);
                return UnitValue.INSTANCE;
            }
            case 5: {
                WorkManagerHost host = (WorkManagerHost)this.first;
                UUID id = (UUID)this.second;
                TransactionDatabase database = host.database;
                // Same order as code 4, but the task is chosen by work id, with task code 6.
                database.runInTransaction(new WorkIdTask(host, id, (byte)6));
                ScheduleHelper.schedule(host.configuration, host.database, host.schedulers);
                return UnitValue.INSTANCE;
            }
            case 6: {
                return LazyFactory.of(new DeferredInit(((SourceHolder)this.first), ((SourceOptions)this.second)));
            }
            case 7: {
                CompositionState composition = ((CompositionHolder)this.first).composition;
                Object target = this.second;
                SlotStore slotStore = composition.slotTable;
                SlotStoreReader reader = slotStore.openReader();
                SlotPosition position = null;
                // finds the first group whose node or one of its slots holds the target
                try {
                    // Groups are scanned in order. A node that matches ends the search with a null
                    // slot, and a slot that matches records both group and slot. A match is
                    // identity with the target, or a ValueHolder whose value is the target.
                    search:
                    for(int group = 0; group < slotStore.groupsSize; ++group) {
                        if(reader.isNode(group)) {
                            Object node = reader.node(group);
                            if(node == target || (node instanceof ValueHolder ? ((ValueHolder)node).value : null) == target) {
                                position = new SlotPosition(group, null);
                                break;
                            }
                        }
                        int[] groups = reader.groups;
                        int anchor = GroupLayout.dataAnchor(groups, group);
                        int next = group + 1;
                        // The group table stores 5 ints per group. The slot count is the next
                        // group's entry at offset 4, or slotsSize for the last group, minus this
                        // group's anchor: 13 - 10 gives 3 slots.
                        int slotCount = (next < reader.groupsSize ? groups[next * 5 + 4] : reader.slotsSize) - anchor;
                        for(int slot = 0; slot < slotCount; ++slot) {
                            Object value = reader.slot(group, slot);
                            if(value == target || (value instanceof ValueHolder ? ((ValueHolder)value).value : null) == target) {
                                position = new SlotPosition(group, slot);
                                break search;
                            }
                        }
                    }
                }
                finally {
                    // The reader is closed even when a lookup throws. A second reader is opened
                    // for collection because this one is already closed.
                    reader.close();
                }
                List list;
                if(position != null) {
                    int group = position.group;
                    Integer slot = position.slot;
                    SlotStoreReader slotReader = slotStore.openReader();
                    ArrayList collected;
                    try {
                        collected = SlotCollector.collect(slotReader, group, slot);
                    }
                    finally {
                        slotReader.close();
                    }
                    // The composition's extra slots are appended to the collected slots. With no
                    // match, the snapshot holds an empty list.
                    list = ListUtils.plus(collected, composition.getExtraSlots());
                }
                else {
                    list = EmptyListValue.INSTANCE;
                }
                return new SlotSnapshot(list, composition.owner);
            }
            case 8: {
                ((ResultHolder)this.first).result = ResultFactory.create(((SourceValue)this.second), DefaultOptions.DEFAULT);
                return UnitValue.INSTANCE;
            }
            case 9: {
                Descriptor descriptor = (Descriptor)this.first;
                JsonConfig config = (JsonConfig)this.second;
                Map map0 = new LinkedHashMap();
                NamingChecks.check(config, descriptor);
                int count = descriptor.getElementsCount();
                // Only elements with exactly one NamesAnnotation add names, and each name maps to
                // its element index.
                for(int index = 0; index < count; ++index) {
                    Iterable annotations = descriptor.getElementAnnotations(index);
                    ArrayList matching = new ArrayList();
                    for(Object annotation: annotations) {
                        if(annotation instanceof NamesAnnotation) {
                            matching.add(annotation);
                        }
                    }
                    NamesAnnotation namesAnnotation = (NamesAnnotation)(matching.size() == 1 ? matching.get(0) : null);
                    if(namesAnnotation != null) {
                        String[] names = namesAnnotation.names();
                        if(names != null) {
                            for(String name: names) {
                                String kind = StringUtils.areEqual(descriptor.getKind(), DescriptorKinds.ENUM) ? "enum value" : "property";
                                // Any name used twice throws, whether in one element or in two. If
                                // element 2 suggests "a" after element 0 did, the message names
                                // both elements.
                                if(map0.containsKey(name)) {
                                    throw new NameConflictException("The suggested name '" + name + "' for " + kind + " " + descriptor.getElementName(index) + " is already one of the names for " + kind + " " + descriptor.getElementName(((Number)MapUtils.getValue(name, map0)).intValue()) + " in " + descriptor);
                                }
                                map0.put(name, index);
                            }
                        }
                    }
                }
                // An empty map is returned as the shared EmptyMapValue instead of the new map.
                return map0.isEmpty() ? EmptyMapValue.INSTANCE : map0;
            }
            case 10: {
                return new SchemaView(((SchemaNode)this.first), EmptyMapValue.INSTANCE, ((SchemaOptions)this.second));
            }
            case 11: {
                CounterHolder holder = (CounterHolder)this.first;
                Action action = (Action)this.second;
                // The action runs only while the counter reads zero.
                if(((AtomicCounter)holder.counter).get() == 0) {
                    action.invoke();
                }
                return UnitValue.INSTANCE;
            }
            case 12: {
                EventCallback callback = (EventCallback)this.first;
                Event event = (Event)this.second;
                // A null callback is skipped and still returns UnitValue.
                if(callback != null) {
                    callback.invoke(event);
                }
                return UnitValue.INSTANCE;
            }
            case 13: {
                HashSetStore store = (HashSetStore)this.first;
                ElementSink sink = (ElementSink)this.second;
                Object[] elements = store.elements;
                long[] metadata = store.metadata;
                // The word after the last group is never visited. With fewer than two metadata
                // words, nothing is visited.
                int lastGroup = metadata.length - 2;
                // visits every occupied slot, eight metadata bytes per group
                if(lastGroup >= 0) {
                    for(int group = 0; true; ++group) {
                        long word = metadata[group];
                        // Words whose bytes all pass this mask test are skipped without visiting
                        // their slots.
                        if(((~word << 7) & word & 0x8080808080808080L) != 0x8080808080808080L) {
                            // Full groups visit 8 slots, and the last group visits 7: when group
                            // equals lastGroup, ~0 >>> 31 is 1. With lastGroup 3, groups 0 to 2
                            // visit 8 slots each and group 3 visits 7.
                            int slotsInGroup = 8 - (~(group - lastGroup) >>> 0x1F);
                            for(int slot = 0; slot < slotsInGroup; ++slot) {
                                // A byte below 128 marks an occupied slot, and its element sits at
                                // group * 8 + slot.
                                if((255L & word) < 128L) {
                                    sink.add(elements[(group << 3) + slot]);
                                }
                                word >>= 8;
                            }
                            if(slotsInGroup != 8) {
                                break;
                            }
                        }
                        if(group == lastGroup) {
                            break;
                        }
                    }
                }
                return UnitValue.INSTANCE;
            }
            case 14: {
                RegexMatcher regexMatcher = (RegexMatcher)this.first;
                String input = (String)this.second;
                Matcher matcher = regexMatcher.pattern.matcher(input);
                // find(0) resets the matcher and searches from the start of the input. The result
                // is null when nothing matches.
                return matcher.find(0) ? new RegexMatch(matcher, input) : null;
            }
            case 15: {
                ValueState state = (MutableValue)this.first;
                // The result is false only when the second value is false and the first value is
                // null. Every other combination gives true.
                if(!((Boolean)((MutableValue)this.second).getValue()).booleanValue() && state.getValue() == null) {
                    result = false;
                }
                return Boolean.valueOf(result);
            }
            case 16: {
                NetworkListener listener = (NetworkListener)this.first;
                ConnectivityManager connectivityManager = (ConnectivityManager)this.second;
                synchronized(SharedNetworkCallback.LOCK) {
                    Map listeners = SharedNetworkCallback.listeners;
                    listeners.remove(listener);
                    // The last listener to leave unregisters the shared callback and clears the
                    // cached network, capabilities and registered flag, all under the shared lock.
                    if(listeners.isEmpty()) {
                        WorkLogger.get().debug(NetworkConstraintLog.TAG, "NetworkRequestConstraintController unregister shared callback");
                        connectivityManager.unregisterNetworkCallback(SharedNetworkCallback.callback);
                        SharedNetworkCallback.currentCapabilities = null;
                        SharedNetworkCallback.currentNetwork = null;
                        SharedNetworkCallback.registered = false;
                    }
                }
                return UnitValue.INSTANCE;
            }
            case 17: {
                return ((DatabaseCallback)this.first).invoke((WorkDatabase)this.second);
            }
            case 18: {
                BaseActionItem range = (BaseActionItem)this.first;
                LinkOpener opener = (LinkOpener)this.second;
                // The item must be a LinkItem. Only URL links are opened, and other link kinds do
                // nothing.
                LinkItem link = (LinkItem)range.item;
                if(link instanceof UrlLinkItem) {
                    try {
                        opener.open(((UrlLinkItem)link).url);
                    }
                    catch(IllegalArgumentException e) {
                        // links that cannot be opened are ignored
                    }
                }
                return UnitValue.INSTANCE;
            }
            // Every code not listed above, including 19 and higher, hands the entry to the
            // provider.
            default: {
                ProviderHolder holder = (ProviderHolder)this.first;
                Entry entry = (Entry)this.second;
                ((EntryHandler)holder.provider).handle(entry);
                return UnitValue.INSTANCE;
            }
        }
    }
}
