/*
 * Marks a step as passed, current, or still upcoming.
 */
package ir.calrato.omidiptv.feature.general.view.components

enum class StepState { Passed, Current, Next }
