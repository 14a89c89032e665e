package app.client.services.viewmodels;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.client.services.chat.ChatItem;
import app.client.services.managers.ChatManager;

/**
 * Stand-in for the SDK's conversation view model: the chat items (messages, oldest first) of a
 * chat window as live data. Each call reads the window's messages again from the chat manager
 * and updates the same live data, so the screen asks for a reload by calling it again.
 */
public class ConversationViewModel extends ViewModel {
    private final Map<String, MutableLiveData<List<ChatItem>>> windows = new HashMap<>();

    public LiveData<List<ChatItem>> getChatItems(String windowId) {
        String key = windowId != null ? windowId : "";
        MutableLiveData<List<ChatItem>> items;
        synchronized (windows) {
            items = windows.get(key);
            if (items == null) {
                items = new MutableLiveData<>();
                windows.put(key, items);
            }
        }
        List<ChatItem> list = new ArrayList<>(ChatManager.getInstance().getMessages(windowId));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            items.setValue(list);
        } else {
            items.postValue(list);
        }
        return items;
    }

    @Override
    protected void onCleared() {
        synchronized (windows) {
            windows.clear();
        }
    }
}
