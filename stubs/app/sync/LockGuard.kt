// Stand-in for the transport runtime's SynchronizationGuard (SettingsStore's upload-factory role).
package app.sync

interface LockGuard
