package com.brararen.extension.facebook;

public final class R { 
	private R() {} 
	
	public static final class string {
		private string()
		{	
		}
		
		public static int facebook_app_id = 2131689553; 
	}
}
