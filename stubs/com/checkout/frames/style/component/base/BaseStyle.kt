// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
package com.checkout.frames.style.component.base

// Text, container, shape, elevation, padding and border styles are only carried from one style to
// another: the plain views of this stand-in apply the colours and labels alone.

class TextLabelStyle(val text: String, val textStyle: Any? = null, val containerStyle: Any? = null)

/** Colours are ARGB values, e.g. 0xFFFF0000 for opaque red. */
class ButtonStyle(
    val containerColor: Long,
    val contentColor: Long,
    val textStyle: TextLabelStyle,
    val containerStyle: Any? = null,
    val cornerRadius: Int? = null,
    val disabledContentColor: Long = 0,
    val shape: Any? = null,
    val buttonElevation: Any? = null,
    val contentPadding: Any? = null,
    val borderStroke: Any? = null,
    val disabledContainerColor: Long = 0,
)
