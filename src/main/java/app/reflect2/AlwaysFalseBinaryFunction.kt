/*
 * A single shared two-argument predicate over DeclarationAnnotations that returns false for every
 * pair.
 */
package app.reflect2

import app.descriptors.DeclarationAnnotations

 object AlwaysFalseBinaryFunction : Function2<DeclarationAnnotations, DeclarationAnnotations, Boolean> {
        override operator fun invoke(first: DeclarationAnnotations, second: DeclarationAnnotations): Boolean = false
    }
