/*
 * An image view for avatars whose border width and color show whether the user is online. The two
 * widths are computed once by the first instance and shared by all instances; setOnline switches
 * the state and rebuilds the shader so the border changes.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.util.AttributeSet

import app.attach.AppUtils

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp

class AvatarView : CorneredImageView {
    private var online: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        // -1 means the widths are not yet set. In the layout editor they are fixed at 2 and 1
        // pixels rather than converted from dp.
        if (onlineBorderWidth == -1) {
            if (this.isInEditMode()) {
                onlineBorderWidth = 2
                offlineBorderWidth = 1
            } else {
                onlineBorderWidth = AppUtils.dpToPx(2.0f)
                offlineBorderWidth = AppUtils.dpToPx(1.0f)
            }
        }

        // The overridden getter below decides the width, so reads return the online or offline
        // width, not this value.
        this.borderWidth = 4
        this.setColorBackground(SpacesChatsApp.getColor(R.color.avatar_bg))
        this.square = 1
    }

    // translucent green when online, translucent grey otherwise
    override var borderColor: Int
        get() {
        return if (this.online) -1441168384 else 1715618370
    }
        set(value) { super.borderColor = value }

    override var borderWidth: Int
        get() {
        return if (this.online) onlineBorderWidth else offlineBorderWidth
    }
        set(value) { super.borderWidth = value }

    fun setOnline(online: Boolean) {
        this.online = online
        // updateShader makes the new border color and width take effect.
        this.updateShader()
    }

    companion object {
        private var onlineBorderWidth = -1
        private var offlineBorderWidth = -1
    }
}
