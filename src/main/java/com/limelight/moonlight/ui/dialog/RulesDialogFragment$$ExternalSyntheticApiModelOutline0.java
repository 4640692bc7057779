/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.limelight.moonlight.ui.dialog;

public abstract class RulesDialogFragment$$ExternalSyntheticApiModelOutline0 {
}
