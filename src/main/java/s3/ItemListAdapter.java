/*
 * A thin FlexibleAdapter over abstract flexible items, built from the given items and listeners
 * with the third flag set true.
 */
package s3;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

public class ItemListAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
	public ItemListAdapter(List<AbstractFlexibleItem> items, Object listeners) {
		super(items, listeners, true);
	}
}
