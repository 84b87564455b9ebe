package search;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import ble.BleScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State of the add-device page that outlives a rotation: nearby devices from the BLE scan, the
 * program catalog matched against them, and whether a scan or a catalog load is running.
 */
public final class SearchPresenter extends AndroidViewModel {
    public final MutableLiveData<List> devices = new MutableLiveData<>(new ArrayList());
    public final MutableLiveData<List> results = new MutableLiveData<>(new ArrayList());
    public final MutableLiveData<Boolean> scanning = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(Boolean.FALSE);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final BleScanner scanner;

    public SearchPresenter(Application application) {
        super(application);
        scanner = BleScanner.getInstance(application);
    }

    @Override
    protected void onCleared() {
        scanner.stopScan();
        executor.shutdown();
    }
}
