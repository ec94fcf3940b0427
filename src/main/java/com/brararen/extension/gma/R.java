package com.brararen.extension.gma;

public final class R { 
	private R() {} 
}
