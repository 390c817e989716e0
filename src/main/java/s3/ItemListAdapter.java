package s3;

import java.util.List;

/**
 * Only fixes the parent's third constructor argument to true.
 */
public class ItemListAdapter extends c2.b_2<f2.a_2> {
	public ItemListAdapter(List<f2.a_2> items, Object listeners) {
		super(items, listeners, true);
	}
}
