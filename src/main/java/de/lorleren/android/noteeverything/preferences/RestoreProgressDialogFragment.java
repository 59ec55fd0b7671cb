/*
 * Shows a spinner progress dialog with the restore title and message, and from onCreate sets up a
 * lifecycle-bound observation of WorkManager work data. It builds a live query over the WorkTag,
 * WorkProgress, workspec and workname tables, maps its results through WorkSpec.MAPPER on the
 * WorkManager executor into a mediator, and observes that mediator with this fragment as lifecycle
 * owner. Each update is passed to a TaggedFunction tagged 27.
 */
package de.lorleren.android.noteeverything.preferences;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.work.impl.WorkDatabase_Impl;

import de.lorleren.android.noteeverything.R;

import unnamed.DateFormatter;
import unnamed.LinkedEntryMap;
import unnamed.LogUtils;
import unnamed.MapEntry;
import unnamed.MappingObserver;
import unnamed.MediatorData;
import unnamed.ObserverAdapter;
import unnamed.Source;
import unnamed.TableTracker;
import unnamed.TaggedFunction;
import unnamed.TaggedQuery;
import unnamed.TaskExecutor;
import unnamed.TrackingLiveData;
import unnamed.WorkManagerHelper;
import unnamed.WorkSpec;
import unnamed.WorkSpecQueries;

public final class RestoreProgressDialogFragment extends DialogFragment {
    @Override
    public final Dialog j() {
        ProgressDialog dialog = new ProgressDialog(
                requireContext(), this.f);
        dialog.setTitle(R.string.restore_progress_title);
        dialog.setMessage(getString(R.string.restore_progress_message));
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(0);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.q = false;
        Dialog dialog = this.E;
        // When a dialog already exists it is made non-cancellable, so back presses and outside
        // touches do not dismiss it.
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        Context applicationContext = requireContext();
        applicationContext.getClass();
        WorkManagerHelper workManager = WorkManagerHelper.getInstance(applicationContext);
        WorkSpecQueries workSpecQueries = workManager.database.workSpecQueries();
        workSpecQueries.getClass();
        TableTracker tracker = workSpecQueries.database.getTracker();
        // The same table array is validated by the tracker and then handed to the live data, so
        // the two must name the same tables.
        String[] tables = {"WorkTag", "WorkProgress", "workspec", "workname"};
        tracker.tables.validate(tables);
        DateFormatter container = tracker.container;
        container.getClass();
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) container.database;
        TrackingLiveData liveData = new TrackingLiveData(workDatabase_Impl, container, tables,
                new TaggedQuery(workSpecQueries, (byte) 7));
        LogUtils mapper = WorkSpec.MAPPER;
        TaskExecutor executor = workManager.executor;
        // One lock object is shared by the mapping observer for this one chain.
        Object lock = new Object();
        MediatorData mediator = new MediatorData();
        // The mediator is new, so its source map starts empty.
        LinkedEntryMap sources = new LinkedEntryMap();
        mediator.sources = sources;
        MappingObserver observer = new MappingObserver(executor, lock, mapper, mediator);
        Source source = new Source(liveData, observer);

        // Register the source unless it is already present
        MapEntry entry = sources.getEntry(liveData);
        Object existingValue;
        if (entry != null) {
            existingValue = entry.value;
        } else {
            MapEntry newEntry = new MapEntry(liveData, source);
            // Appending at the tail keeps start and end linked; an empty map gets the entry as
            // both its start and its end.
            sources.size++;
            MapEntry last = sources.end;
            if (last == null) {
                sources.start = newEntry;
                sources.end = newEntry;
            } else {
                last.next = newEntry;
                newEntry.previous = last;
                sources.end = newEntry;
            }
            existingValue = null;
        }
        Source existing = (Source) existingValue;
        // A source already present with another observer is logged and onCreate returns, leaving
        // the mediator unobserved.
        if (existing != null) {
            if (existing.observer != observer) {
                LogUtils.error("This source was already added with the different observer");
                return;
            }
        } else if (mediator.activeCount > 0) {
            liveData.observeForever(source);
        }
        TaggedFunction callback = new TaggedFunction(this, (byte) 27);
        // Observing with this fragment as owner ties delivery to the fragment's lifecycle.
        mediator.observe(this, new ObserverAdapter(callback));
    }
}
