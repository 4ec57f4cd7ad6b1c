// Stand-in for kotlin-reflect's AbstractModifierChecks (the base of OperatorChecks) under the name
// special.signatures.SpecialSignatures extends.
package checks

abstract class AnalyticsManager
