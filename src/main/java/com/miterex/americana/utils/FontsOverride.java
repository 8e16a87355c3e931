package com.miterex.americana.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces one of Typeface's static typefaces (e.g. MONOSPACE) with a font from the assets, so every
 * view that uses that typeface shows the app font.
 */
public final class FontsOverride {

    private static final String TAG = "FontsOverride";

    private FontsOverride() {
    }

    /**
     * Loads fontAssetName from the assets and puts it in the static Typeface field named
     * staticTypefaceFieldName. The matching system font family ("monospace" for MONOSPACE) is
     * replaced too, so XML typeface/fontFamily attributes follow. Errors are logged, never thrown.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            replaceFont(staticTypefaceFieldName, regular);
        } catch (Exception e) {
            // Missing asset or a platform that refuses the reflection: keep the system font.
            Log.e(TAG, "cannot set " + staticTypefaceFieldName + " to " + fontAssetName, e);
        }
    }

    private static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) throws Exception {
        Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
        setStaticField(staticField, newTypeface);

        try {
            replaceSystemFontMapEntry(staticTypefaceFieldName, newTypeface);
        } catch (Exception e) {
            // The static field is already replaced; the family map is a hidden field and optional.
            Log.w(TAG, "system font map not updated", e);
        }
    }

    /**
     * Typeface.create(family, style), used for XML font families, looks the family up in the
     * hidden map sSystemFontMap; MONOSPACE is "monospace", SANS_SERIF "sans-serif".
     */
    @SuppressWarnings("unchecked")
    private static void replaceSystemFontMapEntry(String staticTypefaceFieldName, Typeface newTypeface) throws Exception {
        String family = staticTypefaceFieldName.toLowerCase(Locale.US).replace('_', '-');
        Field mapField = Typeface.class.getDeclaredField("sSystemFontMap");
        mapField.setAccessible(true);
        Map<String, Typeface> fontMap = (Map<String, Typeface>) mapField.get(null);
        if (fontMap == null || !fontMap.containsKey(family)) {
            return;
        }
        try {
            fontMap.put(family, newTypeface);
        } catch (UnsupportedOperationException e) {
            // Older platforms keep an unmodifiable map: swap in a modified copy.
            Map<String, Typeface> copy = new HashMap<>(fontMap);
            copy.put(family, newTypeface);
            setStaticField(mapField, copy);
        }
    }

    /**
     * Android allows setting a static final field once it is accessible. A desktop JVM (unit tests)
     * refuses; there the value is written through sun.misc.Unsafe when that is available.
     */
    private static void setStaticField(Field field, Object value) throws Exception {
        field.setAccessible(true);
        try {
            field.set(null, value);
        } catch (IllegalAccessException e) {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Method staticFieldBase = unsafeClass.getMethod("staticFieldBase", Field.class);
            Method staticFieldOffset = unsafeClass.getMethod("staticFieldOffset", Field.class);
            Method putObjectVolatile = unsafeClass.getMethod("putObjectVolatile", Object.class, long.class, Object.class);
            Object base = staticFieldBase.invoke(unsafe, field);
            long offset = (Long) staticFieldOffset.invoke(unsafe, field);
            putObjectVolatile.invoke(unsafe, base, offset, value);
        }
    }
}
