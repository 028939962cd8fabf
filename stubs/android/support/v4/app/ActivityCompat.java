/* Stand-in for the support library's ActivityCompat: the permission-result callback alone. */
package android.support.v4.app;

public class ActivityCompat {
	public interface OnRequestPermissionsResultCallback {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}
}
