package handlers

import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

/**
 * The chat room's listener that the message rows carry with their avatar clicks (kind 1); the
 * room drops it when its view goes away.
 */
class ChatPlayerListener(val fragment: ChatFragment, val kind: Int)
