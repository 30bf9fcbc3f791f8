/*
 * Failure variant of ApiResult carrying an error string and a message, with value equality over
 * both fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class FailResult extends ApiResult {

   public final String error;
   public final String message;


   /**
    * Both strings are required; a null for either throws before any field is set.
    */
   public FailResult(String error, String message) {
      super(null);
      Intrinsics.checkNotNullParameter(error, "error");
      Intrinsics.checkNotNullParameter(message, "message");
      this.error = error;
      this.message = message;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof FailResult)) {
         return false;
      } else {
         FailResult result = (FailResult)other;
         if(!Intrinsics.areEqual(this.error, result.error)) {
            return false;
         } else if(!Intrinsics.areEqual(this.message, result.message)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Computes error * 31 + message, over the same two fields that equals compares.
      return this.message.hashCode() + this.error.hashCode() * 31;
   }

   @Override
   public final String toString() {
      return "Fail(error=" + this.error + ", message=" + this.message + ")";
   }
}
