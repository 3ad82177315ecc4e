package com.selrelin.textrecognizer

import android.content.Context
import android.view.View

class LineView(context: Context) : View(context)
