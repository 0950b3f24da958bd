/*
 * Declares an empty class with no fields or methods.
 */
package com.oblarex.aishufa.ui.glide;

public class GlideCircleTransform {
}
