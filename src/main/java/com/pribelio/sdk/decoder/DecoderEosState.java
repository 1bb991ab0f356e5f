/*
 * Tracks a decoder's two end-of-stream flags, input queued and output seen; each mark call only
 * sets its own flag, and reset clears both together.
 */
package com.pribelio.sdk.decoder;

public final class DecoderEosState {
   private boolean inputEosQueued;
   private boolean outputEosSeen;

   public final boolean getCanFeedInput() {
      boolean canFeed;
      // Feeding stops once either flag is set, so an output end seen early also blocks further
      // input until reset.
      if (!this.inputEosQueued && !this.outputEosSeen) {
         canFeed = true;
      } else {
         canFeed = false;
      }

      return canFeed;
   }

   public final boolean getInputEosQueued() {
      return this.inputEosQueued;
   }

   public final boolean getOutputEosSeen() {
      return this.outputEosSeen;
   }

   public final void markInputEosQueued() {
      this.inputEosQueued = true;
   }

   public final void markOutputEosSeen() {
      this.outputEosSeen = true;
   }

   public final void reset() {
      this.inputEosQueued = false;
      this.outputEosSeen = false;
   }
}
