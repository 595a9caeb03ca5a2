/*
 * Exposes one drawable resource identifier as a static int field.
 */
package androidx.appcompat.resources;

public final class R$drawable {

  /**
   * Private, so the class cannot be instantiated.
   */
  private R$drawable() {

  }

  public static int abc_vector_test = 2131230841;
}
