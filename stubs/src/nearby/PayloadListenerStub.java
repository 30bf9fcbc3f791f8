// Stands in for Nearby's internal IPayloadListener stub: hands each received payload and transfer update of an
// accepted connection to the app's listener through its ListenerHolder (the notifiers are app.nearby.messaging.PayloadRouter).
package nearby;

import app.nearby.messaging.PayloadRouter;
import app.nearby.messaging.SessionBundle;
import app.ui.NearFileReceiver;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

public final class PayloadListenerStub extends PayloadCallback {
    private final ListenerHolder<NearFileReceiver> listener;

    @SuppressWarnings("unchecked")
    public PayloadListenerStub(ListenerHolder<?> listener) {
        this.listener = (ListenerHolder<NearFileReceiver>) listener;
    }

    @Override
    public void onPayloadReceived(String endpointId, Payload payload) {
        listener.notifyListener(new PayloadRouter(new SessionBundle(endpointId, null, false, 0, null, null), payload, 1));
    }

    @Override
    public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {
        listener.notifyListener(new ListenerHolder.Notifier<NearFileReceiver>() {
            @Override
            public void notifyListener(NearFileReceiver receiver) {
                receiver.onPayloadUpdate(endpointId, update);
            }

            @Override
            public void onNotifyListenerFailed() {
            }
        });
    }
}
