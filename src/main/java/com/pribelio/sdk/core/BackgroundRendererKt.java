/*
 * Declares no fields or methods, so it carries no behavior of its own.
 */
package com.pribelio.sdk.core;

public final class BackgroundRendererKt {
}
