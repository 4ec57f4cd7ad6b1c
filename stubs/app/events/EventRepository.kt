// Stand-ins for the transport runtime's event store and client health metrics store (SettingsStore's
// upload-factory role).
package app.events

interface EventRepository

interface HealthMetricsRepository
