/*
 * Abstract base with two untyped slots, receiver and target, whose types depend on which
 * constructor ran; each method casts them to the types it needs. Broadcast registration needs a
 * CompatDelegate target. Menu-item wrapping needs a Context receiver and a SimpleMap target, or a
 * null target. Loader creation needs a Context receiver and a Class target. Calling a method that
 * doesn't fit how the object was built fails at the cast.
 */
package app.media;

import app.loader.ModelLoader;
import app.loader.ModelLoaderFactory;
import app.loader.MultiModelLoaderFactory;

import app.ui.handlers.ActionBroadcastReceiver;

import app.errors.DecodeException;
import app.errors.ResourceException;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.camera2.CameraDevice;
import android.net.Uri;
import android.view.MenuItem;

import androidx.lifecycle.Z_2;

import app.camera.CameraDeviceHandler;
import app.collection.SimpleMap;
import app.compat.CompatDelegate;
import app.menuitem.ExtendedMenuItem;
import app.menuwrap.MenuItemWrapper;
import app.state.LifecycleHost;

import java.io.File;

public abstract class ReceiverMenuBase implements ModelLoaderFactory {

    public Object receiver;
    public Object target;

    public ReceiverMenuBase(CameraDevice cameraDevice, CameraDeviceHandler handler) {
        if (cameraDevice == null) {
            throw new NullPointerException();
        }
        receiver = cameraDevice;
        target = handler;
    }

    public ReceiverMenuBase(LifecycleHost owner) {
        receiver = owner;
        target = new Z_2(owner);
    }

    public ReceiverMenuBase(Context context, Class<?> dataClass) {
        receiver = context;
        target = dataClass;
    }

    public ReceiverMenuBase(Context context) {
        receiver = context;
    }

    public ReceiverMenuBase(CompatDelegate delegate) {
        target = delegate;
    }

    public abstract String getActionName() throws DecodeException, ResourceException;

    public abstract int getCode();

    public abstract void refresh();

    public abstract IntentFilter createIntentFilter();

    public void registerReceiver() {
        // Unregistering first means repeated calls never leave two registrations. A filter with no
        // actions then leaves nothing registered at all.
        unregisterReceiver();
        IntentFilter filter = createIntentFilter();
        if (filter.countActions() == 0) {
            return;
        }
        if (receiver == null) {
            // Built on demand, with this object passed to the new ActionBroadcastReceiver.
            receiver = new ActionBroadcastReceiver(5, this);
        }
        ((CompatDelegate) target).context.registerReceiver((ActionBroadcastReceiver) receiver, filter);
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered. The exception is swallowed so the field is still cleared.
            try {
                ((CompatDelegate) target).context.unregisterReceiver((ActionBroadcastReceiver) receiver);
            } catch (IllegalArgumentException unused) {
            }
            receiver = null;
        }
    }

    /**
     * Menu items that are not ExtendedMenuItem come back unchanged. Each ExtendedMenuItem gets one
     * MenuItemWrapper, created on the first request and reused after that. The wrappers are kept
     * in a map that is created lazily in target.
     */
    public MenuItem wrapMenuItem(MenuItem menuItem) {
        if (!(menuItem instanceof ExtendedMenuItem)) {
            return menuItem;
        }
        ExtendedMenuItem extendedItem = (ExtendedMenuItem) menuItem;
        if (((SimpleMap) target) == null) {
            target = new SimpleMap();
        }
        MenuItem wrapped = (MenuItem) ((SimpleMap) target).getOrDefault(extendedItem, null);
        if (wrapped == null) {
            wrapped = new MenuItemWrapper((Context) receiver, extendedItem);
            ((SimpleMap) target).put(extendedItem, wrapped);
        }
        return wrapped;
    }

    @Override
    public ModelLoader createLoader(MultiModelLoaderFactory multiModelLoaderFactory) {
        // Builds two delegate loaders for the target data class, one from File and one from Uri,
        // and combines them with the receiver context into a MediaStoreUriLoader.
        Class<File> fileClass = File.class;
        Class dataClass = (Class) target;
        ModelLoader fileLoader = multiModelLoaderFactory.build(fileClass, dataClass);
        return new MediaStoreUriLoader((Context) receiver, fileLoader, multiModelLoaderFactory.build(Uri.class, dataClass), dataClass);
    }
}
