/*
 * Applies a like or dislike change to the action bar's info counters and flags, then shows the new
 * count. Action 0 adds a like and 1 adds a dislike, and each also withdraws the opposite reaction
 * if it was set, so the two flags are not left set together. Action 2 withdraws a like and any
 * other value withdraws a dislike. Each case does nothing unless its flag is in the starting
 * state, so running it twice changes the count only once. A count goes to the button label when
 * showStats is false and to the separate count text otherwise.
 */
package app.chat.format

import com.alladex.app.cyrinex.views.ActionBarView

internal class ReactionCountUpdater(
	private val action: Int,
	private val actionBar: ActionBarView
) : Runnable {
    override fun run() {
        when(action) {
            1 -> {
                if (actionBar.info!!.hasFlag("disliked") == false) {
                    // Example: dislikes 2 with liked set and likes 5 gives dislikes 3 and disliked
                    // true, then likes 4 and liked false.
                    actionBar.info!!.setInt(actionBar.info!!.getInt("dislikes") + 1, "dislikes")
                    actionBar.info!!.setFlag("disliked", true)
                    if (actionBar.showStats == false) {
                        actionBar.dislikeButton!!.text = actionBar.info!!.getInt("dislikes").toString()
                    } else {
                        actionBar.dislikesCountText!!.text = actionBar.info!!.getInt("dislikes").toString()
                    }
                    // The icon tint follows the theme; the dark-theme resource is the same one the
                    // like case uses when it adds a like.
                    if (actionBar.isLightTheme == true)
                        actionBar.dislikeButton!!.applyIconTint(2131099683, false)
                    else
                        actionBar.dislikeButton!!.applyIconTint(2131099682, false)

                    // Withdraw a prior like, so after this case liked and disliked cannot both be
                    // true.
                    if (actionBar.info!!.hasFlag("liked") == true) {
                        actionBar.info!!.setInt(actionBar.info!!.getInt("likes") - 1, "likes")
                        actionBar.info!!.setFlag("liked", false)

                        if (actionBar.showStats == false) {
                            actionBar.likeButton!!.text = actionBar.info!!.getInt("likes").toString()
                        } else {
                            actionBar.likesCountText!!.text = actionBar.info!!.getInt("likes").toString()
                        }
                        if (actionBar.isLightTheme == true)
                            // This tint pair is the same one used by every branch that withdraws a
                            // reaction.
                            actionBar.likeButton!!.applyIconTint(2131099747, false)
                        else
                            actionBar.likeButton!!.applyIconTint(2131100684, false)
                    }
                }
            }
            0 -> {
                // Mirror of the dislike case: adds one like and then withdraws any dislike,
                // updating each view in the same way.
                if (actionBar.info!!.hasFlag("liked") == false) {
                    actionBar.info!!.setInt(actionBar.info!!.getInt("likes") + 1, "likes")
                    actionBar.info!!.setFlag("liked", true)

                    if (actionBar.showStats == false) {
                        actionBar.likeButton!!.text = actionBar.info!!.getInt("likes").toString()
                    } else {
                        actionBar.likesCountText!!.text = actionBar.info!!.getInt("likes").toString()
                    }
                    if (actionBar.isLightTheme == true)
                        actionBar.likeButton!!.applyIconTint(2131099691, false)
                    else
                        actionBar.likeButton!!.applyIconTint(2131099682, false)

                    // Example: likes 5 and dislikes 3 with disliked set give likes 6, liked true,
                    // dislikes 2 and disliked false.
                    if (actionBar.info!!.hasFlag("disliked") == true) {
                        actionBar.info!!.setInt(actionBar.info!!.getInt("dislikes") - 1, "dislikes")
                        actionBar.info!!.setFlag("disliked", false)
                        if (actionBar.showStats == false) {
                            actionBar.dislikeButton!!.text = actionBar.info!!.getInt("dislikes").toString()
                        } else {
                            actionBar.dislikesCountText!!.text = actionBar.info!!.getInt("dislikes").toString()
                        }

                        if (actionBar.isLightTheme == true)
                            actionBar.dislikeButton!!.applyIconTint(2131099747, false)
                        else
                            actionBar.dislikeButton!!.applyIconTint(2131100684, false)
                    }
                }
            }
            2 -> {
                // Runs only when the flag reads true, so a like that is already withdrawn leaves
                // the counts untouched.
                if (actionBar.info!!.hasFlag("liked") == true) {
                    actionBar.info!!.setFlag("liked", false)
                    // The new count is computed once and reused for the stored value and for both
                    // views.
                    val likes = actionBar.info!!.getInt("likes") - 1
                    actionBar.info!!.setInt(likes, "likes")
                    if (actionBar.showStats == false) {
                        // Unlike cases 0 and 1, the views are null-checked here, so a missing view
                        // is skipped instead of throwing.
                        val likeButton = actionBar.likeButton
                        if (likeButton != null) {
                            // A count of 0 or less leaves the button label blank, while the count
                            // text shows the number as it is; for example, likes 1 becomes 0,
                            // which shows an empty label but "0" in the count text.
                            likeButton.setText(if (likes > 0) likes.toString() else "")
                        }
                    } else {
                        val likesCountText = actionBar.likesCountText
                        if (likesCountText != null) {
                            likesCountText.setText(likes.toString())
                        }
                    }

                    if (actionBar.isLightTheme == true) {
                        val likeButton = actionBar.likeButton
                        if (likeButton != null) {
                            likeButton.applyIconTint(2131099747, false)
                        }
                    } else {
                        val likeButton = actionBar.likeButton
                        if (likeButton != null) {
                            likeButton.applyIconTint(2131100684, false)
                        }
                    }
                }
            }
            else -> {
                // Dislike mirror of case 2, reached for every action other than 0, 1 and 2.
                if (actionBar.info!!.hasFlag("disliked") == true) {
                    actionBar.info!!.setFlag("disliked", false)
                    val dislikes = actionBar.info!!.getInt("dislikes") - 1
                    actionBar.info!!.setInt(dislikes, "dislikes")
                    if (actionBar.showStats == false) {
                        val dislikeButton = actionBar.dislikeButton
                        if (dislikeButton != null) {
                            // The same blanking rule as for likes: a dislike count of 0 or less
                            // shows as an empty label.
                            dislikeButton.setText(if (dislikes > 0) dislikes.toString() else "")
                        }
                    } else {
                        val dislikesCountText = actionBar.dislikesCountText
                        if (dislikesCountText != null) {
                            dislikesCountText.setText(dislikes.toString())
                        }
                    }

                    if (actionBar.isLightTheme == true)
                    {
                        val dislikeButton = actionBar.dislikeButton
                        if (dislikeButton != null) {
                            dislikeButton.applyIconTint(2131099747, false)
                        }
                    } else {
                        val dislikeButton = actionBar.dislikeButton
                        if (dislikeButton != null) {
                            dislikeButton.applyIconTint(2131100684, false)
                        }
                    }
                }
            }
        }
    }
}
