/*
 * Aliases that map recognized text blocks to LineViews and pair ElementData with its View.
 */
package com.selrelin.textrecognizer

import android.view.View
import com.google.firebase.ml.vision.text.FirebaseVisionText

typealias ViewMap = HashMap<FirebaseVisionText.TextBlock, LineView>

typealias ElementView = Pair<ElementData, View>
