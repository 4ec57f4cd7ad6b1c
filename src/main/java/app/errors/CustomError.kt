package app.errors

/**
 * A generic error to indicate something went wrong.
 */
class CustomError : Error {

    /**
     * The variant argument does not reach the superclass; only the message is kept.
     */
    constructor(message: String, variant: Int) : super(message)
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable?) : super(message, cause)

}
