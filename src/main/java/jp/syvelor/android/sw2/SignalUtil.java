package jp.syvelor.android.sw2;

final class SignalUtil {
	
	private static int[] levelBuckets = new int[8];
	
	// maps the tenth field of a signal strength string to a level of 0 to 8
	public static int signalLevel(String ln) {
				
		int statusRSSI = Integer.parseInt(ln.split(" ")[9]);
		if (statusRSSI < -139) return 0;
		if (statusRSSI >= 0) return 0;
		// Shifts so -139 maps to 0; for example, -100 gives 39, which is level 3. Fewer than ten
		// fields throws.
		int shifted = statusRSSI + 139 ;
		
		return shifted < 25? 1 : shifted < 30? 2 : shifted < 40? 3 : shifted < 45? 4: shifted < 50? 5 : shifted < 55? 6 : shifted < 65? 7 :8;

	}
	
	public static String twoDigits(int d) {
		if (d >= 10) {
			return "" + d;
		} else {
			return "0" + d;
		}
	}
}
