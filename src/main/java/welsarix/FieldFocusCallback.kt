package welsarix

/**
 * What the profile edit form does when a city selector's search field takes the focus: the city
 * selector laid in a frame beside its access switch (IN_FRAME) and the one standing alone in the
 * form (STANDALONE). The form's NestedScrollView already brings the focused field into view, so
 * neither needs more than to be told.
 */
enum class FieldFocusCallback : () -> Unit {
    IN_FRAME,
    STANDALONE;

    override fun invoke() {}
}
