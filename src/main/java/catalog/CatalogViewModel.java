package catalog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * The device tab's catalog state: the program list, a message (the last load error, also read as
 * errorMessage) and whether a load runs.
 */
public final class CatalogViewModel extends ViewModel {
    public final MutableLiveData<List> state = new MutableLiveData<>();
    public final MutableLiveData<String> message = new MutableLiveData<>();
    public final MutableLiveData<String> errorMessage = message;
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(Boolean.FALSE);
}
