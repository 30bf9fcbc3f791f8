// Stands in for Nearby's internal task copying an outgoing stream payload into its pipe (not served).
package nearby;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopyTask implements Runnable {
    private final PayloadStreamer streamer;
    private final InputStream input;
    private final OutputStream output;
    private final long payloadId;
    private final OutputStream statusOutput;

    public StreamCopyTask(PayloadStreamer streamer, InputStream input, OutputStream output, long payloadId, OutputStream statusOutput) {
        this.streamer = streamer;
        this.input = input;
        this.output = output;
        this.payloadId = payloadId;
        this.statusOutput = statusOutput;
    }

    @Override
    public void run() {
        try (InputStream in = input; OutputStream out = output; OutputStream status = statusOutput) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // the receiving side sees the pipe closed early
        } finally {
            synchronized (streamer) {
                streamer.inputs.remove(payloadId);
                streamer.outputs.remove(payloadId);
                streamer.parcels.remove(payloadId);
            }
        }
    }
}
