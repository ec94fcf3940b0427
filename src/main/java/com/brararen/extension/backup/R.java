package com.brararen.extension.backup;

public final class R { 
	private R() {} 
}
