// Stand-in for play-services-measurement-sdk's AppMeasurementDynamiteService, reached only by
// TaskRunnable's kind 8 (setting the event interceptor on its core); the real class is not on the
// class path and keeps its core under a generated field name.
package com.google.android.gms.measurement.internal

import measurement.MeasurementCore

class AppMeasurementDynamiteService(@JvmField val e: MeasurementCore)
