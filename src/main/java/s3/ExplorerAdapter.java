/*
 * Shows a list of StructureObject entries as two row kinds: items of type 4 become measurement
 * rows and every other item becomes an object row. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the item's
 * values, attachments and counts. Taps go to the OnObjectClickListener, except on object rows with
 * no sub-objects and no measurements, which show a toast instead. updateData swaps both the list
 * and the showAttachments mode and rebinds every row.
 */
package s3;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.measure4.MeasureTypeText;
import app.util.AppUtils;
import app.util.UiUtils;

import eu.davidea.flipview.FlipView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.views.HtmlTextViewWithImages;

public class ExplorerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * One formatter is shared by every bind, and the static block below sets it to UTC. That block
	 * runs after this initializer because it comes later in the source.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
	/**
	 * When true, measurement rows show the package name and the description from a type 4
	 * attachment instead of the measure-type label and the object description.
	 */
	private boolean showAttachments;
	private final Context context;
	private OnObjectClickListener listener;
	private List<StructureObject> items;

	public ExplorerAdapter(Context context, List<StructureObject> items, boolean showAttachments, int indentId,
						   OnObjectClickListener listener) {
		this.context = context;
		this.items = items;
		this.showAttachments = showAttachments;
		this.listener = listener;
	}

	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Returns true when any measurement value of a listed type holds a nonzero longValue. For
	 * example, a value of type 6690 with longValue 3 makes the result true, while matching values
	 * that are all 0 leave it false.
	 */
	private boolean hasBurnValues(StructureObject structureObject) {
		// value types 6688-6697 that mark a burn measurement
		int[] values = new int[]{6688, 6689, 6690, 6691, 6692, 6693, 6694, 6695, 6696, 6697};
		boolean hasBurn = false;
		for (int value : values) {
			for (MeasurementValue measurementValue : structureObject.realmGet$measuresValues()) {
				if (measurementValue.realmGet$type() == value) {
					if (measurementValue.realmGet$longValue() != 0) {
						hasBurn = true;
						break;
					}
				}
			}
		}
		return hasBurn;
	}

	/**
	 * An object counts as empty only when both its sub-object count and its measurement count are
	 * zero. The same check sets the grey marker and blocks the click.
	 */
	private boolean hasNoChildren(StructureObject sub) {
		return sub.realmGet$subObjectsCount() == 0 &&
				(sub.realmGet$measurementsCount() == 0);
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows rather than failing.
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 4 maps to view type 2 (measurement row) and every other type maps to 1 (object
		// row), which matches the split in onCreateViewHolder.
		if (items.get(position).realmGet$type() != 4) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		StructureObject item = items.get(position);
		if (type == 2) {
			MeasurementViewHolder viewHolder = ((MeasurementViewHolder) holder);
			//DATE
			String measureName;
			viewHolder.date.setText(dateFormat.format(item.realmGet$measureDate()));
			// Recycled holders may still show the bolt from an earlier burn row, so it is hidden
			// first; only the measure type 5 branch can show it again.
			viewHolder.boltIcon.setVisibility(View.GONE);
			if (showAttachments) {
				// In attachment mode the date is formatted again by a fresh formatter in the
				// device's default time zone, replacing the UTC text set above.
				viewHolder.date.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(item.realmGet$measureDate()));
				viewHolder.boltIcon.setVisibility(View.GONE);
				measureName = item.packageNameCopy;
				// The first attachment of type 4 supplies the description. first(null) yields null
				// on an empty result, so the field is cleared instead.
				Attachment description = item.realmGet$measureAttachments().where().equalTo("type", 4)
						.findAll().first(null);
				if (description != null) {
					viewHolder.description.setText(description.realmGet$data());
				} else {
					viewHolder.description.setText("");
				}
			} else {
				//MEASURE NAME
				viewHolder.description.setText(item.realmGet$description());
				if (item.realmGet$measureType() == 1) {
					// For measure types 1, 3 and 5, the label comes from the longValue of this
					// object's value of type 192, passed to a type-specific helper. Type 4 reads
					// that value from its first sub-object, and any other type uses the generic
					// measure-type label.
					MeasurementValue measureValue = item.realmGet$measuresValues().where().equalTo("type", 192).findFirst();
					measureName = MeasureTypeText.getWireLabel(context, (int) measureValue.realmGet$longValue());
				} else if (item.realmGet$measureType() == 3) {
					MeasurementValue measureValue = item.realmGet$measuresValues().where().equalTo("type", 192).findFirst();
					measureName = MeasureTypeText.getDdWireLabel(context, (int) measureValue.realmGet$longValue());
				} else if (item.realmGet$measureType() == 5) {
					MeasurementValue measureValue = item.realmGet$measuresValues().where().equalTo("type", 192).findFirst();
					measureName = MeasureTypeText.getBurnWireLabel(context, (int) measureValue.realmGet$longValue());
					if (hasBurnValues(item)) {
						viewHolder.boltIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.boltIcon.setVisibility(View.GONE);
					}
				} else if (item.realmGet$measureType() == 4) {
					MeasurementValue measureValue = item.realmGet$subObjects().first().realmGet$measuresValues().where().equalTo("type", 192).findFirst();
					measureName = MeasureTypeText.getSvWireLabel(context, (int) measureValue.realmGet$longValue());
				} else {
					measureName = MeasureTypeText.getMeasureTypeLabel(context, item.realmGet$measureType());
				}
			}
			// The label is parsed as HTML, so markup in the helper output or the package name is
			// rendered rather than shown literally.
			viewHolder.measurementName.setText(Html.fromHtml(measureName));
			//ICONS
			if (item.realmGet$measureAttachments().where().equalTo("type", 3).count() != 0) {
				// Attachment type 3 toggles the photo icon, type 2 the GPS icon and type 1 the
				// voice icon. Each icon is set explicitly to visible or gone because holders are
				// recycled.
				viewHolder.photoIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.photoIcon.setVisibility(View.GONE);
			}
			if (item.realmGet$measureAttachments().where().equalTo("type", 2).count() != 0) {
				viewHolder.gpsIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.gpsIcon.setVisibility(View.GONE);
			}
			if (item.realmGet$measureAttachments().where().equalTo("type", 1).count() != 0) {
				viewHolder.voiceIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.voiceIcon.setVisibility(View.GONE);
			}

			viewHolder.itemView.setOnClickListener(view -> {
				onObjectClick(item, view);
			});
		} else if (type == 1) {
			ObjectViewHolder viewHolder = (ObjectViewHolder) holder;
			viewHolder.name.setText(item.realmGet$description());
			// The marker shows the upper-cased first letter. An empty description gets a marker
			// without a letter, since substring(0, 1) would throw on it.
			if (!TextUtils.isEmpty(item.realmGet$description())) {
				Bitmap bitmap = UiUtils.createTextBitmap(item.realmGet$description().substring(0, 1).toUpperCase());
				viewHolder.markerLayout.setFrontImageBitmap(bitmap);
			} else {
				viewHolder.markerLayout.setFrontImageBitmap(UiUtils.createTextBitmap(""));
			}
			// Empty objects get a grey marker and all others get a cobalt one, using the same test
			// that decides the click behaviour.
			if (hasNoChildren(item)) {
				viewHolder.markerLayout.setChildBackgroundColor(0, ResourcesCompat.getColor(context.getResources(), R.color.cool_grey_2, null));
			} else {
				viewHolder.markerLayout.setChildBackgroundColor(0, ResourcesCompat.getColor(context.getResources(), R.color.cobalt, null));
			}
			// Only objects of type 1 show a sub-object count; other types hide the field so a
			// recycled row keeps no stale count.
			if (item.realmGet$type() == 1) {
				viewHolder.objectsCountText.setVisibility(View.VISIBLE);
				viewHolder.objectsCountText
						.setText(AppUtils.formatObjectCount(context, item.realmGet$subObjectsCount()));
			} else {
				viewHolder.objectsCountText.setVisibility(View.GONE);
			}
			viewHolder.measuresCountText
					.setText(AppUtils.formatMeasureCount(context, item.realmGet$measurementsCount()));

			// Object rows go through onSubObjectClick, which filters out empty objects, while
			// measurement rows reach the listener directly.
			viewHolder.itemView.setOnClickListener(view -> {
				onSubObjectClick(item, view);
			});
		}
	}

	private void onObjectClick(StructureObject item, View view) {
		listener.onObjectClick(item);
	}

	/**
	 * An empty object is not opened; a short toast reports that there are no measurements.
	 */
	private void onSubObjectClick(StructureObject item, View view) {
		if (!hasNoChildren(item)) {
			listener.onObjectClick(item);
		} else {
			Toast.makeText(context, R.string.no_measurements, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The list and the mode are replaced together and every row is rebound, since either change
	 * can alter any row's content.
	 */
	public void updateData(List<StructureObject> objects, boolean isAttachment) {
		items = objects;
		showAttachments = isAttachment;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		//CREATE SUBOBJECT TYPE
		if (viewType != 2) {
			// Any view type other than 2 gets the object layout, mirroring getItemViewType.
			View v = LayoutInflater.from(context).inflate(R.layout.partial_item_explorer_client_object_subobject, null);
			return new ObjectViewHolder(v);
		} else {
			//CREATE MEASUREMENT ITEM TYPE (STRUCTURE LIST OBJECT)
			View v = LayoutInflater.from(context).inflate(R.layout.partial_item_explorer_measure_item, null);
			return new MeasurementViewHolder(v);
		}
	}

	/**
	 * Receives taps on measurement rows and on object rows that have sub-objects or measurements.
	 */
	public interface OnObjectClickListener {
		void onObjectClick(StructureObject item);
	}

	/**
	 * Looks up the object row's views once per inflated row, so binding does not search the layout
	 * again.
	 */
	private class ObjectViewHolder extends RecyclerView.ViewHolder {
		FlipView markerLayout;
		TextView name;
		TextView measuresCountText;
		TextView objectsCountText;

		ObjectViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.item_object_name);
			measuresCountText = itemView.findViewById(R.id.item_measures_number);
			objectsCountText = itemView.findViewById(R.id.item_objects_number);
			markerLayout = itemView.findViewById(R.id.item_marker_layout);
		}
	}

	/**
	 * Holds the measurement row's label, texts and the four status icons that binding toggles.
	 */
	private class MeasurementViewHolder extends RecyclerView.ViewHolder {
		HtmlTextViewWithImages measurementName;
		TextView description;
		TextView date;
		ImageView voiceIcon;
		ImageView gpsIcon;
		ImageView photoIcon;
		ImageView boltIcon;

		MeasurementViewHolder(View itemView) {
			super(itemView);
			measurementName = itemView.findViewById(R.id.measurement_name);
			description = itemView.findViewById(R.id.item_measure_description);
			date = itemView.findViewById(R.id.measurement_date);
			voiceIcon = itemView.findViewById(R.id.attachment_voice);
			gpsIcon = itemView.findViewById(R.id.attachment_gps);
			photoIcon = itemView.findViewById(R.id.attachment_photo);
			boltIcon = itemView.findViewById(R.id.bolt);
		}
	}
}
