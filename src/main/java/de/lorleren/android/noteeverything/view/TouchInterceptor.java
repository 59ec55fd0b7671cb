/*
 * Extends a list so checklist items can be reordered by dragging. A press near a row's check view,
 * seen in onInterceptTouchEvent, copies the row into a bitmap shown in a floating window. While
 * dragView and dropListener are both set, onTouchEvent moves that window with the finger, resizes
 * rows to open a gap at the target and scrolls near the top or bottom. On release it rewrites
 * sort_order of the picked and target rows through the owning EditChecklistNote's content
 * resolver, then restores every row with unexpandViews.
 */
package de.lorleren.android.noteeverything.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import de.lorleren.android.noteeverything.EditChecklistNote;
import de.lorleren.android.noteeverything.R;

import unnamed.CallbackHolder;
import unnamed.DragListener;
import unnamed.DropListener;
import unnamed.RemoveListener;

public class TouchInterceptor extends ListView {
	public ImageView dragView;
	public WindowManager windowManager;
	public WindowManager.LayoutParams dragLayoutParams;
	public Bitmap dragBitmap;
	/**
	 * Distance from the touched row's top to the finger; together with rawYOffset, which turns
	 * list coordinates into screen coordinates, it keeps the floating image at the same place
	 * under the finger.
	 */
	public int touchOffsetY;
	public int rawYOffset;
	public DropListener dropListener;
	/**
	 * Adapter position of the row picked up; fixed for the whole drag.
	 */
	public int dragPosition;
	/**
	 * Despite its name, the position the row would be dropped at; it changes during moves and is
	 * the destination on release.
	 */
	public int srcPosition;
	/**
	 * Height of a normal row, taken from the first child when rows are first resized during a
	 * drag; null until then.
	 */
	public Integer itemHeight;
	public int listHeight;
	public final int removeMode;
	/**
	 * Y limits between which no auto-scroll happens.
	 */
	public int scrollUpEdge;
	public int scrollDownEdge;
	public final int touchSlop;
	public final Rect tempRect = new Rect();
	/**
	 * X of the last touch seen outside a drag, -1 before any.
	 */
	public float lastTouchX = -1;

	public TouchInterceptor(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		removeMode = -1;
		itemHeight = null;
		lastTouchX = -1;
		final ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
	}

	/**
	 * At the end of a drag and drop use this function to remove alle
	 * drag- and drop-parts
	 */
	public final void removeDragImage() {
		if (dragView != null) {
			final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragView);

			// Cleared before the bitmap below is recycled so the view no longer refers to it.
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}


