/*
 * Declares an empty abstract class in the activity package with no fields or methods.
 */
package com.limelight.moonlight.ui.activity;

public abstract class EquipmentListActivity$$ExternalSyntheticApiModelOutline0 {}
