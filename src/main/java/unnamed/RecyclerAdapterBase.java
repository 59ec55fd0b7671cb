/*
 * A base adapter that keeps an observable of registered observers and a stable-ids flag.
 * Subclasses supply the item count and binding, while view creation defaults to inflating a layout
 * into a TextView holder.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class RecyclerAdapterBase {
	public final AdapterObservable observers;
	public boolean hasStableIds;

	public RecyclerAdapterBase() {
		this.observers = new AdapterObservable();
		this.hasStableIds = false;
	}
	
	public int getItemViewType(int position) {
		return 0;
	}

	public abstract int getItemCount();

	public abstract void onBindViewHolder(ItemViewHolder holder, int position);

	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView resultView = (TextView) LayoutInflater.from(parent.getContext())
				.inflate(2131492985, parent, false);
		return new TextViewHolder(resultView);
	}

	public long getItemId(int position) {
		// With no override, every item reports -1 as its id.
		return -1L;
	}

	public final void setHasStableIds(boolean hasStableIds) {
		// The flag may change only while no observers are registered; otherwise illegalState is
		// called with an explanatory message.
		if (!this.observers.hasObservers()) {
			this.hasStableIds = hasStableIds;
		} else {
			Checks.illegalState(
					"Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
		}
	}

}
