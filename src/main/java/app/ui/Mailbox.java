/*
 * Immutable snapshot of a mailbox: an optional email hint, an unread count and the list of
 * messages, compared by value over all three.
 */
package app.ui;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class Mailbox {

   public final String emailHint;
   public final int unreadCount;
   public final List<MailItem> messages;


   /**
    * messages must be non-null; emailHint may be null, and unreadCount is stored as given with no
    * range check.
    */
   public Mailbox(String emailHint, int unreadCount, List<MailItem> messages) {
      Intrinsics.checkNotNullParameter(messages, "messages");
      this.emailHint = emailHint;
      this.unreadCount = unreadCount;
      this.messages = messages;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof Mailbox)) {
         return false;
      } else {
         Mailbox mailbox = (Mailbox)other;
         if(!Intrinsics.areEqual(this.emailHint, mailbox.emailHint)) {
            return false;
         } else if(this.unreadCount != mailbox.unreadCount) {
            return false;
         } else if(!Intrinsics.areEqual(this.messages, mailbox.messages)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      String hint = this.emailHint;
      int hintHash;
      if(hint == null) {
         hintHash = 0;
      } else {
         hintHash = hint.hashCode();
      }

      // Folds the fields in order with factor 31, a null hint counting as 0: for a null hint,
      // unreadCount 2 and messages hash m, the result is (0 * 31 + 2) * 31 + m = 62 + m.
      return this.messages.hashCode() + (hintHash * 31 + Integer.hashCode(this.unreadCount)) * 31;
   }

   @Override
   public final String toString() {
      return "Mailbox(emailHint=" + this.emailHint + ", unreadCount=" + this.unreadCount + ", messages=" + this.messages + ")";
   }
}
