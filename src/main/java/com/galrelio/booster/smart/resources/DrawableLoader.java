/*
 * Looks up drawable resource ids by name through one shared builder. forContext stores the
 * context's resources and package name, named or namedAll resolves ids with getIdentifier, and
 * into or intoAll passes them to a callback. Each lookup clears the resources, so forContext must
 * be called again before every lookup. Delivered results are reset, so each result is handed out
 * once.
 */
package com.galrelio.booster.smart.resources;

import android.content.Context;
import android.content.res.Resources;

/**
 * Provides a single builder-style entry point for looking up drawable
 * resource ids by name.
 */
public class DrawableLoader 
{
    private static String packageName;

    /**
     * A single instance is reused by every caller, so its state is shared between them.
     */
    private static DrawableBuilder sharedBuilder = new DrawableBuilder();


    /**
     * Returns the shared builder bound to the provided context's resources
     * and package name.
     */

    public static DrawableBuilder forContext(Context context) 
    {
        sharedBuilder.resources = context.getResources();
        packageName = context.getPackageName();
        return sharedBuilder;
    }


    public static final class DrawableBuilder 
    {
        private Resources resources;
        private int resId = 0;
        private int[] resIds = null;

        public DrawableBuilder() 
        {
            resId = 0;
            resIds = null;
        }

        public DrawableBuilder named(String resourceName) 
        {
            // getIdentifier returns 0 for an unknown name, which into then treats as having no
            // result.
            resId = resources.getIdentifier(resourceName, "drawable", packageName);
            resources = null;
            return this;
        }

        public DrawableBuilder namedAll(String... resourceNames) 
        {
            resIds = new int[resourceNames.length];
            for (int i = 0; i < resIds.length; i++) {
                // An unknown name leaves 0 in its slot, but the array is still delivered.
                resIds[i] = resources.getIdentifier(resourceNames[i], "drawable", packageName);
            }
            resources = null;
            return this;
        }

        public void intoAll(IdsCallback callback) 
        {
            if (resIds != null) 
            {
                callback.onIdsReady(resIds);
                resIds = null;
            }
        }


        public void into(IdCallback callback) 
        {
            if (resId != 0) 
            {
                callback.onIdReady(resId);
                // Resetting to 0 means a second into call without a new lookup does nothing.
                resId = 0;
            }
        }


        public boolean hasId() 
        {
            return resId != 0;
        }

        public int getResId() 
        {
            return resId;
        }

    }

    public interface IdsCallback 
    {
        void onIdsReady(int[] resIds);
    }

    public interface IdCallback 
    {
        void onIdReady(int resId);
    }
}
