// Stand-in for kotlin-reflect's raw type projection computer under a generated name: i gives the
// projection of an erased type parameter (app.cyrinex.functions.SpacesChatsLambda kind 19).
package O1

object j {
    @JvmStatic
    fun i(parameter: W8.S_2, attributes: k9.a_2, eraser: v7.c_2, erased: Any?): M9.Q_2 = M9.Q_2(erased)
}
