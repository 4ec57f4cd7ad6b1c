/*
 * Does one of two jobs, fixed by the constructor used. The Surface constructor reports an event
 * with code 26 through the player's event dispatcher. The Context constructor updates a shared
 * record kept in c_2.f from an activity start time. Because kind is set by the constructor, run
 * casts target and context back to the types that constructor stored.
 */
package app.codec

import A3.a_2
import M2.B_2
import N2.d_2
import com.google.android.exoplayer2.util.Util
import O0.b_2
import X1.t_2
import android.content.Context
import android.support.v4.media.session.p_2
import android.view.Surface
import g2.c_2
import g2.l_2
import m2.v_2

class LaunchTask : Runnable {
    private val timestamp: Long
    private val kind: Int
    private val target: Any
    private val context: Any

    constructor(timestamp: Long, activityName: String, context: Context) {
        kind = 1
        this.timestamp = timestamp
        target = activityName
        this.context = context
    }

    constructor(target: p_2, context: Surface, timestamp: Long) {
        kind = 0
        this.target = target
        this.context = context
        this.timestamp = timestamp
    }

    override fun run() {
        when (kind) {
            0 -> {
                target as p_2

                val appServices = Util.SDK_INT
                val player = (target.t as B_2).b
                val dispatcher = player.I
                val eventTime = dispatcher.M()
                dispatcher.N(
                    eventTime,
                    26,
                    d_2(eventTime, context, timestamp),
                )

                // The second call with code 26 runs only when the player's e0 is this same Surface
                // instance, compared by reference.
                if (player.e0 === context) {
                    player.C.e(
                        26,
                        a_2(17),
                    )
                }
            }
            else -> {
                val startTime = timestamp
                target as String
                context as Context

                val record = c_2.f
                val lastActivityTime = record?.c as Long?

                if (c_2.f == null) {
                    // With no record yet, a new one starts at this time and l_2.b is called once
                    // for it.
                    c_2.f = b_2(startTime, null)

                    l_2.b(
                        context,
                        target,
                        c_2.h,
                    )
                } else if (lastActivityTime != null) {
                    // delta is measured in milliseconds from the record's c. The limit is
                    // moduleInfo.b seconds, or 60 when that is absent. For example, a gap of 90000
                    // ms against 60 passes the old record to l_2.d, calls l_2.b and replaces the
                    // record. A gap of 5000 ms only adds 1 to a, and a gap of 1000 ms or less
                    // changes neither.
                    val delta = startTime - lastActivityTime
                    val dateString = c_2.a
                    val moduleInfo = v_2.b(t_2.b())

                    if (delta > (moduleInfo?.b ?: 60) * 1000) {
                        l_2.d(target, c_2.f, c_2.h)

                        l_2.b(
                            context,
                            target,
                            c_2.h,
                        )

                        c_2.f = b_2(startTime, null)
                    } else if (delta > 1000) {
                        c_2.f?.a = (c_2.f?.a ?: 0) + 1
                    }
                }

                // Every path ends by setting c to this start time and calling w. This includes a
                // record whose c was null, which skips the gap check.
                c_2.f?.c = startTime
                c_2.f?.w()
            }
        }
    }
}
