/*
 * Renders a scrolling date-filter settings screen through a composer, plus helpers.
 * DateFilterScreen always shows a title, body text and a picker container. Depending on its
 * arguments it then adds the chosen date, either a hint or an item section, an option section and
 * a button. ItemListSection and OptionListSection share one pattern: remember a selection holder
 * seeded from the list, render each item with a select callback, and offer an apply button. Each
 * composable records per-argument change bits, lets the composer skip unchanged calls, and
 * registers a restart block that reruns it with the same arguments. The remaining helpers look up
 * a per-View cache, reject unsupported flag bits and build placeholders.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

public abstract class SettingsScreensKt {
    /**
     * changed packs a force bit in bit 0, then three bits per argument. A slot value of 2 means
     * reported unchanged, 4 means changed and 6 means static, and the slot's top bit asks for
     * instance comparison. defaults has bit i set when argument i takes its default, so list is
     * bit 2 and task12 is bit 7.
     */
    public static final void DateFilterScreen(String str, UiModifier modifier, List list, Date date, boolean showHint, Task1 task1, List list2, Task1 task12, UiComposer composer, int changed, int defaults) {
        composer.startRestartGroup(1859988025);
        int dirty;
        // When the caller left str's slot empty, the composer is asked whether str changed, and 4
        // or 2 is stored there.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(str) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // The modifier slot is always marked static (6 shifted left by 3, i.e. 48), so it never
        // forces execution.
        int dirtyWithModifier = dirty | 48;
        int listDefault = defaults & 4;
        int dirtyList;
        if (listDefault != 0) {
            // A defaulted list is marked static, and 432 also carries the modifier's 48. Otherwise
            // bit 512 of changed chooses instance comparison over equality, giving 256 for changed
            // or 128 for unchanged.
            dirtyList = dirty | 432;
        } else {
            dirtyList = (((changed & 512) == 0 ? composer.changed(list) : composer.changedInstance(list)) ? 256 : 128) | dirtyWithModifier;
        }
        int dateDefault = defaults & 8;
        int dirtyDate;
        Date date2;
        // Each later argument follows the same rule one slot higher. For example, date uses 3072,
        // 2048 or 1024, which are 6, 4 or 2 shifted left by 9.
        if (dateDefault != 0) {
            dirtyDate = dirtyList | 3072;
            date2 = date;
        } else {
            date2 = date;
            dirtyDate = dirtyList | (composer.changedInstance(date) ? 2048 : 1024);
        }
        int hintDefault = defaults & 16;
        int dirtyHint;
        if (hintDefault != 0) {
            dirtyHint = dirtyDate | 24576;
        } else {
            dirtyHint = dirtyDate | (composer.changedBoolean(showHint) ? 16384 : 8192);
        }
        int task1Default = defaults & 32;
        int dirtyTask1;
        Task1 task13;
        if (task1Default != 0) {
            dirtyTask1 = dirtyHint | 196608;
            task13 = task1;
        } else {
            task13 = task1;
            dirtyTask1 = dirtyHint | (composer.changedInstance(task1) ? 131072 : 65536);
        }
        int list2Default = defaults & 64;
        int dirtyList2;
        List list3;
        if (list2Default != 0) {
            dirtyList2 = dirtyTask1 | 1572864;
            list3 = list2;
        } else {
            list3 = list2;
            dirtyList2 = dirtyTask1 | (composer.changed(list2) ? 1048576 : 524288);
        }
        int task12Default = defaults & 128;
        // task12 fills the top slot, bits 22-24, with 12582912, 8388608 or 4194304.
        int i4 = dirtyList2 | (task12Default != 0 ? 12582912 : composer.changedInstance(task12) ? 8388608 : 4194304);
        List items;
        Task1 task14;
        UiModifier resolvedModifier;
        // 4793490 is the sum of the 2-bit of all eight slots
        // (2+16+128+1024+8192+65536+524288+4194304). The masked value equals it only when no
        // argument reported a change and bit 0 is clear. That is the only case in which the second
        // argument lets the composer skip the body.
        if (composer.shouldExecute(i4 & 1, (i4 & 4793491) != 4793490)) {
            // EmptyItems.LIST is the default for both list arguments; options keeps it unless
            // list2 was supplied.
            List options = EmptyItems.LIST;
            items = listDefault != 0 ? options : list;
            if (dateDefault != 0) {
                date2 = null;
            }
            if (hintDefault != 0) {
                showHint = false;
            }
            // Default callbacks are remembered so the same object survives later passes; an EMPTY
            // slot means nothing was stored yet.
            if (task1Default != 0) {
                Object rememberedValue = composer.rememberedValue();
                if (rememberedValue == EmptyMarker.EMPTY) {
                    rememberedValue = new DefaultCallback((byte) 14);
                    composer.updateRememberedValue(rememberedValue);
                }
                task13 = (Task1) rememberedValue;
            }
            if (list2Default == 0) {
                options = list3;
            }
            if (task12Default != 0) {
                Object rememberedValue = composer.rememberedValue();
                if (rememberedValue == EmptyMarker.EMPTY) {
                    rememberedValue = new DefaultCallback((byte) 15);
                    composer.updateRememberedValue(rememberedValue);
                }
                task14 = (Task1) rememberedValue;
            } else {
                task14 = task12;
            }
            // Builds a full-size, vertically scrolling column with 16 padding. The node is created
            // when inserting and reused otherwise. Its policy, locals, key hash and modifier can
            // only be set after that node exists.
            Context context = (Context) composer.consume(PlatformLocals.localContext);
            UiModifier h = Paddings.padding(Scrolling.verticalScroll(Sizes.fillMaxSize, Scrolling.rememberScrollState(composer)), 16.0f);
            LayoutPolicy policy = ColumnLayouts.columnPolicy(VerticalArrangements.TOP, HorizontalAlignments.START, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionLocalMap = composer.currentCompositionLocalMap();
            UiModifier d = ModifierMaterializer.materialize(composer, h);
            NodeFactory factory = NodeSetters.factory;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            NodeUpdates.set(NodeSetters.setPolicy, composer, policy);
            NodeUpdates.set(NodeSetters.setLocals, composer, currentCompositionLocalMap);
            Integer boxedKeyHash = keyHash;
            NodeUpdates.set(NodeSetters.setKeyHash, composer, boxedKeyHash);
            NodeUpdates.run(composer, NodeSetters.keyHashAction);
            NodeUpdates.set(NodeSetters.setModifier, composer, d);
            // The title, description and picker container always appear, separated by 16-high
            // spacers.
            String title = StringResources.get(2131756064, composer);
            long titleSize = TextUnits.sp(30);
            ErrorLogger.headline(title, new FontSizeValue(titleSize), null, Integer.MAX_VALUE, null, composer, 3120, 20);
            BaseModifier modifier2 = BaseModifier.INSTANCE;
            Spacers.spacer(composer, Sizes.height(modifier2, 16.0f));
            ErrorLogger.body(StringResources.get(2131755696, composer), null, null, 0, Integer.MAX_VALUE, null, composer, 24576, 46);
            Spacers.spacer(composer, Sizes.height(modifier2, 16.0f));
            Containers.container(null, null, null, null, ScreenContents.pickerContent, composer, 196608, 31);
            // Each branch opens its own replaceable group with a distinct key, even when empty, so
            // the two cases keep separate group structures when the condition flips.
            if (date2 != null) {
                composer.startReplaceableGroup(-1791638323);
                Spacers.spacer(composer, Sizes.height(modifier2, 32.0f));
                // Style 1 is DateFormat.LONG in the default locale.
                String format = DateFormat.getDateInstance(1).format(date2);
                Labels.label(StringResources.format(2131755894, new Object[]{format}, composer), null, 0L, TextUnits.sp(16), FontStyleValue.EMPHASIS, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597440, 0, 262062);
                composer.end(false);
            } else {
                composer.startReplaceableGroup(-1791221249);
                composer.end(false);
            }
            // A shown hint replaces the item section. With no hint and an empty items list,
            // neither appears.
            if (showHint) {
                composer.startReplaceableGroup(-1791185878);
                Spacers.spacer(composer, Sizes.height(modifier2, 16.0f));
                ErrorLogger.body(StringResources.get(2131755897, composer), null, null, 0, Integer.MAX_VALUE, null, composer, 24576, 46);
                composer.end(false);
            } else if (!items.isEmpty()) {
                composer.startReplaceableGroup(-1790943520);
                // Moves i4's list slot (bits 7-9) and task1 slot (bits 16-18) into the callee's
                // slots 0 and 1. For example, i4 >> 6 & 14 lands the list's three bits at bits
                // 1-3.
                ItemListSection(items, task13, composer, (i4 >> 6 & 14) | (i4 >> 12 & 112));
                composer.end(false);
            } else {
                composer.startReplaceableGroup(-1790882977);
                composer.end(false);
            }
            // list3 takes the resolved options, which the restart block passes back in.
            list3 = options;
            if (!options.isEmpty()) {
                composer.startReplaceableGroup(-1790840166);
                // i4 >> 18 & 126 moves the list2 and task12 slots (bits 19-24) into the callee's
                // slots 0 and 1.
                OptionListSection(list3, task14, composer, i4 >> 18 & 126);
                composer.end(false);
            } else {
                composer.startReplaceableGroup(-1790773857);
                composer.end(false);
            }
            Spacers.spacer(composer, Sizes.height(modifier2, 32.0f));
            // The final button appears only for a non-empty str. Its action is rebuilt when the
            // context changes or when str's slot reads changed ((i4 & 14) == 4).
            if (str.length() > 0) {
                composer.startReplaceableGroup(-1790660645);
                boolean changed2 = composer.changedInstance(context) | ((i4 & 14) == 4);
                Object rememberedValue2 = composer.rememberedValue();
                if (changed2 || rememberedValue2 == EmptyMarker.EMPTY) {
                    rememberedValue2 = new ContextAction(context, str, (byte) 1);
                    composer.updateRememberedValue(rememberedValue2);
                }
                Buttons.button((Task2) rememberedValue2, Sizes.fillMaxWidth, false, null, null, null, null, ScreenContents.screenButton, composer, 805306416, 508);
                composer.end(false);
            } else {
                composer.startReplaceableGroup(-1789980257);
                composer.end(false);
            }
            // Closes the column node opened by startReusableNode.
            composer.end(true);
            // After an executed pass the restart block receives BaseModifier.INSTANCE rather than
            // the modifier argument.
            resolvedModifier = modifier2;
        } else {
            // On a skipped pass nothing is re-resolved, so the incoming arguments go to the
            // restart block; date2, showHint, task13 and list3 already hold them.
            composer.skipToGroupEnd();
            resolvedModifier = modifier;
            items = list;
            task14 = task12;
        }
        // A null scope means no restart block is wanted. Otherwise the block reruns this screen
        // with the original changed and defaults bits.
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new DateFilterRestart(str, resolvedModifier, items, date2, showHint, task13, list3, task14, changed, defaults);
        }
    }

    /**
     * list uses slot bits 1-3 of changed and task1 uses bits 4-6; bit 8 asks for instance
     * comparison of the list.
     */
    public static final void ItemListSection(List list, Task1 task1, UiComposer composer, int changed) {
        composer.startRestartGroup(550342952);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composer.changed(list) : composer.changedInstance(list)) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int i2 = (changed & 48) == 0 ? dirty | (composer.changedInstance(task1) ? 32 : 16) : dirty;
        // 19 masks the force bit and the unchanged bit of both slots. 18 means both arguments were
        // reported unchanged without force, and only then may the body be skipped.
        if (composer.shouldExecute(i2 & 1, (i2 & 19) != 18)) {
            Context context = (Context) composer.consume(PlatformLocals.localContext);
            int i3 = i2 & 14;
            // The selection holder is rebuilt from ListCopier.firstOrNull(list) when the list slot
            // reads changed, or when bit 8 is set and the composer sees a different list.
            // Otherwise the held choice persists across passes.
            boolean z = i3 == 4 || ((8 & i2) != 0 && composer.changed(list));
            Object rememberedValue = composer.rememberedValue();
            if (z || rememberedValue == EmptyMarker.EMPTY) {
                rememberedValue = StateFactory.stateOf(ListCopier.firstOrNull(list));
                composer.updateRememberedValue(rememberedValue);
            }
            ValueHolder valueHolder = (ValueHolder) rememberedValue;
            BaseModifier modifier = BaseModifier.INSTANCE;
            Spacers.spacer(composer, Sizes.height(modifier, 32.0f));
            ErrorLogger.body(StringResources.get(2131755896, composer), null, null, 0, Integer.MAX_VALUE, null, composer, 24576, 46);
            Spacers.spacer(composer, Sizes.height(modifier, 16.0f));
            // The loop sits in one replaceable group so the per-item remembered slots line up from
            // pass to pass.
            composer.startReplaceableGroup(598615271);
            for (OptionItem optionItem : (List<OptionItem>) list) {
                // An item is drawn as selected when StringUtils.equal matches it with the held
                // value. Its SelectOption, variant 0, gets the holder and the item.
                boolean selected = StringUtils.equal(valueHolder.getValue(), optionItem);
                boolean itemChanged = composer.changed(valueHolder) | composer.changedInstance(optionItem);
                Object rememberedValue2 = composer.rememberedValue();
                if (itemChanged || rememberedValue2 == EmptyMarker.EMPTY) {
                    rememberedValue2 = new SelectOption(valueHolder, optionItem, (byte) 0);
                    composer.updateRememberedValue(rememberedValue2);
                }
                DataWrapper.render(optionItem, selected, (Task2) rememberedValue2, composer, 8);
                Spacers.spacer(composer, Sizes.height(modifier, 16.0f));
            }
            composer.end(false);
            // (i2 & 112) == 32 means task1's slot read changed, so the apply action is rebuilt
            // with the new callback.
            boolean changed2 = composer.changedInstance(context) | composer.changed(valueHolder) | ((i2 & 112) == 32);
            Object rememberedValue3 = composer.rememberedValue();
            if (changed2 || rememberedValue3 == EmptyMarker.EMPTY) {
                rememberedValue3 = new ApplySelection(context, valueHolder, task1, (byte) 1);
                composer.updateRememberedValue(rememberedValue3);
            }
            Buttons.button((Task2) rememberedValue3, Sizes.fillMaxWidth, false, null, null, null, null, ScreenContents.itemsButton, composer, 805306416, 508);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart block reruns this section with the same list, task1 and changed bits.
            endRestartGroup.block = new SectionRestart(list, task1, changed, (byte) 0);
        }
    }

    /**
     * Follows the same selection-and-apply pattern as ItemListSection. It differs only in its
     * string resource, group keys, and variant bytes 1 and 2 passed to SelectOption,
     * ApplySelection and SectionRestart.
     */
    public static final void OptionListSection(List list, Task1 task1, UiComposer composer, int changed) {
        composer.startRestartGroup(1906718196);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composer.changed(list) : composer.changedInstance(list)) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int i2 = (changed & 48) == 0 ? dirty | (composer.changedInstance(task1) ? 32 : 16) : dirty;
        // As above, 19 and 18 let the body be skipped only when both arguments read unchanged and
        // bit 0 is clear.
        if (composer.shouldExecute(i2 & 1, (i2 & 19) != 18)) {
            Context context = (Context) composer.consume(PlatformLocals.localContext);
            int i3 = i2 & 14;
            boolean z = i3 == 4 || ((8 & i2) != 0 && composer.changed(list));
            Object rememberedValue = composer.rememberedValue();
            if (z || rememberedValue == EmptyMarker.EMPTY) {
                rememberedValue = StateFactory.stateOf(ListCopier.firstOrNull(list));
                composer.updateRememberedValue(rememberedValue);
            }
            ValueHolder valueHolder = (ValueHolder) rememberedValue;
            BaseModifier modifier = BaseModifier.INSTANCE;
            Spacers.spacer(composer, Sizes.height(modifier, 32.0f));
            ErrorLogger.body(StringResources.get(2131756034, composer), null, null, 0, Integer.MAX_VALUE, null, composer, 24576, 46);
            Spacers.spacer(composer, Sizes.height(modifier, 16.0f));
            composer.startReplaceableGroup(-1594832715);
            for (OptionItem optionItem : (List<OptionItem>) list) {
                boolean selected = StringUtils.equal(valueHolder.getValue(), optionItem);
                boolean itemChanged = composer.changed(valueHolder) | composer.changedInstance(optionItem);
                Object rememberedValue2 = composer.rememberedValue();
                if (itemChanged || rememberedValue2 == EmptyMarker.EMPTY) {
                    rememberedValue2 = new SelectOption(valueHolder, optionItem, (byte) 1);
                    composer.updateRememberedValue(rememberedValue2);
                }
                DataWrapper.render(optionItem, selected, (Task2) rememberedValue2, composer, 8);
                Spacers.spacer(composer, Sizes.height(modifier, 16.0f));
            }
            composer.end(false);
            boolean changed2 = composer.changedInstance(context) | composer.changed(valueHolder) | ((i2 & 112) == 32);
            Object rememberedValue3 = composer.rememberedValue();
            if (changed2 || rememberedValue3 == EmptyMarker.EMPTY) {
                rememberedValue3 = new ApplySelection(context, valueHolder, task1, (byte) 2);
                composer.updateRememberedValue(rememberedValue3);
            }
            Buttons.button((Task2) rememberedValue3, Sizes.fillMaxWidth, false, null, null, null, null, ScreenContents.optionsButton, composer, 805306416, 508);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new SectionRestart(list, task1, changed, (byte) 1);
        }
    }

    /**
     * Finds or creates the ViewCache for the current View in the shared weakly keyed map. The
     * check and insert run under the map's lock, so concurrent calls here cannot both create a
     * cache for one View. Weak keys let an entry drop once its View is unreachable.
     */
    public static ViewCache getViewCache(UiComposer composer) {
        View view = (View) composer.consume(PlatformLocals.localView);
        WeakHashMap weakHashMap = ViewCache.cache;
        ViewCache viewCache;
        synchronized (weakHashMap) {
            Object cached = weakHashMap.get(view);
            if (cached == null) {
                cached = new ViewCache(view);
                weakHashMap.put(view, cached);
            }
            viewCache = (ViewCache) cached;
        }
        // The binder is remembered and rebuilt only when the cache or View instance changes, then
        // passed to ColorMapper.effect with the cache.
        boolean changed = composer.changedInstance(viewCache) | composer.changedInstance(view);
        Object rememberedValue = composer.rememberedValue();
        if (changed || rememberedValue == EmptyMarker.EMPTY) {
            rememberedValue = new ViewCacheBinder(viewCache, view, (byte) 6);
            composer.updateRememberedValue(rememberedValue);
        }
        ColorMapper.effect(viewCache, (ActionHandler) rememberedValue, composer);
        return viewCache;
    }

    /**
     * An input type of 0 is InputType.TYPE_NULL, so this is true for any other input type.
     */
    public static boolean hasInputType(EditText editText) {
        return editText.getInputType() != 0;
    }

    /**
     * Always throws. It first collects the name of every bit set in flags but not in supported,
     * lowest bit first. For example, supported 0b0101 and flags 0b0110 leave 0b0010, giving one
     * name, for bit 1. With no unsupported bits it still throws, with an empty list.
     */
    public static final void throwUnsupportedFlags(int supported, int flags, FlagNamer namer) {
        ArrayList arrayList = new ArrayList<>();
        int unsupported = flags & ~supported;
        for (int bit = 0; bit < 32; bit++) {
            if ((unsupported & 1) != 0) {
                arrayList.add(namer.flagName(bit));
            }
            unsupported >>>= 1;
        }
        throw new UnsupportedFlagsException(namer.typeName(), arrayList);
    }

    /**
     * Wraps str with zero padding on all four sides.
     */
    public static EmptyPlaceholder createPlaceholder(int code, String str) {
        return new EmptyPlaceholder(new Padding(0, 0, 0, 0), str);
    }
}
