package com.talbero.toolbox.fontmanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
