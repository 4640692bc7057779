/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.limelight;

public abstract class ApiModelOutlineHelper {
}
