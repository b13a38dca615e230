/*
 * Serves a list view from a held list of rows. getCount, getItem and getItemId answer from that
 * list, and updateListView swaps in a new list and asks the view to redraw.
 */
package cn.galrevel.next3.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the context and the rows; subclasses draw each row in getView.
 *
 * @param <T> the row type
 * @param <V> the kind of list view the adapter serves
 */
public abstract class MyBaseAdapter<T, V> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	public MyBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// Unlike getCount, this does no null check, so callers pass a position below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	/** Shows the given rows. */
	public void updateListView(List<T> list) {
		// The list is held as given, not copied. notifyDataSetChanged then makes the view ask for
		// the count and rows again.
		this.list = list;
		notifyDataSetChanged();
	}
}
