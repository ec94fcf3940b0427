package com.brararen.extension.helpshift;

public final class R { 
	private R() {} 
}
