/*
 * Game activity that stores each new intent, so getIntent returns the latest one.
 */
package com.brararen.cats.dev2;

import android.content.Intent;

import org.velritor.lime.GameActivity;

public class MainActivity extends GameActivity {
	@Override protected void onNewIntent( final Intent intent ) {
		super.onNewIntent( intent );
		this.setIntent( intent );
	}
}
