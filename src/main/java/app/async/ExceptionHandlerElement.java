package app.async;

import T4.K_2;

import x4.g_2;

/**
 * Every exception passed to N is dropped. Nothing is logged or rethrown.
 */
public final class ExceptionHandlerElement extends x4.a_2 implements K_2 {

   private volatile Object _preHandler = this;

   public ExceptionHandlerElement() {

      super(K_2.a);
   }

   // Exceptions passed here are ignored.
   @Override
   public void N(g_2 context, Throwable exception) {
   }
}
