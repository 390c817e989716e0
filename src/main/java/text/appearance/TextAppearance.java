/*
 * Reads a text appearance style into final fields and applies it to a TextPaint: font, colour,
 * shadow, size and faked style bits. The font is resolved lazily and cached in cachedTypeface, and
 * fontLoaded marks that no further load is needed. applyFont chooses between getFont, a
 * synchronous load, and loadFont, which first installs a fallback from ensureTypeface and then
 * replaces it through a ResourcesCompat callback. updateDrawState is the full entry point and
 * applies the font before colours and shadow.
 */
package text.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import res.Styleable;

public class TextAppearance {
   private Typeface cachedTypeface;
   private boolean fontLoaded = false;
   private final int fontFamilyResId;
   public final String fontFamily;
   public final ColorStateList shadowColor;
   public final float shadowDx;
   public final float shadowDy;
   public final float shadowRadius;
   public final ColorStateList textColor;
   public final float textSize;
   public final int textStyle;
   public final int typefaceStyle;

   public TextAppearance(Context context, int styleResId) {
      TypedArray attributes = context.obtainStyledAttributes(styleResId, Styleable.TextAppearance);
      this.textSize = attributes.getDimension(Styleable.TextAppearance_android_textSize, 0.0F);
      this.textColor = AttributeUtils.getColorStateList(context, attributes, Styleable.TextAppearance_android_textColor);
      AttributeUtils.getColorStateList(context, attributes, Styleable.TextAppearance_android_textColorHint);
      AttributeUtils.getColorStateList(context, attributes, Styleable.TextAppearance_android_textColorLink);
      this.textStyle = attributes.getInt(Styleable.TextAppearance_android_textStyle, 0);
      // Default 1 maps to sans serif, but ensureTypeface uses this value only when no family
      // typeface was created.
      this.typefaceStyle = attributes.getInt(Styleable.TextAppearance_android_typeface, 1);
      // The font family is read from TextAppearance_fontFamily when present, and otherwise from
      // the android_fontFamily index.
      int fontFamilyIndex = AttributeUtils.selectAttr(attributes, Styleable.TextAppearance_fontFamily, Styleable.TextAppearance_android_fontFamily);
      this.fontFamilyResId = attributes.getResourceId(fontFamilyIndex, 0);
      this.fontFamily = attributes.getString(fontFamilyIndex);
      attributes.getBoolean(Styleable.TextAppearance_textAllCaps, false);
      this.shadowColor = AttributeUtils.getColorStateList(context, attributes, Styleable.TextAppearance_android_shadowColor);
      this.shadowDx = attributes.getFloat(Styleable.TextAppearance_android_shadowDx, 0.0F);
      this.shadowDy = attributes.getFloat(Styleable.TextAppearance_android_shadowDy, 0.0F);
      this.shadowRadius = attributes.getFloat(Styleable.TextAppearance_android_shadowRadius, 0.0F);
      // Recycling must come after the last read, because the array cannot be used afterwards.
      attributes.recycle();
   }

   private void ensureTypeface() {
      // A named family takes first place; the typefaceStyle constants apply only when that step
      // leaves no typeface.
      if(this.cachedTypeface == null && this.fontFamily != null) {
         this.cachedTypeface = Typeface.create(this.fontFamily, this.textStyle);
      }

      // Worked case: typefaceStyle 3 with no family gives MONOSPACE, which is then restyled with
      // textStyle.
      if(this.cachedTypeface == null) {
         switch(this.typefaceStyle) {
         case 1:
            this.cachedTypeface = Typeface.SANS_SERIF;
            break;
         case 2:
            this.cachedTypeface = Typeface.SERIF;
            break;
         case 3:
            this.cachedTypeface = Typeface.MONOSPACE;
            break;
         default:
            this.cachedTypeface = Typeface.DEFAULT;
         }

         if(this.cachedTypeface != null) {
            this.cachedTypeface = Typeface.create(this.cachedTypeface, this.textStyle);
         }
      }

   }

