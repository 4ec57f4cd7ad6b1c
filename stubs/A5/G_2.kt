// Stand-in for a dispatch class of the Play services transport runtime under its generated name: a critical
// section of the uploader's guard; kind 5 cleans the event store up before an upload.
package A5

class G_2(private val kind: Int, private val target: Any?) : I2.b {
    override fun a(): Any? = when (kind) {
        5 -> (target as H2.EventStore).cleanUp()
        else -> null
    }
}
