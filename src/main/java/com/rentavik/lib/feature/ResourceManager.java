package com.rentavik.lib.feature;

import android.content.res.AssetManager;

import com.h2.org.springframework.beans.factory.IResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Needed to be able to load resources from assets of Android app. The manager
 * knows nothing about Spring, an adapter code is created to make XML processor
 * of Spring think that it took resources from the file system.
 * 
 */
final class ResourceManager implements IResourceManager {

    /**
     * Android resource manager.
     */
    private final AssetManager mAssetManager;
    
    /**
     * Paths given to this manager are relative to the assets root, for example "config.xml" with
     * no leading slash.
     */
    ResourceManager(AssetManager assetManager) {
        mAssetManager = assetManager;
    }
    
    @Override
    public InputStream getResource(File file) throws IOException {
        String path = file.getPath();
        // Only the path text of the File is used; the file system is never touched.
        return mAssetManager.open(path);
    }

    @Override
    public InputStream getResource(String file) throws IOException {
        return mAssetManager.open(file);
    }

    @Override
    public Reader getReader(File file) throws IOException {
        // Uses the platform default charset; the stream is owned and closed by the caller.
        return new InputStreamReader(getResource(file));
    }

}
