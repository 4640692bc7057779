package com.limelight;

/**
 * Preference screen id for addPreferencesFromResource or setPreferencesFromResource.
 */
public abstract class R$xml {
  public static int preferences = 2131951623;
}
