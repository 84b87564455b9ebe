/*
 * Stand-in for JPush (not served by any registry): the service the app subclasses. The stand-in
 * push runs in-process, so nothing binds to it.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
