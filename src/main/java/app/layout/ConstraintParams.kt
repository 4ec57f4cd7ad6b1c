package app.layout

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * ConstraintLayout params of the given width (-1 match parent, -2 wrap, 0 match constraints) whose
 * height wraps the content; the chat rows set their constraints on it field by field.
 */
class ConstraintParams(width: Int) : ConstraintLayout.LayoutParams(width, WRAP_CONTENT)
