package com.brararen.extension.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Registers the "Backup" preferences file with Android's backup service.
 */
public class HxBackupAgent extends BackupAgentHelper {

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		super.onCreate();
		// The file name must stay equal to the one HxBackup reads and writes.
		BackupHelper prefs = new SharedPreferencesBackupHelper(this, "Backup");
		addHelper("Backup", prefs);
	}

}
