/*
 * Abstract contract for a filter panel that binds its views, decides which StructureObject passes
 * and tells a listener when settings are applied.
 */
package app.filter;

import pl.zalravik.db.models.StructureObject;

public abstract class FilterCriteria {
    public interface ApplyListener {
        void onApply();
    }

    public abstract void bindViews();

    public abstract void setListener(ApplyListener listener);

    public abstract boolean matches(StructureObject structureObject);

    public abstract int getFilterCount();

    public abstract void reset();
}
