/*
 * Runs once a chat key and its message pulls are resolved. It records a differing key as the
 * current chat, opens the chat, and toasts at most one status message chosen from the pull and
 * thread results.
 */
package app.ui;

import app.nearby.NearMessaging;
import kotlin.jvm.internal.Intrinsics;

public final class ResolveStatusTask implements Runnable {

   public final String resolvedKey;
   public final String peerId;
   public final NearHubScreen owner;
   public final String titleName;
   public final ActionResult pullRes;
   public final ActionResult threadRes;


   public ResolveStatusTask(String resolvedKey, String peerId, NearHubScreen owner, String titleName, ActionResult pullRes, ActionResult threadRes) {
      this.resolvedKey = resolvedKey;
      this.peerId = peerId;
      this.owner = owner;
      this.titleName = titleName;
      this.pullRes = pullRes;
      this.threadRes = threadRes;
   }

   @Override
   public final void run() {
      String resolvedKey = this.resolvedKey;
      Intrinsics.checkNotNullParameter(resolvedKey, "$better");
      String peerId = this.peerId;
      Intrinsics.checkNotNullParameter(peerId, "$peerId");
      NearHubScreen owner = this.owner;
      Intrinsics.checkNotNullParameter(owner, "this$0");
      String titleName = this.titleName;
      Intrinsics.checkNotNullParameter(titleName, "$titleName");
      ActionResult pullRes = this.pullRes;
      Intrinsics.checkNotNullParameter(pullRes, "$pullRes");
      ActionResult threadRes = this.threadRes;
      Intrinsics.checkNotNullParameter(threadRes, "$threadRes");
      // currentChatKey is overwritten only when resolution produced a key other than the original
      // peer id.
      if(!Intrinsics.areEqual(resolvedKey, peerId)) {
         NearHubScreen.currentChatKey = resolvedKey;
      }

      owner.openChat(resolvedKey, titleName, false);
      String notice = pullRes.message;
      boolean pullOk = pullRes.ok;
      // Net effect of the nesting: a toast appears only when both results are ok. The thread
      // message wins if its count is positive, else the pull message if its count is positive,
      // else nothing shows. Example: pull ok with count 3 and thread ok with count 0 shows the
      // pull message.
      if(pullOk || !NearMessaging.isNetworkError(notice)) {
         String threadMessage = threadRes.message;
         boolean threadOk = threadRes.ok;
         if((threadOk || !NearMessaging.isNetworkError(threadMessage)) && pullOk && threadOk) {
            if(threadRes.count > 0) {
               notice = threadMessage;
            } else if(pullRes.count <= 0) {
               notice = null;
            }
         } else {
            notice = null;
         }
      } else {
         notice = null;
      }

      if(notice != null) {
         owner.toast(notice);
      }
   }
}
