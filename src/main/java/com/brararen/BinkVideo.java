/*
 * Passes the inherited asset manager to native code when the activity is created, after the base
 * Extension setup.
 */
package com.brararen;

import android.content.res.AssetManager;
import android.os.Bundle;

import org.velritor.extension.Extension;

public class BinkVideo extends Extension {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeOnCreate(assetManager);
    }

    private native void nativeOnCreate(AssetManager assetManager);
}
