package app.ui;

import java.util.ArrayList;
import java.util.List;

public interface SyncListener {
    void onListLoaded(List list);

    void onMessage(String str, String str2, String str3);

    void onStart(String str);

    void onStateChanged(String str, boolean z);

    void onStop(String str);

    void onBatch(String str, ArrayList list);

    void onUpdate(FormatEntry entry);
}
