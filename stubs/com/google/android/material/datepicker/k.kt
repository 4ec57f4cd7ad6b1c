// Stand-in for a Material date picker class under its generated name (datepicker.k) with the one
// member that app.ui.views.ViewClickListener kind 7 calls; only the picker's own code would hand
// that kind such an object, and no app code constructs the kind (the app shows no date picker).
package com.google.android.material.datepicker

class k {
    fun y0() {}
}
