/*
 * Lets an effect report whether it consumes content input, through one boolean query.
 */
package com.pribelio.sdk.effects;

public interface ContentInputEffect {
   boolean usesContentInput();
}
