/*
 * Holds a width ratio and a height ratio as an immutable value.
 */
package com.selrelin.textrecognizer

data class Ratio(val widthRatio: Float, val heightRatio: Float)
