/*
 * Empty package-private final class that declares no fields or methods.
 */
package com.google.vrtoolkit.cardboard;

final class VrToolkitMarker {
}
