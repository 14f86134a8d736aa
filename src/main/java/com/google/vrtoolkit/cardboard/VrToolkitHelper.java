/*
 * Declares a final class with an empty body, visible only inside this package.
 */
package com.google.vrtoolkit.cardboard;

final class VrToolkitHelper {
}
