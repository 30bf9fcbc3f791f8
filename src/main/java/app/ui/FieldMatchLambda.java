/*
 * One-argument function whose behaviour is picked by kind. Kinds 0 to 3 are predicates that test
 * whether a field of the argument, or the string itself, equals target. Any other kind returns
 * target joined in front of the given line.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class FieldMatchLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

   public final int kind;
   public final String target;

   public FieldMatchLambda(String target, int kind) {
      super(1);
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object value) {
      switch(this.kind) {
         case 0: {
            HistoryEntry entry = (HistoryEntry)value;
            Intrinsics.checkNotNullParameter(entry, "it");
            // Null-aware comparison, so a null url matches only a null target.
            return Intrinsics.areEqual(entry.url, this.target);
         }
         case 1: {
            String text = (String)value;
            Intrinsics.checkNotNullParameter(text, "it");
            return Intrinsics.areEqual(text, this.target);
         }
         case 2: {
            ChatItem item = (ChatItem)value;
            Intrinsics.checkNotNullParameter(item, "it");
            return Intrinsics.areEqual(item.itemId, this.target);
         }
         case 3: {
            TaraReceipt receipt = (TaraReceipt)value;
            Intrinsics.checkNotNullParameter(receipt, "it");
            return Intrinsics.areEqual(receipt.productId, this.target);
         }
         default: {
            String line = (String)value;
            Intrinsics.checkNotNullParameter(line, "line");
            // Returns a String rather than a Boolean, so a caller using this kind gets text, not a
            // match flag.
            return this.target + line;
         }
      }
   }
}
