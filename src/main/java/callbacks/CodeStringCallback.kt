package callbacks

/** Told the result code of a request (0 is success; other codes name the error). */
typealias CodeStringCallback = (Int) -> Unit
