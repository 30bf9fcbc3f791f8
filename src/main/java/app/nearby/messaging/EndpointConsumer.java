package app.nearby.messaging;

import app.insets.BaseCallback;
import app.ui.EndpointDiscoveryHandler;
import x1.ResultCallback;

public final class EndpointConsumer extends BaseCallback {
    public final int kind;
    public final String endpointId;

    public EndpointConsumer(String endpointId, int kind) {
        super(0);
        this.kind = kind;
        this.endpointId = endpointId;
    }

    @Override
    public final void accept(Object object) {
        switch (this.kind) {
            case 0:
                ((ResultCallback) object).onResult(this.endpointId, new SwipeDismissCallback(StatusFactory.fromCode(13)));
                return;
            case 1:
                ((ResultCallback) object).onRemove(this.endpointId);
                return;
            default:
                ((EndpointDiscoveryHandler) object).onEndpointLost(this.endpointId);
                return;
        }
    }
}
