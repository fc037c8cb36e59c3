package com.melnykov.fab;

/**
 * Implemented by callers that react to scroll direction reported by a_2.
 */
public interface b {

  // Called when the scroll offset decreased
  void a();

  // Called when the scroll offset increased
  void b();

}