   public Typeface getFont(Context context) {
      // Once fontLoaded is set, later calls return the cache without touching resources again.
      if(this.fontLoaded) {
         return this.cachedTypeface;
      } else {
         // A restricted context skips resource loading and goes straight to the fallback.
         if(!context.isRestricted()) {
            try {
               this.cachedTypeface = ResourcesCompat.getFont(context, this.fontFamilyResId);
               if(this.cachedTypeface != null) {
                  this.cachedTypeface = Typeface.create(this.cachedTypeface, this.textStyle);
               }
            } catch (UnsupportedOperationException e) {
               ;
            } catch (Resources.NotFoundException e) {
               ;
            } catch (Exception e) {
               StringBuilder message = new StringBuilder();
               message.append("Error loading font ");
               message.append(this.fontFamily);
               Log.d("TextAppearance", message.toString(), e);
            }
         }

         // This fills in a fallback whenever the resource load was skipped, threw or returned no
         // typeface.
         this.ensureTypeface();
         this.fontLoaded = true;
         return this.cachedTypeface;
      }
   }

   public void loadFont(Context context, final TextPaint paint, final ResourcesCompat.FontCallback callback) {
      // Already loaded, so the cached typeface is applied at once and the callback is not invoked.
      if(this.fontLoaded) {
         this.applyTypeface(paint, this.cachedTypeface);
      } else {
         // The fallback is computed before the asynchronous request, so callers have a typeface to
         // apply in the meantime.
         this.ensureTypeface();
         if(context.isRestricted()) {
            this.fontLoaded = true;
            this.applyTypeface(paint, this.cachedTypeface);
         } else {
            try {
               // The null handler makes ResourcesCompat deliver the callback on the main thread.
               ResourcesCompat.getFont(context, this.fontFamilyResId, new ResourcesCompat.FontCallback() {
                  @Override
                  public void onFontRetrievalFailed(int reason) {
                     TextAppearance.this.ensureTypeface();
                     TextAppearance.this.fontLoaded = true;
                     callback.onFontRetrievalFailed(reason);
                  }

                  @Override
                  public void onFontRetrieved(Typeface typeface) {
                     // The cache gets the restyled typeface, while the paint gets the retrieved
                     // one, and applyTypeface then fakes any missing style bits.
                     TextAppearance.this.cachedTypeface = Typeface.create(typeface, TextAppearance.this.textStyle);
                     TextAppearance.this.applyTypeface(paint, typeface);
                     TextAppearance.this.fontLoaded = true;
                     callback.onFontRetrieved(typeface);
                  }
               }, null);
            } catch (UnsupportedOperationException e) {
               // On these exceptions fontLoaded stays false, so applyFont applies the fallback
               // typeface instead.
               ;
            } catch (Resources.NotFoundException e) {
               ;
            } catch (Exception e) {
               StringBuilder message = new StringBuilder();
               message.append("Error loading font ");
               message.append(this.fontFamily);
               Log.d("TextAppearance", message.toString(), e);
            }
         }
      }

   }

   public void updateDrawState(Context context, TextPaint paint, ResourcesCompat.FontCallback callback) {
      this.applyFont(context, paint, callback);
      ColorStateList colors = this.textColor;
      // The colour follows the paint's drawable state. It falls back to the list's default colour,
      // or to black when no text colour was set.
      paint.setColor(colors != null ? colors.getColorForState(paint.drawableState, colors.getDefaultColor()) : Color.BLACK);
      int shadow;
      colors = this.shadowColor;
      if(colors != null) {
         shadow = colors.getColorForState(paint.drawableState, colors.getDefaultColor());
      } else {
         // Without a shadow colour, the layer gets colour 0 with the configured radius and
         // offsets.
         shadow = 0;
      }

      paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadow);
   }

   public void applyFont(Context context, TextPaint paint, ResourcesCompat.FontCallback callback) {
      if(FontApiFlags.isAvailable()) {
         this.applyTypeface(paint, this.getFont(context));
      } else {
         this.loadFont(context, paint, callback);
         // If the callback has not fired yet, the fallback is applied now, and the paint shows it
         // until the retrieved font arrives.
         if(!this.fontLoaded) {
            this.applyTypeface(paint, this.cachedTypeface);
         }
      }

   }

   public void applyTypeface(TextPaint paint, Typeface typeface) {
      paint.setTypeface(typeface);
      // Style bits requested but not provided by the typeface itself are faked.
      int missingStyle = ~typeface.getStyle() & this.textStyle;
      // Example: textStyle 3 (bold italic) on a typeface whose style is 1 leaves missingStyle 2.
      // Bold is therefore not faked, and the text is skewed by -0.25.
      paint.setFakeBoldText((missingStyle & Typeface.BOLD) != 0);
      paint.setTextSkewX((missingStyle & Typeface.ITALIC) != 0 ? -0.25F : 0.0F);
      paint.setTextSize(this.textSize);
   }
}
