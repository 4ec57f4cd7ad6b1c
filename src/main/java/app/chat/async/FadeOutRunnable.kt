package app.chat.async

/**
 * The screen a message list loader shows its pages in (the mail dialog), as the loader's answer
 * handler finds it through the loader's view reference.
 */
interface FadeOutRunnable
