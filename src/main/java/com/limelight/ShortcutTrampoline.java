/*
 * Declares an empty abstract Activity subclass that adds no members or behavior.
 */
package com.limelight;

import android.app.Activity;

public abstract class ShortcutTrampoline extends Activity {
}
