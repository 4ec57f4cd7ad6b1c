package functions

/** An action of no arguments, as the app's lambdas and its Java classes implement it. */
interface NoArgAction : () -> Any?
