/*
 * Declares a final class with no members.
 */
package com.galnovik.camera;

public final class EmptyResourceIds {
}
