// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
package com.checkout.frames.style.component

import com.checkout.frames.style.component.base.ButtonStyle

class PayButtonComponentStyle(val buttonStyle: ButtonStyle)
