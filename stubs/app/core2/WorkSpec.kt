// Stand-in for WorkManager's WorkSpec and its Constraints (androidx.work.impl.model), with the network
// type as the number app.work.constraints' controllers compare.
package app.core2

class WorkSpec(@JvmField val constraints: Constraints) {
    class Constraints {
        @JvmField var requiredNetworkType = 0
        @JvmField var isBatteryNotLow = false
        @JvmField var isStorageNotLow = false
        @JvmField var requiresDeviceIdle = false
    }
}
