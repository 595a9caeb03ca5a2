/*
 * Declares the hook through which the root component injects a MainApplication.
 */
package com.lanrezo;

public interface ActivityRetainedEntryPoint {
  void injectMainApplication(MainApplication uncheckedMainApplication);
}
