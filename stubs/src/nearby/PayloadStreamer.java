// Stands in for Nearby's internal registry of outgoing stream payloads being piped to the service (not served).
package nearby;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class PayloadStreamer {
    public final Map<Long, InputStream> inputs = new HashMap<>();
    public final Map<Long, OutputStream> outputs = new HashMap<>();
    public final Map<Long, PayloadParcel> parcels = new HashMap<>();
    public final Executor executor = Executors.newCachedThreadPool();
}
