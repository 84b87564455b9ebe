/*
 * Returns the signatures from the named package's PackageInfo, fetched with flag 64. An unknown
 * package raises NameNotFoundException.
 */
package app.emoji;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.remote.DeviceCompat;

public final class SignatureFetcher extends DeviceCompat {
    @Override


    public final Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    public SignatureFetcher(int i) {
        super(i);
    }
}
