/*
 * Resolves resource ids by name and type within the context's own package, using
 * Resources.getIdentifier. Each lookup returns 0 when no such resource exists. getString maps that
 * case to an empty string rather than asking the context for id 0, which would throw.
 */
package com.selvora.common;

import android.content.Context;

/** 按名称查找应用包中的资源 */
public class ResLoader {
    private final Context context;

    private ResLoader(Context context) {
        this.context = context;
    }

    /**
     * Builds a new loader on each call; nothing is cached.
     */
    public static ResLoader get(Context context) {
        return new ResLoader(context);
    }

    private int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int layout(String name) {
        return find(name, "layout");
    }

    public int id(String name) {
        return find(name, "id");
    }

    public int string(String name) {
        return find(name, "string");
    }

    public int color(String name) {
        return find(name, "color");
    }

    public int drawable(String name) {
        return find(name, "drawable");
    }

    public int style(String name) {
        return find(name, "style");
    }

    public String getString(String name) {
        int id = string(name);
        return id == 0 ? "" : context.getString(id);
    }
}
