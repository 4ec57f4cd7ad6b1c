// Stand-in for the transport runtime's BackendRegistry (SettingsStore's upload-factory role).
package app.backend

interface BackendLookup
