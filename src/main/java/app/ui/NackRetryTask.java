/*
 * Timer task that asks a BLE peer to resend the missing chunks of a chunked message. It is posted
 * with the time of the last chunk seen and acts only if that buffer still exists, has had nothing
 * newer and is still incomplete. It then either gives up at the retry limit, or sends a nack
 * listing the missing indexes and reposts itself. This loops until the message completes, a newer
 * chunk arrives or the retries run out.
 */
package app.ui;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NackRetryTask implements Runnable {

   public final BleMeshManager owner;
   public final String messageId;
   public final long sentAt;


   public NackRetryTask(BleMeshManager owner, String messageId, long sentAt) {
      this.owner = owner;
      this.messageId = messageId;
      this.sentAt = sentAt;
   }

   @Override
   public final void run() {
      try {
         BleMeshManager owner = this.owner;
         String messageId = this.messageId;
         long sentAt = this.sentAt;

         Intrinsics.checkNotNullParameter(owner, "this$0");
         Intrinsics.checkNotNullParameter(messageId, "$messageId");
         PendingChatChunk pending = (PendingChatChunk)owner.chunkBuffers.get(messageId);
         // lastChunkAt equal to sentAt means no chunk has arrived since this task was scheduled; a
         // newer chunk changes it, so this stale task does nothing.
         if(pending != null && pending.lastChunkAt == sentAt && pending.parts.size() < pending.totalChunks) {
            // The limit is checked before the increment, so with maxChunkRetries 3 exactly three
            // nacks are sent before the buffer is dropped.
            if(pending.nackCount >= owner.maxChunkRetries) {
               owner.chunkBuffers.remove(messageId);
               owner.listener.log("BLE : chunks incomplets, abandon");
               return;
            }

            JSONArray missing = new JSONArray();
            int total = pending.totalChunks;

            // Example: totalChunks 4 with parts holding 0 and 2 yields missing [1, 3].
            for(int index = 0; index < total; ++index) {
               if(!pending.parts.containsKey(Integer.valueOf(index))) {
                  missing.put(index);
               }
            }

            if(missing.length() == 0) {
               return;
            }

            ++pending.nackCount;
            String payload = (new JSONObject()).put("t", "nack").put("id", messageId).put("tot", pending.totalChunks).put("missing", missing).put("from", owner.store.loadProfile().userId).toString();
            Intrinsics.checkNotNullExpressionValue(payload, "toString(...)");
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
            byte[] bytes = payload.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            String deviceKey = pending.deviceKey;
            if(StringsKt.isBlank(deviceKey)) {
               deviceKey = null;
            }

            owner.enqueueWrite(bytes, deviceKey);
            owner.listener.log("BLE NACK " + missing.length() + " chunk(s)");
            // Refreshing lastChunkAt before reposting makes the new task's token current; any
            // chunk arriving in between invalidates it.
            pending.lastChunkAt = System.currentTimeMillis();
            owner.mainHandler.postDelayed(new NackRetryTask(owner, messageId, pending.lastChunkAt), (long)owner.chunkTimeout);
         }
      } catch(Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   // Rethrows checked exceptions from the JSON builder without wrapping them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
