/*
 * Declares ElementData as an empty class with no properties or methods.
 */
package com.selrelin.textrecognizer

class ElementData