	/**
	 * This is called at the end of a drag, so that all of the
	 * items go back to their normal sizes, and the one that
	 * was hidden becomes visible again.
	 * 
	 * If deletion, the adapter is set again so the list
	 * picks up the changed item count.
	 * 
	 * @param deletion <code>true</code> if it is a removal
	 */
	public final void unexpandViews(final boolean deletion) {
		// Walks children by index; at the first missing index it lays the list out once, which can
		// create more children, and stops only if that index is still empty.
		for (int i = 0; ; i++) {
			View v = getChildAt(i);
			if (v == null) {
				if (deletion) {
					// HACK force update of mItemCount
					final int position = getFirstVisiblePosition();
					final int y = getChildAt(0).getTop();
					setAdapter(getAdapter());
					setSelectionFromTop(position, y);
				}
				// end hack
				layoutChildren(); // force children to be recreated where needed
				v = getChildAt(i);
				if (v == null) {
					break;
				}
			}

			ViewGroup.LayoutParams params = v.getLayoutParams();
			// Unboxes itemHeight, so at least one resize during a drag must have set it before
			// this runs.
			params.height = itemHeight;
			v.setLayoutParams(params);
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setDragListener(final DragListener droplistener) {
	}

	public void setDropListener(final DropListener droplistener) {
		dropListener = droplistener;
	}

	public void setRemoveListener(final RemoveListener droplistener) {
	}

	public float getLastTouchpoint() {
		return lastTouchX;
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent ev) {
		final boolean intercept = super.onInterceptTouchEvent(ev);
		// Dragging needs a drop listener; without one, or when the parent logic already
		// intercepts, the default result is returned.
		if (intercept || dropListener == null) {
			return intercept;
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();
				final int itemNumber = pointToPosition(x, y);
				if (itemNumber == AdapterView.INVALID_POSITION) {
					break;
				}
				// Positions count the whole adapter while children cover only the visible rows,
				// hence the subtraction.
				final ViewGroup item = (ViewGroup) getChildAt(itemNumber - getFirstVisiblePosition());
				touchOffsetY = y - item.getTop();
				rawYOffset = (int)ev.getRawY() - y;
				final View dragHandle = item.findViewById(R.id.checkedTextView);
				final int handleWidth = dragHandle.getWidth();
				// The grab zone is the check view widened by half its width on each side; e.g.
				// left 10 and right 50 (width 40) accept x from -10 to 70.
				final int left = dragHandle.getLeft() - handleWidth / 2;
				final int right = dragHandle.getRight() + handleWidth / 2;
				if (x >= left && x <= right) {
					item.setDrawingCacheEnabled(true);
					// Create a copy of the drawing cache so that it does not get recycled
					// by the framework when the list tries to clean up memory
					final Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());

					// Removes any floating image left from an earlier drag before making a new
					// one.
					removeDragImage();
					// Set up the floating drag image window
					dragLayoutParams = new WindowManager.LayoutParams();
					dragLayoutParams.gravity = Gravity.TOP;
					dragLayoutParams.x = 0;
					// Puts the image's top where the row's top is on screen.
					dragLayoutParams.y = y - touchOffsetY + rawYOffset;
					dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					// The window takes no focus and no touches, so events keep reaching the list.
					dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
					dragLayoutParams.format = PixelFormat.TRANSLUCENT;
					dragLayoutParams.windowAnimations = 0;

					final ImageView view = new ImageView(getContext());
					view.setBackgroundColor(getContext().getResources().getColor(R.color.drag_item_background));
					view.setImageBitmap(bitmap);
					dragBitmap = bitmap;

					windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(view, dragLayoutParams);
					dragView = view;
					
					// Both start at the picked row; srcPosition then follows the drop target.
					dragPosition = itemNumber;
					srcPosition = dragPosition;
					listHeight = getHeight();
					final int touchSlop = this.touchSlop;
					// Edges start at the outer thirds but are pushed past the start point by the
					// touch slop, so a drag begun near an edge does not scroll at once; e.g.
					// height 900, y 200 and slop 16 give an up edge of 184 and a down edge of 600.
					scrollUpEdge = Math.min(y - touchSlop, listHeight / 3);
					scrollDownEdge = Math.max(y + touchSlop, listHeight * 2 / 3);
					// Returns false, so the press is not taken from the list here; once dragView
					// is set, onTouchEvent carries the drag.
					return false;
				}
				// A press outside the grab zone clears any floating image and starts no drag.
				removeDragImage();
				break;
		}
		return intercept;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent ev) {
		// Outside a drag the list behaves normally and only the touch X is recorded.
		if (dropListener == null || dragView == null) {
			lastTouchX = ev.getX();
			return super.onTouchEvent(ev);
		}

		final int action = ev.getAction(); 
		switch (action) {
			case  MotionEvent.ACTION_CANCEL:
			case  MotionEvent.ACTION_UP:
				final Rect rect = tempRect;
				// The image bounds are read before removeDragImage drops the view.
				dragView.getDrawingRect(rect);
				removeDragImage();
				if (removeMode == 1 && ev.getX() > rect.right * 3 / 4) {
					unexpandViews(true);
					return true;
				}

				// from is the picked position and to the drop target; the ids and sort values of
				// both rows are read first, then the value of the row next to the target.
				if (dropListener != null && srcPosition >= 0 && srcPosition < getCount()) {
					// Move the dragged checklist item by rewriting the sort order
					final int from = dragPosition;
					int to = srcPosition;
					final EditChecklistNote note = (EditChecklistNote) ((CallbackHolder) dropListener).owner;
					final Cursor cursor = note.itemCursor;
					final int sortColumn = cursor.getColumnIndex("sort_order");
					final int idColumn = cursor.getColumnIndex("_id");
					final ContentValues values = new ContentValues();
					// Every cursor read comes before any update in each branch, so an out-of-range
					// position throws before anything is written.
					try {
						cursor.moveToPosition(from);
						final long fromId = cursor.getLong(idColumn);
						final long fromSort = cursor.getLong(sortColumn);
						cursor.moveToPosition(to);
						final long toId = cursor.getLong(idColumn);
						final long toSort = cursor.getLong(sortColumn);
						// Moving down: the picked row takes toSort and the target gets toSort-1,
						// with sort_dec asked first for 20<sort<=50 only when the row above has no
						// room; e.g. fromSort 20, toSort 50: neighbour 40 means no shift,
						// neighbour 49 means the shift runs.
						if (from < to) {
							to--;
							cursor.moveToPosition(to);
							final long neighbourSort = cursor.getLong(sortColumn);
							final long newSort = toSort - 1L;
							if (neighbourSort >= newSort) {
								values.clear();
								final ContentResolver resolver = note.getContentResolver();
								resolver.update(Uri.withAppendedPath(Uri.withAppendedPath(note.noteUri,
										"checklistitems"), "sort_dec"), values,
										"sort_order>? AND sort_order<=?",
										new String[]{String.valueOf(fromSort), String.valueOf(toSort)});
							}
							values.clear();
							values.put("sort_order", Long.valueOf(toSort));
							final ContentResolver resolver = note.getContentResolver();
							resolver.update(ContentUris.withAppendedId(Uri.withAppendedPath(note.noteUri,
									"checklistitems"), fromId), values, null, null);
							values.clear();
							values.put("sort_order", Long.valueOf(newSort));
							note.getContentResolver().update(ContentUris.withAppendedId(Uri.withAppendedPath(note.noteUri,
									"checklistitems"), toId), values, null, null);
						} else if (from > to) {
							to++;
							cursor.moveToPosition(to);
							final long neighbourSort = cursor.getLong(sortColumn);
							final long newSort = toSort + 1L;
							if (neighbourSort <= newSort) {
								values.clear();
								final ContentResolver resolver = note.getContentResolver();
								resolver.update(Uri.withAppendedPath(Uri.withAppendedPath(note.noteUri,
										"checklistitems"), "sort_inc"), values,
										"sort_order>=? AND sort_order<?",
										new String[]{String.valueOf(toSort), String.valueOf(fromSort)});
							}
							values.clear();
							values.put("sort_order", Long.valueOf(toSort));
							final ContentResolver resolver = note.getContentResolver();
							resolver.update(ContentUris.withAppendedId(Uri.withAppendedPath(note.noteUri,
									"checklistitems"), fromId), values, null, null);
							values.clear();
							values.put("sort_order", Long.valueOf(newSort));
							note.getContentResolver().update(ContentUris.withAppendedId(Uri.withAppendedPath(note.noteUri,
									"checklistitems"), toId), values, null, null);
						}
					} catch (CursorIndexOutOfBoundsException e) {
						// cursor position out of range; leave the order unchanged
					}
				}
				// Rows get back their normal height and visibility whether or not the order
				// changed.
				unexpandViews(false);
				break;

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();

				if (removeMode == 1) {
					final int width = dragView.getWidth();
					if (x > width / 2) {
						dragLayoutParams.alpha = (float) (width - x) / (width / 2);
					} else {
						dragLayoutParams.alpha = 1.0f;
					}
				}

				// The floating image follows the finger vertically only; x stays 0.
				dragLayoutParams.y = y - touchOffsetY + rawYOffset;
				windowManager.updateViewLayout(dragView, dragLayoutParams);

					int itemnum = -1;
					final int lastIndex = getChildCount() - 1;
					final int firstVisiblePosition = getFirstVisiblePosition();
					// Probes a point above the finger, offset by the touch offset so it follows
					// the image's top; children are scanned from the bottom and the first hit rect
					// containing it wins.
					int touchY = y - touchOffsetY - 32;
					for (int i = lastIndex; i >= 0; i--) {
						final Rect r = tempRect;
						getChildAt(i).getHitRect(r);
						if (r.contains(0, touchY)) {
							itemnum = firstVisiblePosition + i;
							break;
						}
					}

					if (itemnum >= 0) {
						// A hit at or above the picked row becomes the slot after it; e.g. with
						// dragPosition 3, a probe on row 2 gives target 3.
						if (itemnum <= dragPosition) {
							itemnum++;
						}
					} else if (touchY < 0) {
						itemnum = 0;
					}
					if (itemnum >= 0) {
						// Rows are resized only on a DOWN or when the target changes.
						if (action == MotionEvent.ACTION_DOWN || itemnum != srcPosition) {
							srcPosition = itemnum;
							if (itemHeight == null) {
								itemHeight = getChildAt(0).getHeight();
							}

							// Child index that gets the double-height gap, one further down when
							// the target is below the picked row, since that row still occupies a
							// child.
							int numMoved = srcPosition - firstVisiblePosition;
							if (srcPosition > dragPosition) {
								numMoved++;
							}
							final View movedItem = getChildAt(dragPosition - firstVisiblePosition);

							// Reset the positions of all items respectively
							for (int i = 0; ; ++i) {
								final View item = getChildAt(i);
								if (item == null) {
									break;
								}
								int height = itemHeight;
								int visibility = View.VISIBLE;
								if (item.equals(movedItem)) {
									// the item being dragged
									if (srcPosition == dragPosition) {
										visibility = View.INVISIBLE;
									} else {
										// Set its height to 1px so we can "drop" into it
										height = 1;
									}
								} else if (i == numMoved && srcPosition < getCount() - 1) {
									// leave enough room to drop it there
									height = itemHeight * 2;
								}

								final ViewGroup.LayoutParams params = item.getLayoutParams();
								params.height = height;
								item.setLayoutParams(params);
								item.setVisibility(visibility);
							}
						}
						// Once the finger reaches the middle third, the edges drop back to the
						// plain thirds, so the start-point offset lasts only until then.
						if (y >= listHeight / 3) {
							scrollUpEdge = listHeight / 3;
						}
						if (y <= 2 * listHeight / 3) {
							scrollDownEdge = 2 * listHeight / 3;
						}
						// Speed 4 in the near half of a zone and 16 in the far half; e.g. height
						// 900 with down edge 600: y 700 gives 4, y 800 gives 16, and y 100 with up
						// edge 300 gives -16.
						int speed = 0;
						if (y > scrollDownEdge) {
							speed = y > (scrollDownEdge + listHeight) / 2 ? 16 : 4;
						} else if (y < scrollUpEdge) {
							speed = y < scrollUpEdge / 2 ? -16 : -4;
						}
						if (speed != 0) {
							// Scrolls by re-anchoring the row at mid-height with its top moved up
							// by speed, so a positive speed moves towards later rows.
							final int ref = pointToPosition(0, listHeight / 2);
							int pos;
							if (ref == AdapterView.INVALID_POSITION) {
								//we hit a divider or an invisible view, check somewhere else
								pos = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
							} else {
								pos = ref;
							}
							final View v = getChildAt(pos - getFirstVisiblePosition());
							if (v != null) {
								final int scrollPos = v.getTop() - speed;
								setSelectionFromTop(pos, scrollPos);
							}
						}
					}
					break;
		}
		// During a drag every event is consumed, so the list does not scroll or click on its own.
		return true;
	}
}
