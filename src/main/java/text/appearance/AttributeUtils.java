/*
 * Reads styled attributes, preferring resource lookups through CompatResources and falling back to
 * the TypedArray's own value. The colour and drawable readers follow one pattern: when the
 * attribute holds a nonzero resource id and the compat lookup gives a result, that result wins.
 * Otherwise the TypedArray reads the value directly. selectAttr picks between two attribute
 * indices, and getTextAppearance builds a TextAppearance from a referenced style.
 */
package text.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import compat.CompatResources;

public class AttributeUtils {
   public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
      if(attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if(resourceId != 0) {
            ColorStateList colors = CompatResources.getColorStateList(context, resourceId);
            if(colors != null) {
               return colors;
            }
         }
      }

      return attributes.getColorStateList(index);
   }

   public static Drawable getDrawable(Context context, TypedArray attributes, int index) {
      if(attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if(resourceId != 0) {
            Drawable drawable = CompatResources.getDrawable(context, resourceId);
            if(drawable != null) {
               return drawable;
            }
         }
      }

      return attributes.getDrawable(index);
   }

   static int selectAttr(TypedArray attributes, int preferredIndex, int fallbackIndex) {
      if(attributes.hasValue(preferredIndex)) {
         // When both attributes are present the preferred index wins; when only the fallback is
         // present, or neither is, the fallback index is returned unchanged.
         fallbackIndex = preferredIndex;
      }

      return fallbackIndex;
   }

   public static TextAppearance getTextAppearance(Context context, TypedArray attributes, int index) {
      // Stays null when the attribute is missing or is not a resource reference.
      TextAppearance appearance = null;
      if(attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if(resourceId != 0) {
            appearance = new TextAppearance(context, resourceId);
         }
      }

      return appearance;
   }
}
