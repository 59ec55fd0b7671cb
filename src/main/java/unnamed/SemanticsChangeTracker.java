/*
 * Tracks semantics changes for a SemanticsOwner and reports them for each pending ChangeEntry.
 * dispatchChanges compares a previous SessionState with the owner's current state. For content
 * description, toggle state and editable text, a property that appears reports true, one that
 * disappears reports false, and one that changes reports its new value. A change in the Hidden
 * flag instead calls the entry's visibility listener. createSession starts a ChangeSession with a
 * fresh SessionState.
 */
package unnamed;

/**
 * Compares semantics states of tracked nodes and reports the differences to the
 * {@link Notifier} of each pending change.
 */
public final class SemanticsChangeTracker {

    public final SemanticsOwner owner;
    public final Scheduler scheduler;
    public final ChangeListener changeListener;
    public final PendingChanges pendingChanges;

    public SemanticsChangeTracker(
        final SemanticsOwner owner,
        final Scheduler scheduler,
        final ChangeListener changeListener
    ) {
        this.owner = owner;
        this.scheduler = scheduler;
        this.changeListener = changeListener;
        // dispatchChanges reads its entries by index, up to its size field.
        pendingChanges = new PendingChanges(2);
    }

    /**
     * Creates a new {@link ChangeSession} for tracking change notifications.
     */
    public ChangeSession createSession() {
        return new ChangeSession(
            scheduler,
            false,
            owner,
            new SessionState()
        );
    }

    /**
     * Dispatches all changes by comparing the provided old state with the owner's current state.
     *
     * <p>For each pending change, notifications are dispatched for differences in:
     * <ul>
     *   <li>{@link SemanticsProperties#ContentDescription}</li>
     *   <li>{@link SemanticsProperties#ToggleableState}</li>
     *   <li>{@link SemanticsProperties#EditableText}</li>
     * </ul>
     * A change of {@link SemanticsProperties#Hidden} is passed to the entry's visibility listener.
     */
    public void dispatchChanges(final SemanticsOwner owner, final SessionState oldState) {
        // Takes the pending changes from this tracker, while the owner parameter, not the field,
        // supplies the current state and node id.
        PendingChanges pendingChanges = this.pendingChanges;
        Object[] content = pendingChanges.content;
        // The size is read once, so entries added during dispatch are not visited in this pass.
        int size = pendingChanges.size;
        for (int index = 0; index < size; index++) {
            final ChangeEntry entry = (ChangeEntry) content[index];
            Notifier notifier = entry.notifier;
            SemanticsProperty property = entry.property;

            // The state and node id come from the same owner for every entry, so each entry gets
            // the same differences through its own notifier and property.
            final SessionState newState = owner.currentState();
            int viewId = owner.nodeId;

            String oldContentDescription;
            TagProperty it;

            String newContentDescription;
            TagProperty it2;

            // A missing old state and a missing property both count as null.
            if (oldState == null || (it = (TagProperty) oldState.values.get(SemanticsProperties.ContentDescription)) == null) {
                oldContentDescription = null;
            } else {
                oldContentDescription = it.tag;
            }

            if (newState == null || (it2 = (TagProperty) newState.values.get(SemanticsProperties.ContentDescription)) == null) {
                newContentDescription = null;
            } else {
                newContentDescription = it2.tag;
            }

            if (!ObjectUtils.equals(oldContentDescription, newContentDescription)) {
                if (oldContentDescription == null) {
                    notifier.notifyBoolean(property, viewId, true);
                } else if (newContentDescription == null) {
                    notifier.notifyBoolean(property, viewId, false);
                } else {
                    // A description that changed but is still present is sent as a value only when
                    // the Mode property equals ModeValues.TEXT; otherwise nothing is reported.
                    Selectable mode = (Selectable) SemanticsUtils.get(newState, SemanticsProperties.Mode);
                    if (ObjectUtils.equals(mode, ModeValues.TEXT)) {
                        notifier.notifyValue(property, viewId, ValueWrappers.ofString(newContentDescription));
                    }
                }
            }

            ToggleableState it3;
            Object it4;

            ToggleableState oldToggle;
            ToggleableState newToggle;
            if (oldState == null || (it3 = (ToggleableState) oldState.values.get(SemanticsProperties.ToggleableState)) == null) {
                oldToggle = null;
            } else {
                oldToggle = it3;
            }

            if (newState == null || (it4 = (ToggleableState) newState.values.get(SemanticsProperties.ToggleableState)) == null) {
                newToggle = null;
            } else {
                newToggle = (ToggleableState) it4;
            }

            // Compared by reference, since ToggleableState values are enum constants.
            if (oldToggle != newToggle) {
                if (oldToggle == null) {
                    notifier.notifyBoolean(property, viewId, true);
                } else if (newToggle == null) {
                    notifier.notifyBoolean(property, viewId, false);
                } else {
                    Selectable mode2 = (Selectable) SemanticsUtils.get(newState, SemanticsProperties.Mode);
                    if (ObjectUtils.equals(mode2, ModeValues.TOGGLE)) {
                        // Ordinal 0 sends TRUE and ordinal 1 sends FALSE; any other ordinal sends
                        // nothing. This happens only when Mode equals ModeValues.TOGGLE.
                        int i = newToggle.ordinal();
                        Boolean bool = null;
                        if (i != 0) {
                            if (i == 1) {
                                bool = Boolean.FALSE;
                            }
                        } else {
                            bool = Boolean.TRUE;
                        }
                        if (bool != null) {
                            notifier.notifyValue(property, viewId, ValueWrappers.ofBoolean(bool));
                        }
                    }
                }
            }

            ValueHolder it5;
            Object it6;

            ValueHolder oldText;
            ValueHolder newText;

            if (oldState == null || (it5 = (ValueHolder) oldState.values.get(SemanticsProperties.EditableText)) == null) {
                oldText = null;
            } else {
                oldText = it5;
            }
            if (newState == null || (it6 = (ValueHolder) newState.values.get(SemanticsProperties.EditableText)) == null) {
                newText = null;
            } else {
                newText = (ValueHolder) it6;
            }
            // Text is compared with equals, and a changed value is sent without any Mode check.
            if (!ObjectUtils.equals(oldText, newText)) {
                if (oldText == null) {
                    notifier.notifyBoolean(property, viewId, true);
                } else if (newText == null) {
                    notifier.notifyBoolean(property, viewId, false);
                } else {
                    notifier.notifyValue(property, viewId, newText.value);
                }
            }

            // Hidden is judged by whether the key is present, not by its value, and show or hide
            // fires only when that presence differs.
            boolean oldHidden = oldState != null && oldState.values.contains(SemanticsProperties.Hidden);
            boolean newHidden = newState != null && newState.values.contains(SemanticsProperties.Hidden);
            if (oldHidden != newHidden) {
                VisibilityListener visibility = entry.visibility;
                if (newHidden) {
                    visibility.hide(viewId);
                } else {
                    visibility.show(viewId);
                }
            }
        }
    }
}
