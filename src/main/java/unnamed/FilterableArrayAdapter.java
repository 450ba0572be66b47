/*
 * List adapter whose rows come from a subclass's createViewFromResource and whose built-in filter
 * narrows the shown items by a text prefix. The first filtering run copies the current items into
 * backupItems, and every later run works from that copy, so filters can widen again after
 * narrowing. publishResults swaps the filtered list into items, which getCount, getItem and the
 * views then read.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableArrayAdapter<B extends Object> extends BaseAdapter implements Filterable
{
	private ItemFilter filter;
	private int dropDownResourceId;
	private int resourceId;
	/**
	 * Null until the first filtering run; after that it holds the full, unfiltered list.
	 */
	protected ArrayList<B> backupItems;
	protected int textViewId;
	protected LayoutInflater inflater;
	/**
	 * Guards the creation and copying of backupItems in the filter.
	 */
	protected final Object lock = new Object();
	protected List<B> items;



	public FilterableArrayAdapter(Context context, int resourceId, int textViewId, List<B> items)
	{
		this.textViewId = 0;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows and drop-down rows both use the same layout, since both fields get resourceId.
		dropDownResourceId = resourceId;
		this.resourceId = resourceId;
		this.items = items;
		this.textViewId = textViewId;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public B getItem(int index)
	{
		return items.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		// Ids are positions, so an item's id changes when filtering drops the items before it.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup vgroup)
	{
		return createViewFromResource(index, view, vgroup, resourceId);
	}

	@Override
	public View getDropDownView(int index, View view, ViewGroup vgroup)
	{
		return createViewFromResource(index, view, vgroup, dropDownResourceId);
	}

	protected abstract View createViewFromResource(int position, View convertView, ViewGroup parent,
			int resource);


	@Override
	public Filter getFilter()
	{
		// One filter is made lazily and reused for every later call.
		if (filter == null)
		{
			filter = new ItemFilter();
		}
		return filter;
	}


	final class ItemFilter extends Filter
	{
		private FilterableArrayAdapter adapter;


		private ItemFilter()
		{
			super();
			adapter = FilterableArrayAdapter.this;
		}

		@Override
		protected final Filter.FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults filterResults = new FilterResults();
			// The copy must be taken before publishResults first replaces items, or the full list
			// would be lost.
			if (adapter.backupItems == null)
			{
				synchronized (adapter.lock)
				{
					adapter.backupItems = new ArrayList<B>(adapter.items);
				}
			}
			
			// An empty or null constraint restores a fresh copy of the full list.
			if (constraint == null || constraint.length() == 0)
			{
				synchronized (adapter.lock)
				{
					ArrayList<B> list = new ArrayList<B>(adapter.backupItems);
					filterResults.values = list;
					filterResults.count = list.size();
				}
			}
			else
			{
				// Matching is case-insensitive by lowercasing both sides with toLowerCase.
				String prefixString = constraint.toString().toLowerCase();

				final ArrayList<B> backupValues = adapter.backupItems;
				final int count = backupValues.size();

				final ArrayList<B> newValues = new ArrayList<B>(count);

				for (int i = 0; i < count; i++)
				{
					final B value = backupValues.get(i);
					final String valueText = value.toString().toLowerCase();

					// Example: "ro" does not prefix "living room", but its word "room" does, so
					// that item is kept.
					if (!valueText.startsWith(prefixString))
					{
						String[] words = valueText.split(" ");
						final int wordCount = words.length;

						for (int k = 0; k < wordCount; k++)
						{
							if (!words[k].startsWith(prefixString))
							{
								continue;
							}
							newValues.add(value);
							// Stops after the first matching word so an item is added only once.
							break;

						}

					}
					else
					{
						newValues.add(value);
					}
				}

				filterResults.values = newValues;
				filterResults.count = newValues.size();
			}

			return filterResults;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected final void publishResults(CharSequence constraint, Filter.FilterResults results)
		{
			// An empty result invalidates the adapter instead of reporting a change.
			adapter.items = (List<B>) results.values;
			if (results.count > 0)
			{
				adapter.notifyDataSetChanged();
			}
			else
			{
				adapter.notifyDataSetInvalidated();
			}
		}
	}

}
