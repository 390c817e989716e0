/*
 * Turns a structure object into a row of text crumbs. buildPath walks up from the given leaf
 * through package or parent links, collects the objects root-first and adds one TextView per
 * object to the container. Every crumb but the last is clickable and routes through
 * openStructureObject, which acts according to the hosting activity. A delayed post then scrolls
 * the horizontal scroll view to its right end.
 */
package app.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.CustomerExplorerActivity;
import pl.zalravik.micmobile.activities.LastMeasurementsActivity;

/**
 * Builds the clickable breadcrumb path of structure objects shown in the customer explorer.
 * The path ends below the first customer object (type 4); an object of type 1 continues
 * through a StructureObject generated from its first MeterPackage.
 */
public class BreadcrumbBuilder {

    /**
     * The generated object takes the package's name as its description and the package id as its
     * id, parent id and package id. Type 0 keeps buildPath from entering the type 1 branch again
     * for it.
     */
    public static StructureObject fromMeterPackage(MeterPackage pkg) {
        StructureObject so = new StructureObject();
        so.realmSet$description(pkg.realmGet$name());
        so.realmSet$id(pkg.realmGet$id());
        so.realmSet$parentId(pkg.realmGet$id());
        so.realmSet$packageId(pkg.realmGet$id());
        so.realmSet$type(0);
        return so;
    }

    private static void onCrumbClicked(final Activity context, final StructureObject structureObject, View view) {
        openStructureObject(context, structureObject);
    }

    private static void addCrumb(Activity context, LinearLayout dest, final StructureObject structureObject, boolean isActive, boolean disableTransition) {
        String desc = structureObject.realmGet$description();
        if (TextUtils.isEmpty(desc))
            desc = context.getString(R.string.untitled);

        // Every crumb after the first gets a separator prefix, so the first crumb never has one.
        if (dest.getChildCount() > 0) {
            desc = " › " + desc;
        }

        final SpannableString ss = new SpannableString(desc);
        if (!isActive) {
            ss.setSpan(new TextAppearanceSpan(context, R.style.AppTheme_PathText), 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            if (dest.getChildCount() == 0) {
                ss.setSpan(new TextAppearanceSpan(context, R.style.AppTheme_PathText_Active), 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // The first two characters, the leading space and the arrow, keep the plain style
                // so only the name is highlighted. For example, " › Hall" is plain over 0–2 and
                // active over 2–7.
                ss.setSpan(new TextAppearanceSpan(context, R.style.AppTheme_PathText), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(context, R.style.AppTheme_PathText_Active), 2, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Only the active crumb, which buildPath adds last, gets a layout transition;
        // disableTransition turns it off for that crumb too.
        if (isActive && !disableTransition) {
            dest.setLayoutTransition(new LayoutTransition());
        } else {
            dest.setLayoutTransition(null);
        }

        final TextView textView = new TextView(context);
        final int p = UiUtils.dpToPx(context, 5);
        textView.setPadding(0, p, 0, p);
        textView.setText(ss);

        dest.addView(textView);

        // The active crumb gets no listener, so tapping the current location does nothing.
        if (!isActive) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCrumbClicked(context, structureObject, v);
                }
            });
        }
    }

    private static void scrollToEnd(final HorizontalScrollView scrollView) {
        try {
            scrollView.fullScroll(View.FOCUS_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From the last-measurements screen, the explorer is launched on top. Inside the explorer, the
     * object is opened in place. From any other activity, the explorer is launched and the current
     * activity finishes.
     */
    public static void openStructureObject(Activity activity, StructureObject structureObject) {
        if (activity instanceof LastMeasurementsActivity) {
            CustomerExplorerActivity.launch(activity, structureObject.realmGet$id());
        } else if (activity instanceof CustomerExplorerActivity) {
            ((CustomerExplorerActivity) activity).openObject(structureObject, true);
        } else {
            CustomerExplorerActivity.launch(activity, structureObject.realmGet$id());
            activity.finish();
        }
    }

    private static void clearCrumbs(LinearLayout container) {
        container.removeAllViews();
    }

    /**
     * The activity's layout must contain customer_explorer_scroll. The scroll is posted 750 ms
     * later so it runs after the crumbs just added have been laid out.
     */
    private static void scheduleScrollToEnd(final Activity context) {
        final HorizontalScrollView scrollView = (HorizontalScrollView) context.findViewById(R.id.customer_explorer_scroll);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToEnd(scrollView);
            }
        }, 750);
    }

    /**
     * Method which builds breadcrumbs.
     *
     * @param context       Activity showing the breadcrumbs.
     * @param container     Layout container in which breadcrumbs will be displayed.
     * @param leaf          Last StructureObject which is expanded to created breadcrumbs path.
     * @param suppressScene Disables the layout transition when the active crumb is added.
     */
    public static void buildPath(Activity context, LinearLayout container, StructureObject leaf, boolean suppressScene) {
        // A null leaf leaves the existing crumbs untouched.
        if (leaf == null)
            return;

        clearCrumbs(container);

        final List<StructureObject> result = new ArrayList<>();
        StructureObject object = leaf;
        // The leaf is always added, even if it has type 4, because the check follows the first
        // pass. A later type-4 object ends the walk and is not added. For example, leaf C with
        // parent B, whose parent A has type 4, gives [B, C].
        do {
            // Inserting at index 0 keeps the list ordered from the top of the path down to the
            // leaf.
            result.add(0, object);

            // Go up.
            if (object.realmGet$type() == 1) {
                // Wrap into a StructureObject generated from the first package.
                object = fromMeterPackage(object.realmGet$packages().first());
            } else if (object.realmGet$parents() != null) {
                // Continue with the first parent, if any.
                object = object.realmGet$parents().first(null);
            } else {
                // Finish reading breadcrumbs unconditionally.
                object = null;
            }
        } while (object != null && object.realmGet$type() != 4);

        // Counting from 1 makes the crumb where i equals the list size, the leaf, the active one.
        int i = 1;
        for (StructureObject obj : result) {
            addCrumb(context, container, obj, i == result.size(), suppressScene);
            i++;
        }

        scheduleScrollToEnd(context);
    }

}
