package com.drarevia.sjkpushmv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
