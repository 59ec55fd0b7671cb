/*
 * Composes one selectable note row inside a column scope. The row holds a radio button bound to
 * selected and onAction, then a padded full-width column with the title, an optional subtitle, the
 * sorted work entries with separator labels between them and the footer, and finally a fixed-width
 * spacer. invoke receives the scope, the Composer and an int of change flags. It emits each layout
 * node by starting a reusable node, applying the measure policy, local map, key hash and modifier
 * through Updater, and closing the node after its children. Each group opened with
 * startReplaceGroup is closed by end(false) in the same branch.
 */
package unnamed;

import java.util.List;

public final class NoteItemContent implements Function3 {
    public final boolean selected;
    public final Function0 onAction;
    public final NoteItem item;

    public NoteItemContent(boolean selected, Function0 onAction, NoteItem item) {
        this.selected = selected;
        this.onAction = onAction;
        this.item = item;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ColumnScope scope = (ColumnScope) obj;
        Composer composer = (Composer) obj2;
        int intValue = (Integer) obj3;
        scope.getClass();
        // When the change flags show there is nothing to run, skipToGroupEnd keeps the earlier
        // output and nothing is emitted.
        if (!composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // Row: selection button followed by the note's text column
        VerticalAlignment rowAlignment = Alignments.rowAlignment;
        RowMeasurePolicy rowMeasurePolicy = Rows.measurePolicy(Arrangements.start, rowAlignment, composer, 48);
        int compositeKeyHash = Long.hashCode(composer.compositeKeyHash);
        CompositionLocalMap localMap = composer.localMap();
        ModifierCompanion companion = ModifierCompanion.INSTANCE;
        Modifier rowModifier = ComposedModifiers.materialize(composer, companion);
        UiNode.companion.getClass();
        NodeFactory constructor = UiNodeCompanion.constructor;
        composer.startReusableNode();
        // A node is created only while the composer is inserting; on recomposition the existing
        // node is reused and updated by the setters below.
        if (composer.inserting) {
            composer.createNode(constructor);
        } else {
            composer.useNode();
        }
        NodeSetter setMeasurePolicy = UiNodeCompanion.setMeasurePolicy;
        // The setters run in this fixed order for both the row and the column, with the
        // afterKeyHash action between the key hash and the modifier.
        Updater.set(setMeasurePolicy, composer, rowMeasurePolicy);
        NodeSetter setLocalMap = UiNodeCompanion.setLocalMap;
        Updater.set(setLocalMap, composer, localMap);
        NodeSetter setCompositeKeyHash = UiNodeCompanion.setCompositeKeyHash;
        Updater.set(setCompositeKeyHash, composer, Integer.valueOf(compositeKeyHash));
        NodeAction afterKeyHash = UiNodeCompanion.afterKeyHash;
        Updater.apply(composer, afterKeyHash);
        NodeSetter setModifier = UiNodeCompanion.setModifier;
        Updater.set(setModifier, composer, rowModifier);
        boolean selected = this.selected;
        // The radio button is the row's first child, so it sits to the left of the text column.
        RadioButtons.radioButton(selected, this.onAction, null, false, null, composer, 0);

        // Column holding title, subtitle, entries and footer
        FillModifier fillMaxWidth = Sizes.fillMaxWidth;
        Modifier paddedModifier = Paddings.padding(fillMaxWidth, 16.0F);
        HorizontalAlignment columnAlignment = Alignments.columnAlignment;
        ColumnMeasurePolicy columnMeasurePolicy = Columns.measurePolicy(Arrangements.top, columnAlignment, composer, 6);
        int compositeKeyHash2 = Long.hashCode(composer.compositeKeyHash);
        CompositionLocalMap localMap2 = composer.localMap();
        Modifier columnModifier = ComposedModifiers.materialize(composer, paddedModifier);
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(constructor);
        } else {
            composer.useNode();
        }
        Updater.set(setMeasurePolicy, composer, columnMeasurePolicy);
        Updater.set(setLocalMap, composer, localMap2);
        Updater.set(setCompositeKeyHash, composer, Integer.valueOf(compositeKeyHash2));
        Updater.apply(composer, afterKeyHash);
        Updater.set(setModifier, composer, columnModifier);
        NoteItem noteItem = this.item;
        String str = noteItem.title;
        List<WorkItem> list = noteItem.entries;
        long contentColor = ((Color) composer.consume(ContentColors.local)).value;
        long titleSize = TextUnits.sp(18);
        // The selected note's title is emphasized; other titles use regular weight.
        FontWeight titleWeight = selected ? FontWeight.EMPHASIZED : FontWeight.REGULAR;
        Texts.text(str, Paddings.paddingDefaults(fillMaxWidth, 0.0F, 0.0F, 48.0F, 11), contentColor, titleSize, titleWeight, 0L, new TextAlign(3), 0L, 0, false, 0, 0, null, composer, 24624, 0, 261032);
        String str2 = noteItem.subtitle;
        // Both branches open and close a replace group with different keys, so the composer can
        // tell which branch ran on the previous pass.
        if (str2 == null || str2.length() == 0) {
            composer.startReplaceGroup(2025384440);
            composer.end(false);
        } else {
            composer.startReplaceGroup(2025059064);
            String str3 = noteItem.subtitle;
            FontWeight subtitleWeight = FontWeight.EMPHASIZED;
            long subtitleSize = TextUnits.sp(16);
            Texts.text(str3, Paddings.paddingDefaults(fillMaxWidth, 0.0F, 8.0F, 48.0F, 9), 0L, subtitleSize, subtitleWeight, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597488, 0, 262060);
            composer.end(false);
        }
        Spacers.spacer(composer, Sizes.height(companion, 16.0F));
        composer.startReplaceGroup(203888715);
        int i = 0;
        // Entries are visited in the order set by the ByteMapper comparator, while the separator
        // checks use the size of the unsorted list.
        for (Object obj4 : CollectionUtils.sorted(list, new ByteMapper((byte) 16))) {
            int i2 = i + 1;
            // The index can become negative only through int overflow, which throws instead of
            // continuing.
            if (i < 0) {
                Overflows.throwOverflow();
                throw null;
            }
            WorkItem workEntry = (WorkItem) obj4;
            // Only the first entry of a list with two or more entries is flagged; a lone entry
            // gets false.
            boolean first = list.size() > 1 && i == 0;
            WorkDataUtils.bindItem(workEntry, first, null, composer, 0);
            // Each entry except the last is followed by a spacer, an 11 sp label from a string
            // resource and another spacer; for example, three entries give two separators.
            if (i < list.size() - 1) {
                composer.startReplaceGroup(799395650);
                Spacers.spacer(composer, Sizes.height(companion, 16.0F));
                String str4 = StringResources.getString(2131755038, composer);
                long separatorSize = TextUnits.sp(11);
                Labels.label(str4, new FontSizeStyle(separatorSize), null, 0, 0, composer, 48, 60);
                Spacers.spacer(composer, Sizes.height(companion, 16.0F));
                composer.end(false);
            } else if (i < list.size() - 2) {
                composer.startReplaceGroup(799795240);
                Spacers.spacer(composer, Sizes.height(companion, 24.0F));
                composer.end(false);
            } else {
                composer.startReplaceGroup(799888457);
                composer.end(false);
            }
            i = i2;
        }
        // Closes the replace group opened before the loop.
        composer.end(false);
        Spacers.spacer(composer, Sizes.height(companion, 4.0F));
        Labels.label(noteItem.footer, null, null, 0, 0, composer, 0, 62);
        // Closes the column. The 32-wide spacer that follows becomes the row's last child, and the
        // row closes after it.
        composer.end(true);
        Spacers.spacer(composer, Sizes.width(companion, 32.0F));
        composer.end(true);
        return Unit.INSTANCE;
    }
}
