/*
 * Builds one FlexibleAdapter row for a stored meter package. It shows the package name and, only
 * when non-empty, the ready-made comment and elapsed-time strings. Two items are equal when their
 * packages share an id. The search filter matches the name without regard to case, and selection
 * state comes from the adapter on every bind.
 */
package app.items;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.micmobile.R;

/**
 * One row of the package list: name, comment and the elapsed time of a chart-type package. The
 * search filter matches the name.
 */
public class PackageItem extends AbstractFlexibleItem<PackageItem.ViewHolder>
        implements IFilterable<String> {
    private final MeterPackage meterPackage;
    private final String comment;
    private final String elapsed;

    /**
     * The activity is neither stored nor read, and comment and elapsed arrive already formatted.
     */
    public PackageItem(Activity activity, MeterPackage meterPackage, String comment, String elapsed) {
        this.meterPackage = meterPackage;
        this.comment = comment;
        this.elapsed = elapsed;
    }

    public MeterPackage getMeterPackage() {
        return meterPackage;
    }

    /**
     * Identity is the package id, so two items for the same package but with different text are
     * equal. hashCode uses the same id to keep the two consistent, and both need a non-null id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PackageItem
                && ((PackageItem) o).meterPackage.realmGet$id().equals(meterPackage.realmGet$id());
    }

    @Override
    public int hashCode() {
        return meterPackage.realmGet$id().hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.partial_item_package;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position,
                               List<Object> payloads) {
        holder.name.setText(meterPackage.realmGet$name());
        holder.comment.setText(comment);
        holder.comment.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
        holder.elapsed.setText(elapsed);
        holder.elapsed.setVisibility(TextUtils.isEmpty(elapsed) ? View.GONE : View.VISIBLE);
        // Activation mirrors the adapter's selection and is set again on each bind because holders
        // are recycled.
        holder.itemView.setActivated(adapter.isSelected(position));
    }

    /**
     * Both sides are lowercased in the default locale. For example, "abc" matches "Test ABC", and
     * an empty constraint matches every named package. A package with a null name never matches.
     */
    @Override
    public boolean filter(String constraint) {
        String name = meterPackage.realmGet$name();
        return name != null && name.toLowerCase(Locale.getDefault())
                .contains(constraint.toLowerCase(Locale.getDefault()));
    }

    public static class ViewHolder extends FlexibleViewHolder {
        final TextView name;
        final TextView comment;
        final TextView elapsed;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            name = view.findViewById(R.id.package_item_name);
            comment = view.findViewById(R.id.package_item_comment);
            elapsed = view.findViewById(R.id.package_item_elapsed_time);
        }
    }
}
