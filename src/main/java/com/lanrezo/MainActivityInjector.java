/*
 * Declares MainActivity injection, which ActivityComponentImpl supplies through
 * GeneratedActivityComponent.
 */
package com.lanrezo;

public interface MainActivityInjector {
  void injectMainActivity(MainActivity uncheckedMainActivity);
}
