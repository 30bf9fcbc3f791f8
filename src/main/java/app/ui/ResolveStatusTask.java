package app.ui;

import app.nearby.NearMessaging;

public final class ResolveStatusTask implements Runnable {

   public final String resolvedKey;
   public final String peerId;
   public final ChatFragment owner;
   public final String titleName;
   public final ActionResult pullRes;
   public final ActionResult threadRes;


   public ResolveStatusTask(String resolvedKey, String peerId, ChatFragment owner, String titleName, ActionResult pullRes, ActionResult threadRes) {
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
      b3.s_2.l(resolvedKey, "$better");
      String peerId = this.peerId;
      b3.s_2.l(peerId, "$peerId");
      ChatFragment owner = this.owner;
      b3.s_2.l(owner, "this$0");
      String titleName = this.titleName;
      b3.s_2.l(titleName, "$titleName");
      ActionResult pullRes = this.pullRes;
      b3.s_2.l(pullRes, "$pullRes");
      ActionResult threadRes = this.threadRes;
      b3.s_2.l(threadRes, "$threadRes");
      // The current chat key changes only when the resolved key differs from the peer id.
      if(!b3.s_2.c(resolvedKey, peerId)) {
         ChatFragment.currentChatKey = resolvedKey;
      }

      owner.openChat(resolvedKey, titleName, false);
      String notice = pullRes.message;
      boolean pullOk = pullRes.ok;
      // Any failure on either result, network or not, suppresses the notice. When both succeed,
      // the thread message wins if the thread returned items. Otherwise the pull message is shown
      // if the pull returned items, and nothing if it did not.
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
         owner.showToast(notice);
      }
   }
}
