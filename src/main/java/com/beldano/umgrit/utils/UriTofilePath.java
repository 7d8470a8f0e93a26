package com.beldano.umgrit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UriTofilePath {

    /**
     * A file Uri gives its path; a content Uri is copied into the cache folder, whose copy's path is returned.
     */
    public static String getFilePathByUri(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Fixed name, so each call overwrites the previous copy; use the path before the next
        // call.
        File file = new File(context.getCacheDir(), "selected_picture");
        // Both streams are closed even when the copy fails; the IOException goes to the caller.
        try (Source source = Okio.source(context.getContentResolver().openInputStream(uri));
             BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(source);
        }
        return file.getPath();
    }
}
